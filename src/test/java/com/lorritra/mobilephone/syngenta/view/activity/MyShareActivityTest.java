/*
 * Follows a display photo from the share wall to the server and back under Robolectric, with the
 * test server running and store01 logged in before each test. The wall's share button opens a
 * bottom dialog whose entries request the camera permission, start the camera, or open the store's
 * own posts. The camera result on the wall starts MyShareActivity with the photo path. The camera
 * app is not run: the tests write or skip the photo file themselves and deliver the result through
 * the wall's shadow.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;
import com.lorritra.mobilephone.syngenta.support.custom.NineGridTestLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Sharing a display: the wall's bottom dialog, the camera, MyShareActivity's upload, and the post
 * in the store's own list afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class MyShareActivityTest {

    @Before
    public void setUp() {
        AppTestHelper.startServer();
        AppTestHelper.login("store01", "123456");
    }

    @After
    public void tearDown() {
        AppTestHelper.stopServer();
    }

    @Test
    public void aPhotoFromTheCameraIsSharedAndShowsInMyShares() throws Exception {
        ListShareActivity wall = Robolectric.buildActivity(ListShareActivity.class).setup().get();
        wall.findViewById(R.id.tvShare).performClick();
        // The same dialog that the share button showed is tapped twice below, before and after the
        // permission is granted.
        Dialog dialog = ShadowDialog.getLatestDialog();

        // without the camera permission only the request is made
        dialog.findViewById(R.id.tv_Shareing).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(wall).getLastRequestedPermission().requestedPermissions[0]);
        // The request carries code 1, and the dialog stays open so the entry can be tapped again
        // once the permission is allowed.
        assertEquals(1, shadowOf(wall).getNextStartedActivityForResult().requestCode);
        assertTrue(dialog.isShowing());

        // Once the application holds the permission, the same entry starts the image-capture
        // intent instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        dialog.findViewById(R.id.tv_Shareing).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(wall).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera writes the photo where the wall asked it to
        FileOutputStream out = new FileOutputStream(wall.mPhotoPath);
        // A 64 by 48 JPEG at quality 90 is a real, decodable picture, unlike the empty file in a
        // later test.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Delivering RESULT_OK to the wall is what makes it start MyShareActivity for the photo.
        shadowOf(wall).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Intent toShare = shadowOf(wall).getNextStartedActivity();
        assertEquals(MyShareActivity.class.getName(), toShare.getComponent().getClassName());
        final MyShareActivity share = Robolectric.buildActivity(MyShareActivity.class, toShare).setup().get();
        // the photo and the "add" tile
        assertEquals(2, ((GridView) share.findViewById(R.id.gv_edit)).getCount());
        ((EditText) share.findViewById(R.id.et_title)).setText("夏季陈列");
        ((EditText) share.findViewById(R.id.et_des)).setText("货架重新摆放");
        // The share screen finishes only when the upload is accepted, so finishing is awaited for
        // up to 10000 before the toast is read.
        share.findViewById(R.id.btn_relesea).performClick();
        assertTrue(AppTestHelper.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return share.isFinishing();
            }
        }, 10000));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // The dialog's my-shares entry opens the store's own list, identified by customer C0001
        // and isself "1".
        wall.findViewById(R.id.tvShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_my_share).performClick();
        Intent mine = shadowOf(wall).getNextStartedActivity();
        assertEquals("C0001", mine.getStringExtra("custid"));
        assertEquals("1", mine.getStringExtra("isself"));
        CompanyShareListActivity list = Robolectric.buildActivity(CompanyShareListActivity.class, mine).setup().get();
        // the new post first, then the two seeded ones
        ListView lv = CompanyShareListActivityTest.loaded(list, 3);
        // The newest row's nine-grid holds one image, the single photo just shared.
        assertEquals(1, ((NineGridTestLayout) lv.getChildAt(0).findViewById(R.id.layout_nine_grid)).getChildCount());
    }

    /** 拍照分享 in the wall's dialog, the camera allowed: the camera request it makes. */
    private static ShadowActivity.IntentForResult camera(ListShareActivity wall) {
        // Granting first makes the entry go straight to the camera, so the returned request is the
        // camera's and not a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        wall.findViewById(R.id.tvShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_Shareing).performClick();
        return shadowOf(wall).getNextStartedActivityForResult();
    }

    @Test
    public void thePhotoPathOutlivesTheWallWhileTheCameraIsInFront() {
        ActivityController<ListShareActivity> controller = Robolectric.buildActivity(ListShareActivity.class).setup();
        ShadowActivity.IntentForResult camera = camera(controller.get());
        // The path is read before recreation. The new instance must report the same path, so
        // mPhotoPath has to survive the saved state.
        String path = controller.get().mPhotoPath;
        // the system reclaims the wall while the camera app is in front
        ListShareActivity wall = controller.recreate().get();
        shadowOf(wall).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The path reaches MyShareActivity as the mPhotoPath extra.
        assertEquals(path, shadowOf(wall).getNextStartedActivity().getStringExtra("mPhotoPath"));
    }

    /**
     * Native graphics turns the empty file into a real decode failure. The test only asks that the
     * send ends, with the progress dialog closed, within 10000.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoTheCameraDidNotWriteIsSentWithoutACrash() {
        ListShareActivity wall = Robolectric.buildActivity(ListShareActivity.class).setup().get();
        // the camera answers OK but leaves its file empty
        shadowOf(wall).receiveResult(camera(wall).intent, Activity.RESULT_OK, null);
        MyShareActivity share = Robolectric.buildActivity(MyShareActivity.class, shadowOf(wall).getNextStartedActivity())
                .setup().get();
        share.findViewById(R.id.btn_relesea).performClick();
        assertTrue(AppTestHelper.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !CustomProgressDialog.getCustomProgressDialog().isShowing();
            }
        }, 10000));
    }

    @Test
    public void withoutAPhotoNothingIsSent() {
        // The screen is built with no intent, so there is no photo path; it says so on opening and
        // shows only the add tile.
        MyShareActivity share = Robolectric.buildActivity(MyShareActivity.class).setup().get();
        assertEquals("本地不存在该图片", ShadowToast.getTextOfLatestToast());
        // only the "add" tile
        assertEquals(1, ((GridView) share.findViewById(R.id.gv_edit)).getCount());
        share.findViewById(R.id.btn_relesea).performClick();
        // Submitting without a picture is refused with a toast asking for a detail picture.
        assertEquals("请添加详情图", ShadowToast.getTextOfLatestToast());
    }
}
