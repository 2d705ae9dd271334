/*
 * Handles the product-verification scan screen. verify accepts every code, so Scan.scan always
 * reaches save, which reduces idCode to the text after its first "=" and opens WebViewActivity
 * with the whole bundle as extras. A light-sensor listener registered in initView turns the torch
 * on in the dark until the user taps the flashlight button; after that the torch is only switched
 * by hand. Both the listener and the button need the cameraManager set in setCameraLocation, which
 * also frames a square scan area from the screen width. onDestory unregisters the light listener.
 */
package com.lorritra.mobilephone.syngenta.support.scan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.zxing.camera.CameraManager;
import com.google.zxing.view.ViewfinderView;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.common.DisplayUtil;
import com.lorritra.mobilephone.syngenta.view.activity.SecurityCodeQueryActivity;
import com.lorritra.mobilephone.syngenta.view.activity.UploadDimCodeActivity;
import com.lorritra.mobilephone.syngenta.view.activity.WebViewActivity;

/**
 * @ClassName: SecurityScan
 * @Description: 产品防伪扫码
 */
@SuppressLint("NewApi")
public class SecurityScan extends Scan {

    private Context mContext;

    private TextView tv_upload;
    private TextView tvQueryUniCA;
    private TextView tvInputPrimarycode;

    private ToggleButton capture_flashlight;
    private CameraManager cameraManager;
    private SensorManager sensorManager;
    private boolean isFlashlightOpen = false;
    private boolean isMaunal = false;

    // 光线较暗且未手动操作时自动打开闪光灯
    private SensorEventListener listener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // values[0] is ambient light in lux. Below 30 lux the torch is switched on unless the
            // user has already toggled it, and nothing here switches it off again.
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

    public SecurityScan(Context context) {
        this.mContext = context;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean verify(Bundle data) {
        // No check is made, so every scanned value is passed on to save.
        return true;
    }


    @Override
    public boolean save(Bundle data) {
        queryInBrowser(data);
        // Always false, and Scan.scan does not use the result.
        return false;
    }


    /**
     * @Title: queryInBrowser
     * @Description: 跳转至查询页面
     */
    private void queryInBrowser(Bundle data) {
        // idCode must be present in the bundle, because toString is called without a null check.
        String rowIdCode = data.get("idCode").toString();
        if (rowIdCode.contains("=")) {
            // Index 1 after splitting with limit -1 is the text between the first and second "=",
            // so "id=123" gives "123". The bundle is updated in place before it is forwarded.
            data.putString("idCode", rowIdCode.trim().split("=", -1)[1]);
        }
        Intent intent = new Intent(mContext, WebViewActivity.class);
        // All extras of the scan bundle go to WebViewActivity, including the reduced idCode.
        intent.putExtras(data);
        mContext.startActivity(intent);
    }

    @Override
    public int getView() {
        return R.layout.activity_capture;
    }

    @Override
    public void initView(Window window) {
        tv_upload = window.findViewById(R.id.tv_upload);
        capture_flashlight = window
                .findViewById(R.id.capture_flashlight);
        tvQueryUniCA = window.findViewById(R.id.tvQueryUniCA);
        tvInputPrimarycode = window.findViewById(R.id.tvInputPrimarycode);
        sensorManager = (SensorManager) mContext
                .getSystemService(Activity.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        sensorManager.registerListener(listener, sensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }


    @Override
    public void initListener() {
        // 闪光灯开关
        capture_flashlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first manual tap disables the automatic torch for good.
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
        tvQueryUniCA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tvInputPrimarycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SecurityCodeQueryActivity.class);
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
        // Stored for the sensor listener and the flashlight button, which both call setTorch on
        // it.
        this.cameraManager = cameraManager;
        viewfinderView.setCameraManager(cameraManager);

        // mContext must be an Activity because of the cast below. For example, with a
        // 1080-pixel-wide screen and a margin of 84 pixels, the frame is 912 by 912.
        int margin = DisplayUtil.dip2px(mContext, 28);
        int width = DisplayUtil
                .getScreenWidth((Activity) mContext)
                - margin * 2;
        int height = width;
        cameraManager.setManualFramingRect(width, height, 20);
    }


    @Override
    public void onDestory() {


        // Only the sensor listener is released here. sensorManager is still null if initView never
        // ran.
        if (sensorManager != null) {
            sensorManager.unregisterListener(listener);
        }
    }


}
