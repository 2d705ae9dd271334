/*
 * Lets a logged-in user view and change their account profile (store name, real name, address,
 * bank details and ID number) and attach at most one photo in each of three image choosers, then
 * sends it all to the server. init finds the views and wires the three choosers. An add action on
 * a chooser records which one is active in chooseViewPos and opens a photo menu. init then fills
 * the fields from the current user held by MyApp and locks the form when that user's edit flag is
 * "0". On submit, chosen photos are re-encoded as JPEG copies and sent with the text fields by a
 * multi-file upload runnable, or by a plain runnable when there are none, on the shared executor.
 * mHandler then reports the result, deletes the copies and on success returns to the login screen.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.Clouder;
import com.lorritra.library.view.multimage.ImageChooserView;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.common.ImageOptionUtil;
import com.lorritra.mobilephone.syngenta.support.images.GetPhotoMenu;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;
import com.lorritra.mobilephone.syngenta.support.runnable.MultiUploadRunnable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

//修改我的账户
public class MyAccountActivity extends AppBaseActivity implements View.OnClickListener, GetPhotoMenu.MenuSelected {

    /**
     * Each request code encodes both target and source. The tens digit picks the chooser (1
     * signboard, 2 license, 3 authentication) and the units digit picks the source (1 album, 2
     * camera, 3 gallery), so 22 is a camera shot for the license chooser. onClick(int) and the
     * preview listeners send these codes and onActivityResult routes them back, so all nine must
     * stay distinct.
     */
    public static final int RequestCode_Camera_1 = 12;
    public static final int RequestCode_Camera_2 = 22;
    public static final int RequestCode_Camera_3 = 32;
    public static final int RequestCode_Album_1 = 11;
    public static final int RequestCode_Album_2 = 21;
    public static final int RequestCode_Album_3 = 31;
    public static final int RequestCode_Gallery_1 = 13;
    public static final int RequestCode_Gallery_2 = 23;
    public static final int RequestCode_Gallery_3 = 33;

    private Context context;

    private ImageView iv_signboard;
    private ImageView iv_license;
    private ImageView iv_authentication;
    private EditText et_bank;
    private EditText et_bank_num;
    private EditText et_identify;
    private EditText et_store_name;
    private EditText et_phone;
    private EditText et_user_name;
    private TextView tv_address;
    private EditText et_detail_address;
    private Button btnSubmit;
    private ImageChooserView icv_authentication;
    private ImageChooserView icv_signboard;
    private ImageChooserView icv_license;
    /**
     * Records which chooser the next camera or album pick is for: 0 signboard, 1 license, 2
     * authentication. Each chooser's add listener sets it just before the photo menu opens, and
     * onClick(int) reads it. Any value other than 0 or 1 targets authentication.
     */
    private int chooseViewPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        init();
    }

    /**
     * Hands a successful result to the chooser that started it, decoding the request code as
     * described at the constants. Cancelled or failed results for these nine codes are dropped
     * without calling super. Only codes outside the nine reach the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCode_Album_1) {
            if (resultCode == Activity.RESULT_OK) {
                icv_signboard.onActivityResult_Album(requestCode, resultCode, data);
            }
        } else if (requestCode == RequestCode_Camera_1) {
            if (resultCode == Activity.RESULT_OK) {
                icv_signboard.onActivityResult_Camera(requestCode, resultCode, data);
            }
        } else if (requestCode == RequestCode_Gallery_1) {
            if (resultCode == Activity.RESULT_OK) {
                icv_signboard.onActivityResult_Gallery(requestCode, resultCode, data);
            }
        } else if (requestCode == RequestCode_Album_2) {
            if (resultCode == Activity.RESULT_OK) {
                icv_license.onActivityResult_Album(requestCode, resultCode, data);
            }
        } else if (requestCode == RequestCode_Camera_2) {
            if (resultCode == Activity.RESULT_OK) {
                icv_license.onActivityResult_Camera(requestCode, resultCode, data);
            }
        } else if (requestCode == RequestCode_Gallery_2) {
            if (resultCode == Activity.RESULT_OK) {
                icv_license.onActivityResult_Gallery(requestCode, resultCode, data);
            }
        } else if (requestCode == RequestCode_Album_3) {
            if (resultCode == Activity.RESULT_OK) {
                icv_authentication.onActivityResult_Album(requestCode, resultCode, data);
            }
        } else if (requestCode == RequestCode_Camera_3) {
            if (resultCode == Activity.RESULT_OK) {
                icv_authentication.onActivityResult_Camera(requestCode, resultCode, data);
            }
        } else if (requestCode == RequestCode_Gallery_3) {
            if (resultCode == Activity.RESULT_OK) {
                icv_authentication.onActivityResult_Gallery(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called by the photo menu with the id of the tapped option. The camera or album request goes
     * to the chooser selected by chooseViewPos, using that chooser's code; for example, album with
     * chooseViewPos 1 sends 21. Other ids do nothing.
     */
    @Override
    public void onClick(int whichButton) {
        switch (whichButton) {
            case R.id.tvCamera:
                if (chooseViewPos == 0) {
                    icv_signboard.openCamera(this, RequestCode_Camera_1);
                } else if (chooseViewPos == 1) {
                    icv_license.openCamera(this, RequestCode_Camera_2);
                } else {
                    icv_authentication.openCamera(this, RequestCode_Camera_3);
                }
                break;
            case R.id.tvAlbum:
                if (chooseViewPos == 0) {
                    icv_signboard.openAlbum(this, RequestCode_Album_1, false, true);
                } else if (chooseViewPos == 1) {
                    icv_license.openAlbum(this, RequestCode_Album_2, false, true);
                } else {
                    icv_authentication.openAlbum(this, RequestCode_Album_3, false, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills the form from the current user held by MyApp, which must be non-null. Province and
     * city are joined with a comma, so "A" and "B" show as "A,B"; a null part appears as the text
     * null through string concatenation. The three stored image URLs load asynchronously into the
     * preview ImageViews, which are separate from the choosers used for new picks.
     */
    private void setData() {
        et_store_name.setText(MyApp.getmUser().getCustName());
        et_user_name.setText(MyApp.getmUser().getRealName());
        et_phone.setText(MyApp.getmUser().getPhone());
        String provinceCity = MyApp.getmUser().getPname()+","+MyApp.getmUser().getCityname();
        tv_address.setText(provinceCity);
        et_detail_address.setText(MyApp.getmUser().getAddress());
        et_bank.setText(MyApp.getmUser().getBankName());
        et_bank_num.setText(MyApp.getmUser().getBankAccount());
        et_identify.setText(MyApp.getmUser().getIdcard());
        ImageLoader.getInstance().displayImage(MyApp.getmUser().getSsimg(),iv_signboard,ImageOptionUtil.getInstance());
        ImageLoader.getInstance().displayImage(MyApp.getmUser().getBlimg(),iv_license,ImageOptionUtil.getInstance());
        ImageLoader.getInstance().displayImage(MyApp.getmUser().getSynimg(),iv_authentication,ImageOptionUtil.getInstance());

    }

    /**
     * Order matters here. Views must be found and listeners set before setData fills them, and the
     * edit-flag check runs last so that noEdit can override what setData and the chooser setup
     * enabled.
     */
    private void init() {
        context = this;
        setHeader("我的账户", TitleType.Single);
        iv_signboard = findViewById(R.id.iv_signboard);
        iv_license = findViewById(R.id.iv_license);
        iv_authentication = findViewById(R.id.iv_authentication);
        et_bank = findViewById(R.id.et_bank);
        et_bank_num = findViewById(R.id.et_bank_num);
        et_identify = findViewById(R.id.et_identify);
        et_store_name = findViewById(R.id.et_store_name);
        et_phone = findViewById(R.id.et_phone);
        et_user_name = findViewById(R.id.et_user_name);
        tv_address = findViewById(R.id.tv_address);
        tv_address.setOnClickListener(this);
        et_detail_address = findViewById(R.id.et_detail_address);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        icv_authentication = findViewById(R.id.icv_authentication);
        icv_signboard = findViewById(R.id.icv_signboard);
        icv_license = findViewById(R.id.icv_license);
        // Each chooser holds at most one image, which lets the submit step read only index 0.
        // Deletion is enabled, so a user can remove a pick before submitting.
        icv_signboard.setImageDeleteEnabled(true);
        icv_signboard.setImageMaxCount(1);
        icv_signboard.setOnImageAddActionListener(new ImageChooserView.OnImageAddActionListener() {

            @Override
            public void onImageAddAction() {
                chooseViewPos = 0;
                GetPhotoMenu.showMenu(MyAccountActivity.this, MyAccountActivity.this, null);
            }
        });
        // Tapping a picked image previews it in the gallery at that index. Its result returns
        // under code 13 and goes back to this chooser.
        icv_signboard.setOnImagePreviewActionListener(new ImageChooserView.OnImagePreviewActionListener() {

            @Override
            public void onImagePreviewAction(int index, String path) {
                icv_signboard.openGallery(MyAccountActivity.this, RequestCode_Gallery_1, index, false);
            }
        });


        icv_license.setImageDeleteEnabled(true);
        icv_license.setImageMaxCount(1);
        icv_license.setOnImageAddActionListener(new ImageChooserView.OnImageAddActionListener() {

            @Override
            public void onImageAddAction() {
                chooseViewPos = 1;
                GetPhotoMenu.showMenu(MyAccountActivity.this, MyAccountActivity.this, null);
            }
        });
        icv_license.setOnImagePreviewActionListener(new ImageChooserView.OnImagePreviewActionListener() {

            @Override
            public void onImagePreviewAction(int index, String path) {
                icv_license.openGallery(MyAccountActivity.this, RequestCode_Gallery_2, index, false);
            }
        });

        icv_authentication.setImageDeleteEnabled(true);
        icv_authentication.setImageMaxCount(1);
        icv_authentication.setOnImageAddActionListener(new ImageChooserView.OnImageAddActionListener() {

            @Override
            public void onImageAddAction() {
                chooseViewPos = 2;
                GetPhotoMenu.showMenu(MyAccountActivity.this, MyAccountActivity.this, null);
            }
        });
        icv_authentication.setOnImagePreviewActionListener(new ImageChooserView.OnImagePreviewActionListener() {

            @Override
            public void onImagePreviewAction(int index, String path) {
                icv_authentication.openGallery(MyAccountActivity.this, RequestCode_Gallery_3, index, false);
            }
        });

        setData();
        // Only the exact string "0" locks the form; null or any other value leaves it editable.
        if ("0".equals(MyApp.getmUser().getIsedit())) {
            noEdit();
        }
    }

    /**
     * Makes the address, store, bank, account and ID fields unfocusable so they can't be typed in.
     * The three choosers are hidden but keep their space (INVISIBLE), and the submit button is
     * removed from the layout (GONE), so no upload can start from this screen.
     */
    private void noEdit() {
        et_detail_address.setFocusable(false);
        et_detail_address.setFocusableInTouchMode(false);
        et_store_name.setFocusable(false);
        et_store_name.setFocusableInTouchMode(false);
        et_bank.setFocusable(false);
        et_bank.setFocusableInTouchMode(false);
        et_bank_num.setFocusable(false);
        et_bank_num.setFocusableInTouchMode(false);
        et_identify.setFocusable(false);
        et_identify.setFocusableInTouchMode(false);
        icv_authentication.setVisibility(View.INVISIBLE);
        icv_license.setVisibility(View.INVISIBLE);
        icv_signboard.setVisibility(View.INVISIBLE);
        btnSubmit.setVisibility(View.GONE);
    }

    /**
     * Reads the trimmed fields. Only the store name is required: an empty one shows a toast and
     * nothing is sent. Otherwise a progress dialog opens and stays up until mHandler dismisses it
     * or a photo fails to convert.
     */
    private void upLoadRegisterInfo() {
        String CustName = et_store_name.getText().toString().trim();
        String bankname = et_bank.getText().toString().trim();
        String bankaccount = et_bank_num.getText().toString().trim();
        String idcard = et_identify.getText().toString().trim();
        String Username = et_user_name.getText().toString().trim();
        String Address = et_detail_address.getText().toString().trim();

        if (TextUtils.isEmpty(CustName)) {
            MyDialog.showToast(this, "请输入零售店名称");
        }
        else {
            MyDialog.showProgressDialog(this, "", "正在修改个人信息……");
            Map<String, String> params = new HashMap<String, String>();
            params.put("custname", CustName);
            // username comes from the app's login name, not from the form; realname comes from the
            // form's user-name field.
            params.put("username", MyApp.getUserName());
            params.put("realname", Username);
            params.put("idcard",  idcard);
            params.put("bankname",  bankname);
            params.put("bankaccount",  bankaccount);
            params.put("pcode",  "");
            params.put("cityid",  "");
            params.put("address", Address);
            // The keys "1", "2" and "3" become the server file names, so key "2" is sent as
            // "2_pic". An empty chooser adds no entry, so the map holds zero to three photos.
            HashMap<String, String> map = new HashMap<>();
            String path_signboard;
            if (icv_signboard.getImageCount() != 0) {
                path_signboard = icv_signboard.getImagePath(0);
                map.put("2", path_signboard);
            }
            String path_license;
            if (icv_license.getImageCount() != 0) {
                path_license = icv_license.getImagePath(0);
                map.put("1", path_license);
            }
            String path_authentication;
            if (icv_authentication.getImageCount() != 0) {
                path_authentication = icv_authentication.getImagePath(0);
                map.put("3", path_authentication);
            }

            // photoFiles and receiveNames are filled in the same loop step, so index i of each
            // array refers to the same photo even though HashMap order is unspecified.
            if (map.size() > 0) {
                photoFiles = new File[map.size()];
                receiveNames = new String[map.size()];

                int count = 0;
                for (HashMap.Entry<String, String> entry : map.entrySet()) { // 获取每个entry对象，从对象直接取值
                    // Uploads a re-encoded copy written next to the source, not the picked file
                    // itself.
                    photoFiles[count] = compressBitmap(entry.getValue(), entry.getKey() + "_pic");
                    receiveNames[count] = entry.getKey() + "_pic";
                    count++;
                }
                // A photo that cannot be read or copied stops the submit.
                if (Arrays.asList(photoFiles).contains(null)) {
                    MyDialog.dismissProgressDialog();
                    MyDialog.showToast(this, "图片无法读取，请重新选择");
                    // Any copies already written are removed before returning, so a failed submit
                    // leaves none behind.
                    deleteFiles(photoFiles);
                    return;
                }
                // The upload runs off the main thread on the shared executor. It reports through
                // mHandler, whose callback runs on the main thread because the Handler was created
                // there while the activity was constructed.
                mMultiUploadRunnable = new MultiUploadRunnable(this, mHandler);
                mMultiUploadRunnable.setTargetUrl("updateuserHandler.ashx");// API接口方法名
                mMultiUploadRunnable.setParams(params);
                mMultiUploadRunnable.setFile(photoFiles);
                mMultiUploadRunnable.setServerFileName(receiveNames);
                MyApp.getExecutorInstance().execute(mMultiUploadRunnable);

            } else {
                // With no photos, the same endpoint is called with the text fields only.
                baseRunnable = new BaseRunnable(this, mHandler);
                baseRunnable.setTargetUrl("updateuserHandler.ashx");// API接口方法名
                baseRunnable.setParams(params);
                MyApp.getExecutorInstance().execute(baseRunnable);
            }
        }
    }

    private BaseRunnable baseRunnable;

    private MultiUploadRunnable mMultiUploadRunnable;

    /**
     * Receives the outcome from either runnable. Every branch dismisses the progress dialog and
     * deletes the compressed copies; deleteFiles accepts a null array, so this also works after a
     * text-only submit. Code 0 is success: all activities tracked by the screen manager are popped
     * and the login screen is started. Codes -1 and -2 show a generic failure toast,
     * Clouder.ERROR_STATUS9 shows the String carried in msg.obj, and any other code only cleans
     * up. Returning false lets the Handler's own handleMessage run afterwards.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    MyDialog.dismissProgressDialog();
                    deleteFiles(photoFiles);
                    break;
                case 0:
                    MyDialog.dismissProgressDialog();
                    MyDialog.showToast(MyAccountActivity.this, "提交成功");
                    MyApp.screenManager.popAllActivity();
                    deleteFiles(photoFiles);
                    Intent intent = new Intent(MyAccountActivity.this, LoginActivity.class);
                    startActivity(intent);
                    break;
                case -1:
                case -2:
                    MyDialog.dismissProgressDialog();
                    MyDialog.showToast(MyAccountActivity.this, "提交失败");
                    deleteFiles(photoFiles);
                    break;
                case Clouder.ERROR_STATUS9:
                    MyDialog.dismissProgressDialog();
                    String errorMessage = (String) msg.obj;
                    MyDialog.showToast(MyAccountActivity.this, errorMessage);
                    deleteFiles(photoFiles);
                    break;
            }
            return false;
        }
    });

    /**
     * Holds the compressed copies from the latest submit that had photos, paired by index with
     * their server names. The array stays set after a later text-only submit, so handler cleanup
     * may reach files that are already deleted.
     */
    File[] photoFiles;
    String[] receiveNames;

    /**
     * Only the submit button starts an action here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.btnSubmit:
                upLoadRegisterInfo();
                break;
        }
    }

    /**
     * Renames the file at filePath to reName plus the original extension, in the same folder; for
     * example, "/a/b/x.png" with "1_pic" becomes "/a/b/1_pic.png". The returned File names the
     * target path whatever renameTo reports.
     */
    public File chageFileName(String filePath, String reName) {
        File file = new File(filePath);
        String rePath = filePath.substring(0, filePath.lastIndexOf("/") + 1);
        rePath += reName + filePath.substring(filePath.lastIndexOf("."), filePath.length());
        File newFile = new File(rePath);
        file.renameTo(newFile);
        return newFile;
    }

    /**
     * 图片压缩
     *
     * @param filePath 原图片路径
     * @param reName   新文件名（不含扩展名）
     * @return 压缩后的图片
     */
    public File compressBitmap(String filePath, String reName) {
        // Builds the target path in the same way as chageFileName, so "/a/b/x.png" with "2_pic"
        // gives "/a/b/2_pic.png". The path must contain a dot; with none, lastIndexOf returns -1
        // and substring throws.
        String rePath = filePath.substring(0, filePath.lastIndexOf("/") + 1);
        rePath += reName + filePath.substring(filePath.lastIndexOf("."), filePath.length());
        File newFile = new File(rePath);
        // Decoding at a reduced sample size lowers both memory use and output size. BitmapFactory
        // rounds a size that is not a power of two down, so 3 acts as 2 and a 4000×3000 photo
        // decodes at 2000×1500.
        int inSampleSize = 3;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        // An image that cannot be decoded gives no copy: null.
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 98 keeps nearly full quality, so most of the saving comes from the reduced
        // resolution. The whole JPEG is held in memory before it is written.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 98, baos);
        // 输出处理过的图片
        // An existing file with the same name is overwritten. A write error gives null, as the
        // copy may be missing or partial.
        try (FileOutputStream fos = new FileOutputStream(newFile)) {
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return newFile;
    }

    /**
     * Deletes each file in the array that still exists, skipping nulls and files already gone. A
     * null or empty array does nothing.
     */
    private void deleteFiles(File[] photoFiles) {

        if (photoFiles != null && photoFiles.length > 0) {
            for (int i = 0; i < photoFiles.length; i++) {
                File file = photoFiles[i];
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
    }


}
