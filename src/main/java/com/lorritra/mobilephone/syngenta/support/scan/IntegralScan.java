/*
 * Drives the points-activation scan screen: Scan.scan calls verify, which reduces the scanned
 * idCode to the text after its first "=", builds a Code through CodeFactory and stores it in the
 * bundle, and then save hands the bundle to that Code along with this object. notifyChange merges
 * each Idcode it receives into mData, the list behind the on-screen ListView, adding one to the
 * count of a product already listed. initView must run before setCameraLocation, because framing
 * the scan area writes to the switcher label. The light-sensor listener and the flashlight button
 * both drive the torch through the cameraManager set in setCameraLocation. onDestory drops view
 * references and unregisters the light listener.
 */
package com.lorritra.mobilephone.syngenta.support.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.zxing.camera.CameraManager;
import com.google.zxing.view.ViewfinderView;
import com.lorritra.library.application.MyDialog;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.Idcode;
import com.lorritra.mobilephone.syngenta.support.adapter.CommonAdapter;
import com.lorritra.mobilephone.syngenta.support.code.Code;
import com.lorritra.mobilephone.syngenta.support.code.CodeFactory;
import com.lorritra.mobilephone.syngenta.support.common.ViewHolder;
import com.lorritra.mobilephone.syngenta.view.activity.MainActivity;
import com.lorritra.mobilephone.syngenta.view.activity.ProductUploadActivity;
import com.lorritra.mobilephone.syngenta.view.activity.UploadDimCodeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: IntegralScan
 * @Description: 积分扫码
 *
 */
@SuppressLint("NewApi")
public class IntegralScan extends Scan implements Code.DataChangeListener {

	/**
	 * Values of mCurScanType: IDCODE selects the wide barcode frame and QRCODE the square QR
	 * frame.
	 */
	private static final String IDCODE = "idcode";
	private static final String QRCODE = "qrcode";

	/**
	 * Labels for tvSwitcher, which always shows the mode a tap would switch to, so TEXT_QRCODE is
	 * shown while scanning barcodes.
	 */
	private static final String TEXT_QRCODE = "二维码";
	private static final String TEXT_IDCODE = "条形码";

	private Context mContext;

	/** 区分二维码还是条形码 */
	private String mCurScanType = IDCODE;

	private TextView tvUpload;
	private TextView tvSwitcher;
	private TextView tv_upload;
	private ListView lvIdcodes;
	/**
	 * The adapter holds this same list, so notifyChange edits it in place and then refreshes the
	 * adapter.
	 */
	private List<Idcode> mData;
	private CommonAdapter<Idcode> mAdapter;
	private ImageView ivBack;

	private Code code;
	private ToggleButton capture_flashlight;
	private CameraManager cameraManager;
	private SensorManager sensorManager;
	private ViewfinderView viewfinderView;
	/**
	 * isFlashlightOpen mirrors the torch state set in this class. isMaunal becomes true on the
	 * first flashlight tap, and from then on the light sensor no longer switches the torch on.
	 */
	private boolean isFlashlightOpen = false;
	private boolean isMaunal = false;

