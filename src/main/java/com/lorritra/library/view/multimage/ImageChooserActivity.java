/*
 * Lets the user pick several images and returns their paths in the result Intent under
 * DATA_SELECTED_PATHS, together with the caller's original extras. Options come from the launching
 * Intent's extras. An AsyncTask builds dataList either from the device albums through AlbumHelper
 * or from the given paths, then creates the grid adapter. Selection lives in each ImageItem's
 * isSelected flag, and every change recounts it to update the finish and preview buttons. Camera
 * and preview results come back through onActivityResult. A result that arrives before the adapter
 * exists is kept in pendingResult and replayed once loading finishes.
 */
package com.lorritra.library.view.multimage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.lorritra.library.R;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.CameraHelper;
import com.lorritra.library.view.multimage.util.AlbumHelper;
import com.lorritra.library.view.multimage.util.ImageBucket;
import com.lorritra.library.view.multimage.util.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 多图片选择界面
 * 
 */
public class ImageChooserActivity extends Activity {
	/** 最多允许选择多少张照片，默认无限制 **/
	public static final String PARAM_MAX_COUNT = "PARAM_MAX_COUNT";
	/** 在编辑、续采等情况下，已经有的照片数量。用于与最多允许选择多少张照片进行计算 **/
	public static final String PARAM_BASE_COUNT = "PARAM_BASE_COUNT";
	/** 是否包含拍照功能 **/
	public static final String PARAM_CAMERA_ENABLED = "PARAM_CAMERA_ENABLED";
	/** 已选择的图片的路径，用于标记 **/
	public static final String PARAM_SELECTED_PATHS = "PARAM_SELECTED_PATHS";
	/** 图片路径集合，优先显示。默认为空，用于显示指定图片 **/
	public static final String PARAM_PATHS = "PARAM_PATHS";
	/** 正在加载图片时的提示，默认为"正在加载图片..." **/
	public static final String PARAM_TEXT_LOADING_PICTURE = "PARAM_TEXT_LOADING_PICTURE";
	/** 没有图片时的提示，默认为"没有图片" **/
	public static final String PARAM_TEXT_NO_PICTURE = "PARAM_TEXT_NO_PICTURE";
	/** 获取已选择图片的路径 **/
	public static final String DATA_SELECTED_PATHS = "DATA_SELECTED_PATHS";
	
	// 用来装载数据源的列表
	private ArrayList<ImageItem> dataList;
	private AlbumHelper helper;
	private Bundle bundle;
	/**
	 * Zero or below means no limit. Both refreshFinishText and the camera handler test for this
	 * with maxCount <= 0.
	 */
	private int maxCount = 0;
	/**
	 * Added to the selected count shown on the finish button, and subtracted from maxCount to give
	 * the adapter's own limit.
	 */
	private int baseCount = 0;
	private boolean cameraEnabled = true;
	private List<String> selectedPaths;
	private List<String> paths;
	private TextView tv;

	/**
	 * 加载图片时的提示文字
	 */
	private String loadingPictureText = "正在加载图片...";
	/**
	 * 没有图片时的提示文字
	 */
	private String noPictureText = "没有图片";
	private GridView gridView;
	private AlbumGridViewAdapter gridImageAdapter;
	// 完成按钮
	private Button okButton;
	// 返回按钮
	private Button back;
	// 取消按钮
	private Button cancel;
	// 预览按钮
	private Button preview;
	// 相机按钮
	private Button btnTakePic;
	// 相机拍照返回图片的路径
	private String takePicPath;
	// 图片加载完之前收到的返回结果，加载完后再处理
	private Runnable pendingResult;

