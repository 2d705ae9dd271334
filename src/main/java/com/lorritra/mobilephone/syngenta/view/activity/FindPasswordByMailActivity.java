/*
 * Shows the mail-based password recovery screen; it only sets its layout and header, with no
 * further behaviour in this class.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.os.Bundle;

import com.lorritra.mobilephone.syngenta.R;

public class FindPasswordByMailActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password_by_mail);
        setHeader("邮箱找回密码");
    }

}
