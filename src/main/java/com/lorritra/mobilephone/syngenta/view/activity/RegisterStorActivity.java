/*
 * Registration screen for a retail store. It collects store and user fields, a phone verification
 * code, a province/city/county address and up to three photos, then sends everything as one
 * multipart upload. All network replies come back through the single mHandler, and mType records
 * which request is outstanding (0 area list, 1 verification code, 2 registration) so the shared
 * reply codes can be read correctly. For photos, an add action stores chooseViewPos and shows
 * GetPhotoMenu, whose callback onClick(int) opens the camera or album with a request code that
 * onActivityResult routes back to the matching chooser view. On submit, each photo is re-encoded
 * into a renamed copy beside its source, and those copies are deleted when a 0, -1 or -2 reply to
 * the registration arrives.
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
import android.widget.TextView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;

import com.alibaba.fastjson.JSON;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.Clouder;
import com.lorritra.library.view.multimage.ImageChooserView;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.ProvinceCityData;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.images.GetPhotoMenu;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;
import com.lorritra.mobilephone.syngenta.support.runnable.MultiUploadRunnable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterStorActivity extends AppBaseActivity implements View.OnClickListener, GetPhotoMenu.MenuSelected {
	/**
	 * Message code for countdown ticks; it shares one switch in mHandler with the reply codes 0,
	 * -1, -2 and Clouder.ERROR_STATUS9, so the compiler keeps them distinct.
	 */
	static final int CHANGE_BUTTON_TEXT = 100;

	// 拍照，图库，相册的调用请求Code
	public static final int RequestCode_Album_1 = 11;

	/**
	 * In every request code the tens digit picks the chooser view (1 signboard, 2 license, 3
	 * authentication) and the units digit picks the source (1 album, 2 camera, 3 gallery);
	 * onActivityResult relies on that pairing.
	 */
	public static final int RequestCode_Album_2 = 21;

	public static final int RequestCode_Album_3 = 31;

	public static final int RequestCode_Camera_1 = 12;

	public static final int RequestCode_Camera_2 = 22;

	public static final int RequestCode_Camera_3 = 32;

	public static final int RequestCode_Gallery_1 = 13;

	public static final int RequestCode_Gallery_2 = 23;

	public static final int RequestCode_Gallery_3 = 33;

	private EditText et_store_name;
	private EditText et_password;
	private EditText et_user_name;
	private EditText et_phone;
	private EditText et_verify_code;
	private EditText et_detail_address;
	private EditText et_password_cornfirm;
	private TextView tv_send_verify;
	private TextView tv_address;

	private ImageChooserView icv_signboard;
	private ImageChooserView icv_license;
	private ImageChooserView icv_authentication;

	/**
	 * The pair is rebuilt for each countdown, because stopTimer cancels and nulls both and a
	 * cancelled Timer cannot schedule again.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	private Button btnSubmit;

	private BaseRunnable mBaseRunnable;
	private MultiUploadRunnable mMultiUploadRunnable;
	/**
	 * Seconds left in the countdown; it is decremented on the Timer thread and read on the main
	 * thread in mHandler.
	 */
	private int mCount = 60;
	private Context context;
	/**
	 * Written only by the AddressPicker listener, and cyName and cyCode only when a county is
	 * picked; upLoadRegisterInfo checks pCode alone.
	 */
	private String pCode;
	private String cCode;
	private String cyCode;
	private String pName;
	private String cName;
	private String cyName;
	/**
	 * Set just before each request (0 areas, 1 verification code, 2 registration) so mHandler
	 * knows how to read the reply.
	 */
	private int mType = 0;
	/**
	 * 0 signboard, 1 license, any other value authentication; set by each view's add action before
	 * the photo menu opens.
	 */
	private int chooseViewPos = 0;

	/**
	 * Parallel arrays: the file at index i is uploaded under the server name at index i. They are
	 * fields so mHandler can delete the copies when the reply arrives.
	 */
	File[] photoFiles;
	String[] receiveNames;
	/**
	 * Stays null until the first successful area reply is parsed, so taps on tv_address before
	 * that do nothing.
	 */
	AddressPicker picker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_stor);
		init();

	}

	/**
	 * For the nine known request codes, a result that is not RESULT_OK is dropped without reaching
	 * super; only unknown codes are passed to the base class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 拍照，图库，相册等事件返回
		if (requestCode == RequestCode_Album_1) {
			if (resultCode == Activity.RESULT_OK) {
				icv_signboard.onActivityResult_Album(requestCode, resultCode,
						data);
			}
		} else if (requestCode == RequestCode_Camera_1) {
			if (resultCode == Activity.RESULT_OK) {
				icv_signboard.onActivityResult_Camera(requestCode, resultCode,
						data);
			}
		} else if (requestCode == RequestCode_Gallery_1) {
			if (resultCode == Activity.RESULT_OK) {
				icv_signboard.onActivityResult_Gallery(requestCode, resultCode,
						data);
			}
		} else if (requestCode == RequestCode_Album_2) {
			if (resultCode == Activity.RESULT_OK) {
				icv_license.onActivityResult_Album(requestCode, resultCode,
						data);
			}
		} else if (requestCode == RequestCode_Camera_2) {
			if (resultCode == Activity.RESULT_OK) {
				icv_license.onActivityResult_Camera(requestCode, resultCode,
						data);
			}
		} else if (requestCode == RequestCode_Gallery_2) {
			if (resultCode == Activity.RESULT_OK) {
				icv_license.onActivityResult_Gallery(requestCode, resultCode,
						data);
			}
		} else if (requestCode == RequestCode_Album_3) {
			if (resultCode == Activity.RESULT_OK) {
				icv_authentication.onActivityResult_Album(requestCode,
						resultCode, data);
			}
		} else if (requestCode == RequestCode_Camera_3) {
			if (resultCode == Activity.RESULT_OK) {
				icv_authentication.onActivityResult_Camera(requestCode,
						resultCode, data);
			}
		} else if (requestCode == RequestCode_Gallery_3) {
			if (resultCode == Activity.RESULT_OK) {
				icv_authentication.onActivityResult_Gallery(requestCode,
						resultCode, data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 打开拍照，图库，相册事件
	@Override
	public void onClick(final int whichButton) {
		// Called back by GetPhotoMenu with the id of the tapped option. chooseViewPos, stored when
		// the add action fired, decides which view opens the camera or album; the gallery is
		// reached only through preview.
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
				icv_authentication.openAlbum(this, RequestCode_Album_3, false,
						true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Must run after setContentView, since every findViewById here needs the inflated layout.
	 * mHandler is a field initializer, so it already exists when passed to BaseRunnable.
	 */
	private void init() {
		context = this;
		setHeader("用户注册", AppBaseActivity.TitleType.Single);
		mBaseRunnable = new BaseRunnable(this, mHandler);
		et_store_name = findViewById(R.id.et_store_name);
		et_phone = findViewById(R.id.et_phone);
		et_password = findViewById(R.id.et_password);
		et_user_name = findViewById(R.id.et_user_name);
		et_password_cornfirm = findViewById(R.id.et_password_cornfirm);
		et_verify_code = findViewById(R.id.et_verify_code);
		tv_send_verify = findViewById(R.id.tv_send_verify);
		tv_send_verify.setOnClickListener(this);
		tv_address = findViewById(R.id.tv_address);
		tv_address.setOnClickListener(this);
		et_detail_address = findViewById(R.id.et_detail_address);
		btnSubmit = findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		icv_authentication = findViewById(R.id.icv_authentication);
		icv_signboard = findViewById(R.id.icv_signboard);
		icv_license = findViewById(R.id.icv_license);

		// 设置是否可以删除图片
		icv_signboard.setImageDeleteEnabled(true);
		// 设置可以上传图片的数量
		icv_signboard.setImageMaxCount(1);
		// 设置添加图片事件
		icv_signboard
				.setOnImageAddActionListener(new ImageChooserView.OnImageAddActionListener() {

					@Override
					public void onImageAddAction() {
						// Stored before the menu opens, because the menu's callback does not say
						// which view asked for a photo.
						chooseViewPos = 0;
						GetPhotoMenu.showMenu(RegisterStorActivity.this,
								RegisterStorActivity.this, null);
					}
				});
		// 设置预览图片
		icv_signboard
				.setOnImagePreviewActionListener(new ImageChooserView.OnImagePreviewActionListener() {

					@Override
					public void onImagePreviewAction(int position,
							String imagePath) {
						// Gallery_1 sends the gallery result back to this same view through
						// onActivityResult.
						icv_signboard.openGallery(RegisterStorActivity.this,
								RequestCode_Gallery_1, position, false);
					}
				});

		// 设置是否可以删除图片
		icv_license.setImageDeleteEnabled(true);
		// 设置可以上传图片的数量
		icv_license.setImageMaxCount(1);
		// 设置添加图片事件
		icv_license
				.setOnImageAddActionListener(new ImageChooserView.OnImageAddActionListener() {

					@Override
					public void onImageAddAction() {
						// Same flow as the signboard view, with position 1 and the _2 request
						// codes.
						chooseViewPos = 1;
						GetPhotoMenu.showMenu(RegisterStorActivity.this,
								RegisterStorActivity.this, null);
					}
				});
		// 设置预览图片
		icv_license
				.setOnImagePreviewActionListener(new ImageChooserView.OnImagePreviewActionListener() {

					@Override
					public void onImagePreviewAction(int position,
							String imagePath) {
						icv_license.openGallery(RegisterStorActivity.this,
								RequestCode_Gallery_2, position, false);
					}
				});

		// 设置是否可以删除图片
		icv_authentication.setImageDeleteEnabled(true);
		// 设置可以上传图片的数量
		icv_authentication.setImageMaxCount(1);
		// 设置添加图片事件
		icv_authentication
				.setOnImageAddActionListener(new ImageChooserView.OnImageAddActionListener() {

					@Override
					public void onImageAddAction() {
						// Same flow again with position 2 and the _3 request codes; the
						// authentication photo is optional at submit.
						chooseViewPos = 2;
						GetPhotoMenu.showMenu(RegisterStorActivity.this,
								RegisterStorActivity.this, null);
					}
				});
		// 设置预览图片
		icv_authentication
				.setOnImagePreviewActionListener(new ImageChooserView.OnImagePreviewActionListener() {

					@Override
					public void onImagePreviewAction(int position,
							String imagePath) {
						icv_authentication.openGallery(
								RegisterStorActivity.this, RequestCode_Gallery_3,
								position, false);
					}
				});
		// Runs last, once all views are wired; the picker itself is built in mHandler when the
		// area reply arrives.
		getProvinces();

	}

	/**
	 * View.OnClickListener overload, kept apart from onClick(int), which serves the photo menu.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_address:
			if (picker != null) {
				picker.show();
			}
			break;
		case R.id.btnSubmit:
			upLoadRegisterInfo();
			break;
		case R.id.tv_send_verify:
			requestVerifyCode();
			break;
		}
	}

	/**
	 * Schedules with no delay and a 1000 ms period, so the first tick shows 59 at once; after 60
	 * ticks mCount reaches 0 and the task stops itself. The disabled button keeps a second
	 * countdown from starting while one runs.
	 */
	private void startTimer() {
		mCount = 60;
		tv_send_verify.setEnabled(false);

		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// This runs on the Timer thread, so the text change goes through mHandler to
					// the main thread.
					mCount--;
					mHandler.sendMessage(Message.obtain(mHandler,
							CHANGE_BUTTON_TEXT, mCount));
					if (mCount == 0) {
						stopTimer();
					}
				}
			};
		}
		if (mTimer != null && mTimerTask != null) {
			mTimer.schedule(mTimerTask, 0, 1000);
		}
	}

	/**
	 * Also called from inside the timer task on its last tick. Nulling both fields makes the next
	 * startTimer create a fresh Timer and TimerTask.
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * Created during construction of the activity on the main thread and bound to its Looper, so
	 * every case here may touch views. Returning false lets the Handler's own handleMessage run
	 * after this callback.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// A tick leaves the progress dialog alone: the replies close it.
			case CHANGE_BUTTON_TEXT:
				// msg.obj is the boxed mCount from that tick; the reset to the button text below
				// reads the field instead.
				tv_send_verify.setText(String.valueOf(msg.obj) + "秒");
				if (mCount == 0) {
					tv_send_verify.setText("获取验证码");
					tv_send_verify.setEnabled(true);
				}
				break;
			// Success reply. For the area request msg.obj is a String array whose element 1 holds
			// the JSON; for the registration it is the message text.
			case 0:
				MyDialog.dismissProgressDialog();
				if (mType == 0) {
					String result = ((String[]) msg.obj)[1];
					ProvinceCityData provinceCityData = JSON.parseObject(result,
							ProvinceCityData.class);
					ArrayList<Province> data = new ArrayList<Province>();
					Province province;
					City city;
					County county;
					// Joins three flat lists into a tree: a city goes under the province with the
					// same PCode, and a region under the city with the same CityID. A city
					// matching no province is dropped. Example: 2 provinces, 3 cities and 4
					// regions give 6 province-city comparisons, plus 4 region comparisons for each
					// city that matches.
					for (int i = 0; i < provinceCityData.getPList().size(); i++) {
						province = new Province();
						province.setAreaId(provinceCityData
								.getPList().get(i).getPCode());
						province.setAreaName(provinceCityData
								.getPList().get(i).getPName());
						List<City> citiesBeans = new ArrayList<City>();
						for (int j = 0; j < provinceCityData.getCityList()
								.size(); j++) {
							if (provinceCityData.getPList()
									.get(i).getPCode()
									.equals(provinceCityData
											.getCityList().get(j).getPCode())) {
								city = new City();
								city.setAreaId(provinceCityData
										.getCityList().get(j).getCityID());
								city.setAreaName(provinceCityData
										.getCityList().get(j).getCityName());

								List<County> countyBeans = new ArrayList<County>();
								for (int k = 0; k < provinceCityData
										.getRegionList().size(); k++) {
									if (provinceCityData
											.getCityList().get(j).getCityID()
											.equals(provinceCityData
													.getRegionList().get(k)
													.getCityID())) {
										county = new County();
										county.setAreaId(provinceCityData
												.getRegionList().get(k)
												.getRegionID());
										county.setAreaName(provinceCityData
												.getRegionList().get(k)
												.getRegionName());
										countyBeans.add(county);
									}
								}
								city.setCounties(countyBeans);
								citiesBeans.add(city);
							}
						}
						province.setCities(citiesBeans);
						data.add(province);
					}

					// A new picker is built on each area reply, and it opens on the first province
					// and first city.
					picker = new AddressPicker(RegisterStorActivity.this, data);
					picker.setCanceledOnTouchOutside(false);
					picker.setCancelTextSize(20);
					picker.setSubmitTextSize(18);
					picker.setTextColor(R.color.c_text_color);
					picker.setDividerRatio(1.0F);
					picker.setTextSize(18);
					picker.setHideProvince(false);
					picker.setHideCounty(false);
					picker.setSelectedIndex(0, 0);
					picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
						@Override
						public void onAddressPicked(Province province,
										City city, County county) {
							pName = province.getAreaName();
							pCode = province.getAreaId();
							cName = city.getAreaName();
							cCode = city.getAreaId();
							// With no county only the province and city are shown; cyName and
							// cyCode keep any earlier value.
							if (county != null) {
								cyName = county.getAreaName();
								cyCode = county.getAreaId();
								tv_address.setText(province.getAreaName() + " "
										+ city.getAreaName() + " "
										+ county.getAreaName());
							} else {
								tv_address.setText(province.getAreaName() + " "
										+ city.getAreaName());
							}
						}
					});

				}
				// A successful registration shows the server text, removes the temporary photo
				// copies and closes the screen. A successful code request only closes the dialog,
				// and the countdown keeps running.
				if (mType == 2) {
					MyDialog.showToast(RegisterStorActivity.this,
							(String) msg.obj);
					deleteFiles(photoFiles);
					finish();
				}
				break;
			// Failure replies. For a registration the copies are deleted so the next submit makes
			// them again and the screen stays open. A failed area request leaves picker null, and
			// a failed code request leaves the countdown running.
			case -1:
			case -2:
				MyDialog.dismissProgressDialog();
				if (mType == 2) {
					MyDialog.showToast(RegisterStorActivity.this,
							(String) msg.obj);
					deleteFiles(photoFiles);
				}
				break;
			// Shows the message whatever mType is and deletes no photo copies.
			case Clouder.ERROR_STATUS9:
				MyDialog.dismissProgressDialog();
				MyDialog.showToast(RegisterStorActivity.this,
						(String) msg.obj);
				break;
			default:
				MyDialog.dismissProgressDialog();
				break;
			}
			return false;
		}
	});

	// 获取省份信息
	private void getProvinces() {
		// Set before the request runs so the reply is parsed as the area list. mBaseRunnable is
		// one shared instance whose params and URL each request replaces.
		mType = 0;
		Map<String, String> params = new HashMap<String, String>();
		mBaseRunnable.setParams(params);
		mBaseRunnable.setTargetUrl("getprovinceHandler.ashx");
		MyDialog.showProgressDialog(this, "", "正在获取省份信息……");
		MyApp.getExecutorInstance().execute(mBaseRunnable);
	}

	// 获取验证码
	protected void requestVerifyCode() {
		// The countdown starts before the request is sent and runs its full 60 seconds whether or
		// not the request succeeds.
		Map<String, String> params = new HashMap<String, String>();
		// An empty phone only shows a toast; no timer is started, no request is sent and mType
		// stays as it was.
		if (et_phone.getText().toString().trim().equalsIgnoreCase("")) {
			MyDialog.showToast(this, "手机号不能为空");
		} else {
			mType = 1;
			startTimer();
			params.put("Phone", et_phone.getText().toString().trim());
			mBaseRunnable.setParams(params);
			mBaseRunnable.setTargetUrl("sendvalicodeHandler.ashx");
			MyDialog.showProgressDialog(this, "", "正在获取验证码……");
			MyApp.getExecutorInstance().execute(mBaseRunnable);
		}
	}

	// 注册
	private void upLoadRegisterInfo() {
		// Checks run in order and the first failure shows one toast and returns. City and county
		// are not checked, so CityID or RegionID may be null; HashMap accepts null values.
		String CustName = et_store_name.getText().toString().trim();
		String Username = et_user_name.getText().toString().trim();
		String Password = et_password.getText().toString().trim();
		String ConfirmPassword = et_password_cornfirm.getText().toString()
				.trim();
		String Phone = et_phone.getText().toString().trim();
		String VCode = et_verify_code.getText().toString().trim();
		String Address = et_detail_address.getText().toString().trim();

		if (TextUtils.isEmpty(CustName)) {
			MyDialog.showToast(this, "请输入零售店名称");
		} else if (TextUtils.isEmpty(Username)) {
			MyDialog.showToast(this, "请输入姓名");
		} else if (TextUtils.isEmpty(Phone)) {
			MyDialog.showToast(this, "请输入手机号码");
		} else if (TextUtils.isEmpty(Password)) {
			MyDialog.showToast(this, "请输入密码");
		} else if (TextUtils.isEmpty(ConfirmPassword)) {
			MyDialog.showToast(this, "请输入确认密码");
		} else if (!Password.equals(ConfirmPassword)) {
			MyDialog.showToast(this, "两次输入的密码不一致");
		} else if (TextUtils.isEmpty(VCode)) {
			MyDialog.showToast(this, "请输入验证码");
		} else if (TextUtils.isEmpty(pCode)) {
			MyDialog.showToast(this, "请选择省份");
		} else if (TextUtils.isEmpty(Address)) {
			MyDialog.showToast(this, "请输入详细地址");
		} else if (icv_signboard.getImagePaths().size() == 0) {
			MyDialog.showToast(this, "请添加门头照片");
		} else if (icv_license.getImagePaths().size() == 0) {
			MyDialog.showToast(this, "请添加营业执照照片");
		} else {
			MyDialog.showProgressDialog(this, "", "正在提交注册信息……");
			Map<String, String> params = new HashMap<String, String>();
			params.put("CustName", CustName);
			params.put("Username", Username);
			params.put("Password", Password);
			params.put("Phone", Phone);
			params.put("VCode", VCode);
			params.put("PCode", pCode);
			params.put("CityID", cCode);
			params.put("RegionID", cyCode);
			params.put("Address", Address);
			// Without an authentication photo the arrays hold 2 entries, [license, signboard].
			// With one they hold 3, and the authentication copy goes at index 2.
			if (icv_authentication.getImageCount() == 0) {
				photoFiles = new File[2];
				receiveNames = new String[2];
			} else {
				photoFiles = new File[3];
				receiveNames = new String[3];
				photoFiles[2] = compressBitmap(
						icv_authentication.getImagePath(0), "3_authentication");
				receiveNames[2] = "3_authentication";
			}

			photoFiles[0] = compressBitmap(icv_license.getImagePath(0),
					"1_license");
			receiveNames[0] = "1_license";

			photoFiles[1] = compressBitmap(icv_signboard.getImagePath(0),
					"2_signboard");
			receiveNames[1] = "2_signboard";
			// A photo that cannot be read or copied stops the submit.
			if (Arrays.asList(photoFiles).contains(null)) {
				MyDialog.dismissProgressDialog();
				MyDialog.showToast(this, "图片无法读取，请重新选择");
				deleteFiles(photoFiles);
				return;
			}
			// Set only now that the form goes out, so a reply still pending from an earlier
			// request is not read as the submit's.
			mType = 2;
			// A new uploader is created for each submit and gets the same handler, so its reply
			// arrives while mType is 2.
			mMultiUploadRunnable = new MultiUploadRunnable(this, mHandler);
			mMultiUploadRunnable.setTargetUrl("registeruserHandler.ashx");
			mMultiUploadRunnable.setParams(params);
			mMultiUploadRunnable.setFile(photoFiles);
			mMultiUploadRunnable.setServerFileName(receiveNames);
			MyApp.getExecutorInstance().execute(mMultiUploadRunnable);
		}
	}

	/**
	 * Builds a sibling path that keeps the extension and renames the file to it. Example:
	 * /a/b/img.png with 1_license gives /a/b/1_license.png. The returned File names the target
	 * whether or not the rename succeeded, and a path with no '.' makes substring throw.
	 */
	public File chageFileName(String filePath, String reName) {
		File file = new File(filePath);
		String path = filePath.substring(0, filePath.lastIndexOf("/") + 1)
				+ reName
				+ filePath.substring(filePath.lastIndexOf("."), filePath.length());
		File newFile = new File(path);
		file.renameTo(newFile);
		return newFile;
	}

	// 压缩图片
	public File compressBitmap(String filePath, String reName) {
		String path = filePath.substring(0, filePath.lastIndexOf("/") + 1)
				+ reName
				+ filePath.substring(filePath.lastIndexOf("."), filePath.length());
		File newFile = new File(path);
		int inSampleSize = 3;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		// An image that cannot be decoded, or a copy that cannot be written, gives null.
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 98, baos);
		// Try-with-resources closes the stream on both paths; a write failure returns null, which
		// makes the submit stop and delete the other copies.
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
	 * Null or empty arrays are skipped, and missing or no longer existing files are passed over.
	 */
	private void deleteFiles(File[] photoFiles) {
		// The boolean returned by delete is not checked, so a copy that fails to delete is left in
		// place silently.
		if (photoFiles != null && photoFiles.length > 0) {
			for (int i = 0; i < photoFiles.length; i++) {
				if (photoFiles[i] != null && photoFiles[i].exists()) {
					photoFiles[i].delete();
				}
			}
		}
	}

}
