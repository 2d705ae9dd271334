/*
 * Lets the user pick a salesman, a product and a date for a sales report. Each label opens its
 * picker. A picker screen's result, or the date dialog, stores the choice in a public field and
 * shows it on the label. Fields stay null until picked, and the picks live only in this fragment
 * instance.
 */
package com.lorritra.mobilephone.syngenta.view.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.lorritra.library.application.MyDialog;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.view.activity.ProductListActivity;
import com.lorritra.mobilephone.syngenta.view.activity.SalerListActivity;

/**
 * Sales report filters: salesmen (SalerListActivity), products (ProductListActivity) and a date.
 * The host reads the picks from saler_id, proname and saler_date.
 */
public class SaleStatisticsFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request codes; onActivityResult also checks a separate result code for each.
     */
    private static final int SELECT_SALER = 1;
    private static final int SELECT_PRODUCT = 2;

    /**
     * Read directly by the host. proname holds the product key from the picker, while the label
     * shows proname_oraginal.
     */
    public String saler_id;
    public String proname;
    public String saler_date;

    private TextView tv_saler, tv_product, tv_date;

    public static SaleStatisticsFragment newInstance(String param1, String param2) {
        SaleStatisticsFragment fragment = new SaleStatisticsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sale_statistics, container, false);
        tv_saler = view.findViewById(R.id.tv_saler);
        tv_product = view.findViewById(R.id.tv_product);
        tv_date = view.findViewById(R.id.tv_date);
        tv_saler.setOnClickListener(this);
        tv_product.setOnClickListener(this);
        tv_date.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_saler:
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(new Intent(getActivity(), SalerListActivity.class), SELECT_SALER);
                break;
            case R.id.tv_product:
                startActivityForResult(new Intent(getActivity(), ProductListActivity.class), SELECT_PRODUCT);
                break;
            case R.id.tv_date:
                MyDialog.showDatePickerDialog(getActivity(), dateSetListener).show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SalerListActivity answers with result code 1, ProductListActivity with 2.
        if (requestCode == SELECT_SALER && resultCode == 1) {
            // Only a matching result code gets here; a back press returns a different code and
            // keeps the previous pick.
            saler_id = data.getStringExtra("id");
            tv_saler.setText(data.getStringExtra("name"));
        } else if (requestCode == SELECT_PRODUCT && resultCode == 2) {
            proname = data.getStringExtra("proname");
            tv_product.setText(data.getStringExtra("proname_oraginal"));
        }
    }

    /**
     * Kept in a field so the same listener serves every date dialog opened from this fragment.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    // monthOfYear is zero-based, hence the test against 9: index 2 gives "03" and
                    // index 9 gives "10"; day 5 of month index 4 ends in "-05-05".
                    saler_date = year + "-" + (monthOfYear < 9 ? "0" : "") + (monthOfYear + 1)
                            + "-" + (dayOfMonth < 10 ? "0" : "") + dayOfMonth;
                    tv_date.setText(saler_date);
                }
            };

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
