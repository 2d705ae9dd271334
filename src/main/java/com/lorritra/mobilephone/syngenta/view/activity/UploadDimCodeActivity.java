/*
 * Lets the user collect images from the camera or the album into an ImageChooserView, preview
 * them, and upload them together in one background job, with the user name sent as a parameter.
 * Tapping the add slot opens GetPhotoMenu. The menu choice comes back through onClick(int), which
 * launches the camera or album with its own request code. onActivityResult then hands each
 * successful result to the matching handler on icv_upload. Submitting runs a MultiUploadRunnable
 * on the app executor, which reports back through mHandler, where the progress dialog is closed
 * and the message is shown.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.Clouder;
import com.lorritra.library.view.multimage.ImageChooserView;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.images.GetPhotoMenu;
import com.lorritra.mobilephone.syngenta.support.runnable.MultiUploadRunnable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadDimCodeActivity extends AppBaseActivity implements View.OnClickListener, GetPhotoMenu.MenuSelected {

	private Context context;
	private Button btnSubmit;

	/**
	 * onActivityResult tells the album, camera and gallery results apart only by these three
	 * values, so they must stay distinct.
	 */
	public static final int RequestCode_Album_1 = 11;// 请求码相册
	public static final int RequestCode_Camera_1 = 12;// 请求码拍照
	public static final int RequestCode_Gallery_1 = 13;// 请求码预览

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_dim_code);
		init();
	}

	/** 弹出菜单点击事件 */
	@Override
	public void onClick(int whichButton) {
		// Receives the id of the item tapped in the menu shown by GetPhotoMenu.showMenu. Ids other
		// than camera and album are ignored.
		switch (whichButton) {
		case R.id.tvCamera:
			icv_upload.openCamera(this, RequestCode_Camera_1);
			break;
		case R.id.tvAlbum:
			icv_upload.openAlbum(this, RequestCode_Album_1, false, true);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			upload();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化
	 *
	 */
	private void init() {
		// Kept for the toast in upload, which runs outside the anonymous listeners.
		context = this;
		setHeader("拍照上传", AppBaseActivity.TitleType.Single);
		btnSubmit = findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);

		// icv_upload is declared further down but assigned here. Every listener below and
		// onActivityResult use it, so init must run before any of them can fire.
		icv_upload = findViewById(R.id.icv_upload);
		icv_upload.setImageDeleteEnabled(true); // 设置为true时显示删除按钮
		icv_upload.setImageMaxCount(9); // 设置最大图片数量

		// The add slot only opens the camera/album menu. The actual launch happens in onClick(int)
		// once the user picks an item.
		icv_upload
				.setOnImageAddActionListener(new ImageChooserView.OnImageAddActionListener() {

					@Override
					public void onImageAddAction() {
						GetPhotoMenu.showMenu(UploadDimCodeActivity.this,
								UploadDimCodeActivity.this, null);
					}
				});
		// Preview uses request code 13, so changes made in the gallery return through
		// onActivityResult_Gallery.
		icv_upload
				.setOnImagePreviewActionListener(new ImageChooserView.OnImagePreviewActionListener() {

					@Override
					public void onImagePreviewAction(int position, String path) {
						icv_upload.openGallery(UploadDimCodeActivity.this,
								RequestCode_Gallery_1, position, false);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Each known request code is passed to icv_upload only on RESULT_OK. A cancelled result
		// for one of these codes is dropped without calling super, and only unknown codes reach
		// the base class.
		if (requestCode == RequestCode_Album_1) {
			if (resultCode == RESULT_OK)// -1
				icv_upload.onActivityResult_Album(requestCode, resultCode, data);
		} else if (requestCode == RequestCode_Camera_1) {
			if (resultCode == RESULT_OK)
				icv_upload.onActivityResult_Camera(requestCode, resultCode, data);
		} else if (requestCode == RequestCode_Gallery_1) {
			if (resultCode == RESULT_OK)
				icv_upload.onActivityResult_Gallery(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** 图片上传容器 */
	private ImageChooserView icv_upload;
	/**
	 * Replaced on every submit, so it refers to the most recent upload job only.
	 */
	MultiUploadRunnable mMultiUploadRunnable;
	/**
	 * The runnable reports through this handler. what 0 means success: toast, then close the
	 * screen. Codes -1, -2 and Clouder.ERROR_STATUS9 show msg.obj but keep the screen open. Any
	 * other code only closes the dialog. For the first three cases msg.obj must be a String,
	 * because it is cast directly.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0:
				MyDialog.dismissProgressDialog();
				MyDialog.showToast(UploadDimCodeActivity.this, (String) msg.obj);
				finish();
				break;
			case -2:
			case -1:
				MyDialog.dismissProgressDialog();
				MyDialog.showToast(UploadDimCodeActivity.this, (String) msg.obj);
	
				break;
			case Clouder.ERROR_STATUS9:
				MyDialog.dismissProgressDialog();
				MyDialog.showToast(UploadDimCodeActivity.this, (String) msg.obj);
				break;
			default:
				MyDialog.dismissProgressDialog();
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	private void upload() {
		// Stops before the progress dialog is shown, so an empty chooser never leaves a dialog
		// open.
		if (icv_upload.getImageCount() < 1) {
			MyDialog.showToast(context, "上传图片数量不能为0");
			return;
		}

		// This dialog is closed only in mHandler. Every message code there dismisses it, so the
		// runnable must post at least one message.
		MyDialog.showProgressDialog(this, "", "正在上传图片……");
		// 设置请求参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", MyApp.getUserName());
		
		// One File per chosen image, in the chooser's order. For three images, indexes 0 to 2 map
		// to getImagePath(0) to getImagePath(2).
		File[] photoFiles = new File[icv_upload.getImageCount()];
		for (int i = 0; i < photoFiles.length; i++) {
			photoFiles[i] = new File(icv_upload.getImagePath(i));
		}

		// The array has the same length as photoFiles, and every element is left null when it is
		// handed to the runnable.
		String[] receiveNames = new String[icv_upload.getImageCount()];
		mMultiUploadRunnable = new MultiUploadRunnable(this,
				mHandler);
		mMultiUploadRunnable
				.setTargetUrl("uploadscanimgHandler.ashx");
		mMultiUploadRunnable.setParams(params);
		mMultiUploadRunnable.setFile(photoFiles);
		mMultiUploadRunnable.setServerFileName(receiveNames);
		// Runs on the app's shared executor, not on the main thread. Results come back only
		// through mHandler.
		MyApp.getExecutorInstance().execute(mMultiUploadRunnable);
	}

}
