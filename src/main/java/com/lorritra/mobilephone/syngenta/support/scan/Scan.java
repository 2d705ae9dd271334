package com.lorritra.mobilephone.syngenta.support.scan;

import android.os.Bundle;
import android.view.Window;

import com.google.zxing.camera.CameraManager;
import com.google.zxing.view.ViewfinderView;

/**
 * @ClassName: Scan
 * @Description: 扫码基类
 *
 */
public abstract class Scan {

    /**
     * Handles one scan. save runs only after verify returns true, and the result of save is
     * ignored.
     */
    public void scan(Bundle data) {
        if (verify(data)) {
            save(data);
        }
    }

    /**
     * 扫描过程中的验证
     *
     * @param data
     * @return true 扫描码验证正确 false 扫描码验证失败
     */
    public abstract boolean verify(Bundle data);

    /**
     * 后续处理（根据不同情况进行不同的处理：操作数据库入库、调用浏览器，界面跳转等）
     *
     * @param data
     * @return
     */
    public abstract boolean save(Bundle data);

    /**
     * 获得当前扫描功能使用的主activity布局文件
     *
     * @return
     */
    public abstract int getView();

    /**
     * 初始化activity布局文件中的控件
     */
    public abstract void initView(Window window);

    /**
     * 设置监听事件
     */
    public abstract void initListener();

    /**
     * 设置扫描区域
     *
     * @param viewfinderView
     * @param cameraManager
     */
    public abstract void setCameraLocation(
            ViewfinderView viewfinderView,
            CameraManager cameraManager);

    /**
     * 销毁activity时，将对象置null方便回收
     */
    public abstract void onDestory();

}
