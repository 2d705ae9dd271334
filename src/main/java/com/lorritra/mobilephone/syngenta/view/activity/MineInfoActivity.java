/*
 * Shows the current user's stored profile (name, shop, phone, area, address, bank name and a
 * masked bank account), read once from MyApp.getmUser() when the screen is created. initView binds
 * the views before initData fills them.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;

public class MineInfoActivity extends AppBaseActivity {
	private TextView tvUserName,tvShopName,tvPhone,tvArea,tvAddress,tvBankCard,tvBank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mine_info);
		
		setHeader("我的信息");
		
		initView();
		initData();
	}

	private void initData() {	
		tvUserName.setText(MyApp.getmUser().getRealName());
		tvShopName.setText(MyApp.getmUser().getCustName());
		tvPhone.setText(MyApp.getmUser().getPhone());
		tvArea.setText(MyApp.getmUser().getSbuName());
		tvAddress.setText(MyApp.getmUser().getAddress());
		// The account number goes through getBankAccount, so only its last four characters appear
		// unmasked.
		tvBankCard.setText(getBankAccount(MyApp.getmUser().getBankAccount()));
		tvBank.setText(MyApp.getmUser().getBankName());
		
		
		
	}

	private void initView() {
		tvUserName = findViewById(R.id.tvUserName);
		tvShopName = findViewById(R.id.tvShopName);
		tvPhone = findViewById(R.id.tvPhone);
		tvArea = findViewById(R.id.tvArea);
		tvAddress = findViewById(R.id.tvAddress);
		tvBankCard = findViewById(R.id.tvBankCard);
		tvBank = findViewById(R.id.tvBank);

		
	}
	
	// Masks all but the last four digits; shorter accounts yield an empty string
	private String getBankAccount(String bankAccount){
		String result = "";
		if(bankAccount.length()>=4){
			// For "12345678" the loop runs 8 - 4 = 4 times and builds "****", then the substring
			// appends "5678". An account of exactly four characters is returned with no asterisks.
			for(int i = 0; i<bankAccount.length()-4;i++){
				result += "*";
			}
			result += bankAccount.substring(bankAccount.length()-4, bankAccount.length());
			
		}
		return result;
	}
	
	
}
