/*
 * Picks the Scan implementation for a session from the bundle's operate_sub_type value: "28"
 * yields an IntegralScan and every other value yields null.
 */
package com.lorritra.mobilephone.syngenta.support.scan;

import android.content.Context;
import android.os.Bundle;

/**
 * @ClassName: ScanFactory
 * @Description: 扫码工厂（创建扫码对象）
 *
 */
public class ScanFactory {

    public static final String OPERATE_SUB_TYPE = "operate_sub_type";
    public static final String OPERATE_SUB_TEST = "operate_sub_test";
    //积分产品激活
    public static final String OPERATE_SUB_JHM_JH = "28";

    public Scan create(Context context, Bundle data) {
        // The key must be present, because a missing value comes back null and the equals call
        // below then throws.
        String operateSubType = data.getString(OPERATE_SUB_TYPE);

        //积分激活
        if (operateSubType.equals(OPERATE_SUB_JHM_JH)) {
            return new IntegralScan(context);
        }
        else {
            return null;
        }

    }
}