	/**
	 * Request codes that onActivityResult uses to tell preview results from camera results.
	 */
	public static final int RequestCode_Gallery = 1;
	public static final int RequestCode_TakePic = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_chooser);
		IntentFilter filter = new IntentFilter("data.broadcast.action");
		// On each broadcast the receiver only redraws the grid. It is unregistered in onDestroy.
		registerReceiver(broadcastReceiver, filter);
		if (savedInstanceState != null) {
			// Restored before initData, so a deferred camera result can still find the file the
			// camera wrote to.
			takePicPath = savedInstanceState.getString("takePicPath");
		}
		initParams();
		initComponents();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera output path across recreation while the camera app is in front.
		outState.putString("takePicPath", takePicPath);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// After a recreation the result arrives before the images have loaded; it is handled once
		// they have.
		if (gridImageAdapter == null) {
			// When replayed, this call finds the adapter set and goes on to handle the result. A
			// later early result overwrites an earlier one, so only the last is kept.
			pendingResult = new Runnable() {

				@Override
				public void run() {
					onActivityResult(requestCode, resultCode, data);
				}
			};
			return;
		}
		if (requestCode == RequestCode_Gallery) {
			if (dataList != null) {
				// The preview screen hands back the paths still chosen. Each item is re-marked
				// from that list, and a missing list clears every selection.
				ArrayList<String> lastSelectedPaths = data
						.getStringArrayListExtra("DATA_PATHS");
				for (ImageItem imageItem : dataList) {
					imageItem.isSelected = lastSelectedPaths == null ? false
							: lastSelectedPaths.contains(imageItem.imagePath);
				}
				gridImageAdapter.notifyDataSetChanged();
				isShowOkBt();
			}
		} else if (requestCode == RequestCode_TakePic) {
			if (resultCode == RESULT_OK) {
				// 通知系统刷新新添加的照片
				CameraHelper.notifyScanFile(this, new File(takePicPath));
				ImageItem item = new ImageItem();
				item.imagePath = takePicPath;
				item.isSelected = false;
				// A new photo starts selected only while the selected count plus baseCount is under
				// maxCount, or when there is no limit.
				if (maxCount <= 0 || getSelectedCount() + baseCount < maxCount) {
					item.isSelected = true;
				}
				// Inserted at index 0 so the new photo appears first. For example, with maxCount 9
				// and baseCount 3, it starts selected when 5 are already chosen (5+3 < 9) but not
				// when 6 are (6+3 = 9).
				dataList.add(0, item);
				// 当期目录在本地文件夹，并且正确添加刚才的新数据到列表后刷新
				if (isShowLocalPic()) {
					// The album helper is only set up in local mode, so the photo is also recorded
					// under its "Default" bucket only then.
					helper.addImage("Default", item);
				}
				gridImageAdapter.notifyDataSetChanged();
				isShowOkBt();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@SuppressLint("NewApi")
	private void initParams() {
		Intent intent = getIntent();
		bundle = intent.getExtras();
		if (bundle != null) {
			// Any missing key keeps its default. That means no limit, no base count, camera shown,
			// and the built-in prompt texts.
			maxCount = bundle.getInt(PARAM_MAX_COUNT, 0);
			baseCount = bundle.getInt(PARAM_BASE_COUNT, 0);
			cameraEnabled = bundle.getBoolean(PARAM_CAMERA_ENABLED, true);
			selectedPaths = bundle.getStringArrayList(PARAM_SELECTED_PATHS);
			paths = bundle.getStringArrayList(PARAM_PATHS);
			loadingPictureText = bundle.getString(PARAM_TEXT_LOADING_PICTURE, loadingPictureText);
			noPictureText = bundle.getString(PARAM_TEXT_NO_PICTURE, noPictureText);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initComponents() {
		back = findViewById(R.id.back);
		cancel = findViewById(R.id.cancel);
		cancel.setOnClickListener(new CancelListener());
		back.setOnClickListener(new BackListener());
		preview = findViewById(R.id.preview);
		preview.setOnClickListener(new PreviewListener());
		btnTakePic = findViewById(R.id.btnTakePic);
		btnTakePic.setOnClickListener(new TakePicListener());

		gridView = findViewById(R.id.myGrid);
		tv = findViewById(R.id.myText);
		tv.setText(loadingPictureText);
		// The grid shows tv while its adapter is empty. tv's text is switched from the loading
		// prompt to the no-picture prompt once loading ends.
		gridView.setEmptyView(tv);
		okButton = findViewById(R.id.ok_button);
		okButton.setOnClickListener(new AlbumSendListener());
		if (!cameraEnabled) {
			// INVISIBLE rather than GONE, so the button still takes up its space.
			btnTakePic.setVisibility(View.INVISIBLE);
		}
	}

	private void refreshFinishText(int selectedCount) {
		String finishStr = getString(R.string.multimage_finish);
		// With 2 selected and baseCount 1, the finish button reads "(3)" after its label when
		// there is no limit, or "(3/9)" when maxCount is 9.
		if (maxCount <= 0) {
			finishStr = String.format("%s(%d)", finishStr, selectedCount
					+ baseCount);
		} else {
			finishStr = String.format("%s(%d/%d)", finishStr, selectedCount
					+ baseCount, maxCount);
		}
		okButton.setText(finishStr);
	}

	public void refreshFinishText() {
		int selectedCount = getSelectedCount();
		refreshFinishText(selectedCount);
	}

	/**
	 * 是否显示本地图片（未指定图片路径时）
	 */
	public boolean isShowLocalPic() {
		// An empty path list counts the same as none, so local albums are shown.
		return paths == null || paths.size() == 0;
	}

	private void initData() {
		if (isShowLocalPic()) {
			// 本地文件夹
			helper = AlbumHelper.getHelper();
			helper.init(getApplicationContext());
		}

		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				tv.setText(loadingPictureText);// 显示正在加载图片，gridView.setEmptyView()用到
				MyDialog.showProgressDialog(ImageChooserActivity.this, "",
						"正在加载图片...");
			}

			@Override
			protected Object doInBackground(Object... params) {
				// Built on the worker thread. Until then dataList is null, which getSelectedCount
				// and getSelectedPaths guard against.
				dataList = new ArrayList<ImageItem>();
				if (isShowLocalPic()) {
					// 本地文件夹
					List<ImageBucket> contentList = helper
							.getImagesBucketList(true);
					// Flattens every album bucket into one list in bucket order, marking items
					// whose path appears in selectedPaths.
					for (int i = 0; i < contentList.size(); i++) {
						for (ImageItem pItem : contentList.get(i).imageList) {
							pItem.isSelected = selectedPaths == null ? false
									: selectedPaths.contains(pItem.imagePath);
							dataList.add(pItem);
						}
					}
				} else {
					for (String imagePath : paths) {
						ImageItem item = new ImageItem();
						item.imagePath = imagePath;
						item.isSelected = selectedPaths == null ? false
								: selectedPaths.contains(item.imagePath);
						dataList.add(item);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				gridImageAdapter = new AlbumGridViewAdapter(
						ImageChooserActivity.this, dataList);
				if (maxCount > 0) {
					// The adapter gets only the remaining slots. For example, maxCount 9 and
					// baseCount 3 leave 6.
					gridImageAdapter.setMaxCount(maxCount - baseCount);
				}
				gridImageAdapter
						.setOnItemClickListener(new AlbumItemClickedListener());
				gridView.setAdapter(gridImageAdapter);
				tv.setText(noPictureText);// 显示没有图片，gridView.setEmptyView()用到
				isShowOkBt();
				MyDialog.dismissProgressDialog();
				// Handles any camera or preview result that arrived during loading, then clears it
				// so it runs only once.
				if (pendingResult != null) {
					pendingResult.run();
					pendingResult = null;
				}
			}
		};
		task.execute();
	}

	/**
	 * Returns 0 before loading finishes.
	 */
	public int getSelectedCount() {
		int selectedCount = 0;
		if (dataList != null) {
			for (ImageItem imageItem : dataList) {
				if (imageItem.isSelected) {
					selectedCount++;
				}
			}
		}
		return selectedCount;
	}

	/**
	 * Returns null before loading finishes. Otherwise it returns a list, possibly empty, in grid
	 * order.
	 */
	public ArrayList<String> getSelectedPaths() {
		ArrayList<String> selectedPaths = null;
		if (dataList != null) {
			selectedPaths = new ArrayList<String>();
			for (ImageItem imageItem : dataList) {
				if (imageItem.isSelected) {
					selectedPaths.add(imageItem.imagePath);
				}
			}
		}
		return selectedPaths;
	}

	/**
	 * 当已经或者取消一个条目时判断Ok按钮状态
	 */
	private void isShowOkBt() {
		// Runs after loading, after every check change, and after each returned result. The
		// buttons look pressed and accept clicks only while at least one image is selected, and
		// turn grey otherwise.
		int selectedCount = getSelectedCount();
		// 如果有选择图片
		if (selectedCount > 0) {
			preview.setPressed(true);
			okButton.setPressed(true);
			preview.setClickable(true);
			okButton.setClickable(true);
			okButton.setTextColor(Color.WHITE);
			preview.setTextColor(Color.WHITE);
		} else {
			preview.setPressed(false);
			preview.setClickable(false);
			okButton.setPressed(false);
			okButton.setClickable(false);
			okButton.setTextColor(Color.parseColor("#E1E0DE"));
			preview.setTextColor(Color.parseColor("#E1E0DE"));
		}
		refreshFinishText(selectedCount);
	}

	/**
	 * GridView条目监听类
	 */
	private class AlbumItemClickedListener implements
			AlbumGridViewAdapter.OnItemClickListener {
		/**
		 * Called on every check change so the button state and count stay current.
		 */
		public void onItemClick(int position, boolean isChecked) {
			isShowOkBt();
		}
	}

	private void setData() {
		ArrayList<String> selectedPaths = getSelectedPaths();
		setData(selectedPaths);
	}

	private void setData(ArrayList<String> paths) {
		Intent it = new Intent();
		if (bundle != null) {
			// Passes the caller's extras back alongside the selected paths.
			it.putExtras(bundle);
		}
		it.putStringArrayListExtra(DATA_SELECTED_PATHS, paths);
		setResult(RESULT_OK, it);
	}

	private class AlbumSendListener implements View.OnClickListener {
		public void onClick(View v) {
			overridePendingTransition(R.anim.activity_translate_in,
					R.anim.activity_translate_out);

			setData();

			finish();
		}

	}

	private class BackListener implements View.OnClickListener {// 返回按钮添加的监听器
		public void onClick(View v) {
			// Finishes without setResult, so the caller receives RESULT_CANCELED with no data.
			finish();
		}
	}

	private class CancelListener implements View.OnClickListener {// 取消按钮的监听器
		public void onClick(View v) {
			// Same as back: no result data is set.
			finish();
		}
	}

	private class PreviewListener implements View.OnClickListener {// 预览按钮的监听器
		public void onClick(View v) {
			// Opens the preview only when something is selected. The preview gets the chosen paths
			// as PARAM_PATHS.
			ArrayList<String> selectedPaths = (getSelectedCount() > 0) ? getSelectedPaths()
					: null;
			if (selectedPaths != null) {
				Intent it = new Intent(ImageChooserActivity.this,
						GalleryActivity.class);
				it.putStringArrayListExtra(
						"PARAM_PATHS", selectedPaths);
				startActivityForResult(it, RequestCode_Gallery);
			}
		}
	}

	/**
	 * 监听更新广播，刷新图片列表
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			gridImageAdapter.notifyDataSetChanged();
		}
	};

	private class TakePicListener implements View.OnClickListener {
		public void onClick(View v) {
			// Uses a millisecond timestamp for the file name in DCIM/Camera. The path is stored
			// before the camera opens, so the result handler and saved state know which file to
			// add.
			String fileName = "image_chooser_"
					+ String.valueOf(System.currentTimeMillis());
			String path = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM).toString()
					+ "/Camera/";
			File outputImage = new File(path, fileName + ".jpg");
			takePicPath = outputImage.getAbsolutePath();
			CameraHelper.openCamera(ImageChooserActivity.this,
					RequestCode_TakePic, outputImage);
		}
	}
}
