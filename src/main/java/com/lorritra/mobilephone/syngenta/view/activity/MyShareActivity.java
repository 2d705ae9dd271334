/*
 * Lets the user compose a share post with a title, a description and up to five photos, then
 * upload it. The photo list starts from a path passed in the launching intent and ends with an add
 * placeholder while fewer than five photos are present. Tapping the placeholder opens the camera,
 * and onActivityResult inserts the new photo just before it. Publishing runs MyTask, which
 * recompresses each photo file in place, loads the fields and files into the shared
 * MultiUploadRunnable and hands it to the app executor. The runnable answers through mHandler,
 * which dismisses the progress dialog and closes the screen on success.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.Clouder;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.EditShareBean;
import com.lorritra.mobilephone.syngenta.support.adapter.EditShareAdapter;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.common.PhotoFactory;
import com.lorritra.mobilephone.syngenta.support.common.ScreenManager;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;
import com.lorritra.mobilephone.syngenta.support.custom.MyGridView;
import com.lorritra.mobilephone.syngenta.support.runnable.MultiUploadRunnable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own listener for the back and publish buttons and as the adapter's item callback,
 * so taps on a photo or on its cancel icon reach onPositionViewClick with that item's position.
 */
public class MyShareActivity extends AppBaseActivity implements View.OnClickListener, EditShareAdapter.OnPositionClickListener {
    private Button btn_relesea ;
    private ImageView ivBack;
    private MyGridView gv_edit;
    private EditShareAdapter editShareAdapter;
    /**
     * Taken from the logged-in user and sent as the custid form field with the upload.
     */
    private String custid;
    private MultiUploadRunnable mMultiUploadRunnable;
    private Context mContext;
    /**
     * title and des are read from the text fields on the main thread just before MyTask starts,
     * and are then read inside doInBackground.
     */
    private String title,des,file;
    private EditText et_title,et_des;
    private File mPhotoFile;
    /**
     * First holds the path from the launching intent, then the path startCamera hands to the
     * camera; onActivityResult reads the photo from here, not from the returned Intent.
     */
    private String mPhotoPath;
    private String CAMERA_PHOTO_PATH = null;
    /**
     * Photo items come first, and an add placeholder with no URL may follow them last; that
     * placeholder is present only while the list holds fewer than five photos.
     */
    private List<EditShareBean> editShareBeanList = new ArrayList<EditShareBean>();
    private final int GET_CAMERA_PHOTO = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_share);
        MyApp.screenManager.pushActivity(this);
        // initWeights must run before initList: it creates the adapter and reads mPhotoPath, and
        // initList needs both.
        initWeights();
        initList();
    }

    private void initWeights() {
        mContext = this;
        CAMERA_PHOTO_PATH = PhotoFactory.CAMERA_PHOTO_PATH;
        // The runnable is given mHandler so that upload results come back to the main thread as
        // messages.
        mMultiUploadRunnable = new MultiUploadRunnable(mContext, mHandler);
        custid = MyApp.getmUser().getCustId();
        editShareAdapter = new EditShareAdapter(editShareBeanList, mContext, this);
        mPhotoPath = getIntent().getStringExtra("mPhotoPath");
        btn_relesea = findViewById(R.id.btn_relesea);
        btn_relesea.setOnClickListener(this);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        gv_edit = findViewById(R.id.gv_edit);
        et_title = findViewById(R.id.et_title);
        et_des = findViewById(R.id.et_des);
        gv_edit.setAdapter(editShareAdapter);

    }
    @Override
    public void onPositionViewClick(View view, int position, int itemId) {
        switch (itemId) {
            case R.id.iv_photo:
                // Only the trailing placeholder, recognised by its empty URL, opens the camera;
                // taps on real photos do nothing here.
                if (position == editShareBeanList.size() - 1 &&TextUtils.isEmpty(editShareBeanList.get(position).getUrl())) {
                    startCamera();
                }
                break;
            case R.id.iv_cancle:
                editShareBeanList.remove(position);
                // Re-adds the placeholder after removal from a full list. With five photos and no
                // placeholder, removing one leaves four photos whose last item has no text, so the
                // placeholder is appended again. With four photos plus the placeholder, the last
                // item has text, so nothing is added.
                if (editShareBeanList.size() == 4 && TextUtils.isEmpty(editShareBeanList.get(editShareBeanList.size() - 1).getText())) {
                    EditShareBean editShowBean_add = new EditShareBean(false, "添加详情图", null);
                    editShareBeanList.add(editShowBean_add);
                }
                editShareAdapter.notifyDataSetChanged();
                break;
        }
    }
    public void startCamera() {
        //获取cammera拍摄照片的路径，并保存到本地文件。
        mPhotoPath = PhotoFactory.getInstance().getCameraPhotoPath();
        mPhotoFile = PhotoFactory.getInstance().getPhotoFile(mPhotoPath);
        // A null file or a null intent both mean the camera has nowhere to write its photo, so the
        // user is asked to insert an SD card instead.
        if (mPhotoFile == null) {
            MyDialog.showToast(mContext, "请插入SD卡");
        } else {
            mIntent = PhotoFactory.getInstance().getImageFromCamera(mPhotoFile, this);
            if (mIntent==null){
                MyDialog.showToast(mContext, "请插入SD卡");
            }else {
                ((Activity) mContext).startActivityForResult(mIntent, GET_CAMERA_PHOTO);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so any successful return is taken as a new photo at
        // mPhotoPath.
        if (resultCode == Activity.RESULT_OK) {
            if (TextUtils.isEmpty(mPhotoPath)) {
                MyDialog.showToast(mContext, "本地不存在该图片");
                return;
            }
            EditShareBean editShareBean = new EditShareBean(true, null, mPhotoPath);

            // Inserts before the last item so the placeholder stays at the end. With four photos
            // plus the placeholder, the size becomes six, and the next lines drop the placeholder,
            // leaving five photos.
            editShareBeanList.add(editShareBeanList.size() - 1, editShareBean);
            if (editShareBeanList.size() > 5) {
                editShareBeanList.remove(editShareBeanList.size() - 1);
            }
            editShareAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The camera intent built by startCamera; it is kept as a field between calls.
     */
    Intent mIntent;
    /**
     * Builds the starting list: the photo from the intent, if a path was given, followed by the
     * add placeholder. Without a path the list holds only the placeholder and a toast reports the
     * missing image.
     */
    private void initList() {

        EditShareBean editShareBean = new EditShareBean(true, null, mPhotoPath);
        EditShareBean editShareBeanAdd = new EditShareBean(false, "添加详情图", null);
        if (!TextUtils.isEmpty(mPhotoPath)) {
            editShareBeanList.add(editShareBean);
        } else {
            MyDialog.showToast(mContext, "本地不存在该图片");
        }


        editShareBeanList.add(editShareBeanAdd);
        editShareAdapter.notifyDataSetChanged();



    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivBack:
                MyApp.screenManager.popActivity();
                break;
            case R.id.btn_relesea:
                title = et_title.getText().toString();
                des = et_des.getText().toString();
                // A list of one item holds only the placeholder, so publishing requires at least
                // one photo.
                if (editShareBeanList.size()<=1){
                    MyDialog.showToast(mContext, "请添加详情图");
                }else {
                    // The progress dialog opened here is dismissed in mHandler once the runnable
                    // reports back.
                    CustomProgressDialog.createDialog(mContext);
                    new MyTask().execute();
                }
                break;
        }
    }


    class MyTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground has configured the runnable, so the
            // upload starts only once its URL, params and files are all set.
            MyApp.getExecutorInstance().execute(mMultiUploadRunnable);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... urls) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("custid", custid);
            params.put("title", title);
            params.put("describe", des);
            File[] photoFiles;
            String[] receiveNames;
            // An empty URL on the last item means the placeholder is present, so it is left out
            // and one fewer file is sent.
            if (TextUtils.isEmpty(editShareBeanList.get(editShareBeanList.size() - 1).getUrl())) {
                photoFiles = new File[editShareBeanList.size() - 1];
                receiveNames = new String[editShareBeanList.size() - 1];
                for (int i = 0; i < editShareBeanList.size() - 1; i++) {
                    Bitmap imageBitmap = BitmapFactory.decodeFile(editShareBeanList.get(i).getUrl());
                    File file = new File(editShareBeanList.get(i).getUrl());
                    BufferedOutputStream bos = null;
                    try {
                        // a photo that does not decode is sent as it is, not emptied
                        bos = imageBitmap == null ? null : new BufferedOutputStream(new FileOutputStream(file));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (bos != null) {
                        // Rewrites the photo file itself as a JPEG at quality 40, so the file that
                        // is uploaded is the recompressed one.
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 40, bos);
                    }
                    try {
                        if (bos != null) {
                            bos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // photoFiles and receiveNames are parallel arrays: each file goes up under the
                    // form field name "file".
                    photoFiles[i] = file;
                    receiveNames[i] = "file";
                }
            } else {
                photoFiles = new File[editShareBeanList.size()];
                receiveNames = new String[editShareBeanList.size()];
                for (int i = 0; i < editShareBeanList.size(); i++) {
                    Bitmap imageBitmap = BitmapFactory.decodeFile(editShareBeanList.get(i).getUrl());
                    File file = new File(editShareBeanList.get(i).getUrl());
                    BufferedOutputStream bos = null;
                    try {
                        // a photo that does not decode is sent as it is, not emptied
                        bos = imageBitmap == null ? null : new BufferedOutputStream(new FileOutputStream(file));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (bos != null) {
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 40, bos);
                    }
                    try {
                        if (bos != null) {
                            bos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoFiles[i] = file;
                    receiveNames[i] = "file";
                }

            }

            mMultiUploadRunnable.setTargetUrl("submitdisplay.ashx");
            mMultiUploadRunnable.setParams(params);
            mMultiUploadRunnable.setFile(photoFiles);
            mMultiUploadRunnable.setServerFileName(receiveNames);
            return null;
        }

    }

    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // what 0 means success: toast, close the dialog, leave the screen. -1, -2 and
            // Clouder.ERROR_STATUS9 only close the dialog, so the user stays on the form.
            switch (msg.what) {
                case 0:
                    MyDialog.showToast(mContext, "分享成功");
                    CustomProgressDialog.dismissDialog();
                    ScreenManager.getScreenManager().popActivity();
                    break;

                case -2:
                    CustomProgressDialog.dismissDialog();
                case -1:
                    CustomProgressDialog.dismissDialog();
                    break;

                case Clouder.ERROR_STATUS9:
                    CustomProgressDialog.dismissDialog();
                    break;
            }
            // Returning false lets the Handler's own handleMessage see the message as well.
            return false;
        }
    });


    /**
     * 删除指定目录下文件及目录 * *
     */
    public void delete(File file) {
        // Files are deleted at once. A directory has its children deleted first, because
        // File.delete fails on a directory that is not empty; a null listing is treated as empty.
        if (file.isFile()) { // 判断是否是文件
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            // 判断是否是空目录
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();
        }
    }
}