	// 光线较暗且未手动操作时自动打开闪光灯
	private SensorEventListener listener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// For a light sensor values[0] is in lux, so anything below 30 lux counts as dark.
			// This listener only ever turns the torch on, never off.
			if (event.values[0] < 30) {
				if (!isMaunal) {
					cameraManager.setTorch(true);
					isFlashlightOpen = true;
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	public IntegralScan(Context context) {
		this.mContext = context;
	}

	@Override
	@SuppressLint("NewApi")
	public boolean verify(Bundle data) {
		// The bundle's idCode is normalized first, so codeVerify and the later save both see the
		// code without any link prefix.
		String rowIdCode = getIdCodeNoHttp(data);
		code = CodeFactory.create(mContext, rowIdCode);
		// CodeFactory returns null for codes it cannot map. The user is then told to scan a
		// correct code, and Scan.scan skips save.
		if (code == null) {
			MyDialog.showToast(mContext, "请扫描正确的编码");
			return false;
		} else {
			// The Code is stored under "code" because save receives only the bundle and reads the
			// Code back from it.
			data.putSerializable("code", code);
			return code.codeVerify(rowIdCode);
		}
	}

	// 扫描结果为链接时只保留 "=" 后面的编码
	private String getIdCodeNoHttp(Bundle bundle) {
		// The bundle must contain idCode, because toString is called on it without a null check.
		String result = bundle.get("idCode").toString();
		// Splitting with limit -1 keeps empty parts, and index 1 is the text between the first and
		// second "=". For example "id=123" gives "123", "a=1=2" gives "1", and "id=" gives an
		// empty code.
		if (result.contains("=")) {
			bundle.putString("idCode", result.trim().split("=", -1)[1]);
		}
		return bundle.getString("idCode");
	}

	@Override
	public boolean save(Bundle data) {
		// Scan.scan calls save only after verify returned true, and verify returns true only on
		// the branch that stored this key.
		Code code = (Code) data.getSerializable("code");
		// Passes this object, whose notifyChange is the Code.DataChangeListener callback, along
		// with the bundle.
		code.save(data, this);
		// Always false, and Scan.scan ignores the result.
		return false;
	}

	@Override
	public int getView() {
		return R.layout.activity_capture_integral;
	}

	@Override
	public void initView(Window window) {
		tv_upload = window.findViewById(R.id.tv_upload);
		capture_flashlight = window
				.findViewById(R.id.capture_flashlight);
		ivBack = window.findViewById(R.id.ivBack);
		tvUpload = window.findViewById(R.id.tvUpload);
		tvSwitcher = window.findViewById(R.id.tvSwitcher);
		lvIdcodes = window.findViewById(R.id.lvIdcodes);
		setLvIdcodeAdapter();
		sensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		// The light listener stays registered until onDestory unregisters it.
		sensorManager.registerListener(listener, sensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	private void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	private void setLvIdcodeAdapter() {
		// The list is created before getAdapter so that the adapter is built around this same
		// instance.
		mData = new ArrayList<Idcode>();
		mAdapter = getAdapter();
		lvIdcodes.setAdapter(mAdapter);
	}

	private CommonAdapter<Idcode> getAdapter() {
		return new CommonAdapter<Idcode>(mContext, mData,
				R.layout.integral_scan_item) {
			@Override
			public void convert(ViewHolder helper, Idcode item) {
				helper.setText(R.id.tvProductName, item.getProductName());
				helper.setText(R.id.tvCount, item.getNumber());
			}
		};
	}

	@Override
	public void initListener() {
		// 闪光灯开关
		capture_flashlight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any manual tap disables the automatic torch for the rest of this object's life.
				isMaunal = true;
				if (isFlashlightOpen) {
					cameraManager.setTorch(false);
					isFlashlightOpen = false;
				} else {
					cameraManager.setTorch(true);
					isFlashlightOpen = true;
				}
			}
		});
		tvUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ProductUploadActivity.class);
				mContext.startActivity(intent);
			}
		});
		tvSwitcher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchScan();
			}
		});
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back starts MainActivity as a new activity rather than finishing this one.
				Intent intent = new Intent(mContext, MainActivity.class);
				mContext.startActivity(intent);
			}
		});
		tv_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UploadDimCodeActivity.class);
				mContext.startActivity(intent);
			}
		});
	}

	@Override
	public void setCameraLocation(ViewfinderView viewfinderView, CameraManager cameraManager) {
		this.viewfinderView = viewfinderView;
		// cameraManager must be assigned before initScanRect, which sets the frame on it.
		this.cameraManager = cameraManager;
		initScanRect();
		viewfinderView.setCameraManager(cameraManager);
	}

	// 同一产品累加数量，否则新增一条
	@Override
	public void notifyChange(Idcode idcode) {
		// Products are matched by productNo. At most one row can match, because a row is only
		// added when none matches.
		boolean needAdd = true;
		for (int i = 0; i < mData.size(); i++) {
			if (idcode.getProductNo().equals(mData.get(i).getProductNo())) {
				// Counts are kept as integer strings, so a row showing "2" becomes "3". A newly
				// added Idcode keeps whatever count it arrives with.
				mData.get(i).setNumber(Integer.parseInt(mData.get(i).getNumber()) + 1 + "");
				needAdd = false;
				break;
			}
		}
		if (needAdd) {
			mData.add(idcode);
		}
		notifyDataSetChanged();
	}

	@Override
	public void onDestory() {
		// This must be the last call on the object, because notifyChange and the click handlers
		// rely on the fields cleared here.
		mContext = null;
		tvUpload = null;
		tvSwitcher = null;
		lvIdcodes = null;
		mData = null;
		mAdapter = null;
		ivBack = null;
		// sensorManager is still null if initView never ran.
		if (sensorManager != null) {
			sensorManager.unregisterListener(listener);
		}
	}

	private void initScanRect() {
		// 根据当前扫描类型设置扫描区域大小框
		WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		Point theScreenResolution = new Point();
		display.getSize(theScreenResolution);
		// On a 1080-pixel-wide screen, barcode mode frames 1070 by 713 (integer division) and QR
		// mode frames 720 by 720.
		if (mCurScanType.equals(IDCODE)) {
			tvSwitcher.setText(TEXT_QRCODE);
			int width = theScreenResolution.x - 10;
			int height = width * 2 / 3;
			cameraManager.setManualFramingRect(width, height, 60);
		} else {
			tvSwitcher.setText(TEXT_IDCODE);

			int width = theScreenResolution.x * 2 / 3;
			int height = width;
			cameraManager.setManualFramingRect(width, height, 60);
		}
	}

	private void switchScan() {
		if (mCurScanType.equals(IDCODE)) {
			mCurScanType = QRCODE;
			tvSwitcher.setText(TEXT_IDCODE);
			// Switching to QR mode uses a fixed 240 by 240 frame, not the screen-based square from
			// initScanRect.
			cameraManager.setManualFramingRect(240, 240, 60);
		} else {
			mCurScanType = IDCODE;
			tvSwitcher.setText(TEXT_QRCODE);
			// 切换二维码和条形码扫描的时候调整扫描区域大小框
			WindowManager manager = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();
			Point theScreenResolution = new Point();
			display.getSize(theScreenResolution);
			// This is the same barcode frame as in initScanRect: the screen width minus 10, and
			// two thirds of that as the height.
			int width = theScreenResolution.x - 10;
			int height = width * 2 / 3;
			cameraManager.setManualFramingRect(width, height, 60);
		}
	}


}
