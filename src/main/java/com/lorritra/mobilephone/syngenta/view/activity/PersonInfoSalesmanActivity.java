/*
 * Profile screen for a salesman account. Back pops this screen, the modify row opens
 * ModifyPasswordActivity, and quit pops every tracked activity before opening LoginActivity.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.example.auto_layout_lib.AutoLinearLayout;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;

public class PersonInfoSalesmanActivity extends AppBaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private AutoLinearLayout llModify;
    private Button btnQuit;
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info_salesman);
        MyApp.screenManager.pushActivity(this);
        initWeights();
    }

    private void initWeights() {
        context = this;
        ivBack = findViewById(R.id.ivBack);
        llModify = findViewById(R.id.llModify);
        llModify.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btnQuit = findViewById(R.id.btnQuit);
        btnQuit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivBack:
                MyApp.screenManager.popActivity();
               break;
            case R.id.llModify:
                Intent intent = new Intent(this, ModifyPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.btnQuit:
                // Popping all tracked activities first means LoginActivity, started afterwards, is
                // not among those closed.
                MyApp.screenManager.popAllActivity();
                // Reuses the intent variable declared in the llModify case, since switch cases
                // share one scope.
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;

        }
    }
}
