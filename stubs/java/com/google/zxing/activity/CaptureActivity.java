/*
 * Stand-in for the camera scanner's capture screen (a device; there is no camera here, so no
 * frame is ever decoded). It does the app-facing part for real: it builds the Scan whose class
 * name is in the "scan" extra, shows that scan's layout, hands it the viewfinder and the camera
 * manager, and passes every decoded text to it through handleDecode(String), which runs and tests
 * call in place of the camera.
 */
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.zxing.camera.CameraManager;
import com.google.zxing.view.ViewfinderView;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.scan.Scan;

public class CaptureActivity extends Activity {

    private Scan scan;
    private CameraManager cameraManager;
    private ViewfinderView viewfinderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // on the app's screen stack, so that the app can close the scanner with its other screens
        MyApp.screenManager.pushActivity(this);
        String scanName = getIntent().getStringExtra("scan");
        try {
            scan = (Scan) Class.forName(scanName).getConstructor(Context.class).newInstance(this);
        } catch (Exception e) {
            throw new IllegalArgumentException("no scan class " + scanName, e);
        }
        setContentView(scan.getView());
        scan.initView(getWindow());
        scan.initListener();
        cameraManager = new CameraManager(this);
        viewfinderView = findViewById(R.id.viewfinder_view);
        scan.setCameraLocation(viewfinderView, cameraManager);
    }

    /**
     * One decoded text: a copy of this screen's extras with the text under "idCode" goes to the
     * scan.
     */
    public void handleDecode(String text) {
        Bundle bundle = new Bundle();
        if (getIntent().getExtras() != null) {
            bundle.putAll(getIntent().getExtras());
        }
        bundle.putString("idCode", text);
        scan.scan(bundle);
    }

    @Override
    protected void onDestroy() {
        scan.onDestory();
        super.onDestroy();
    }
}
