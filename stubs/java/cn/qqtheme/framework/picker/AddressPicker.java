/*
 * Stand-in for the address picker (outside code no registry serves), written from its one caller,
 * RegisterStorActivity: a dialog of three lists (province, city, county) with 取消 / 确定 buttons.
 * Picking a province refills the cities, picking a city refills the counties; 确定 calls back the
 * picked province, city and county (county null when hidden or when the city has none).
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a new dialog on each show() and pins it, full width, to the bottom of the screen: a
 * button bar above three equal-width list columns 240 dp high, where a hidden column is set to
 * GONE. The three selection indices are the only state the lists share. A province click zeros the
 * city and county indices, and a city click zeros the county index. Every click ends in refresh(),
 * which resets an out-of-range city index to 0, refills all three name lists and highlights the
 * selected row in each. 确定 always closes the dialog, but calls back only when a city exists and a
 * listener is set.
 */
public class AddressPicker {

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }

    private static final int SELECTED_BACKGROUND = 0xFFFDE3CC;

    private final Activity activity;
    private final ArrayList<Province> provinces;
    private boolean canceledOnTouchOutside = true;
    private int cancelTextSize = 16;
    private int submitTextSize = 16;
    private int textSize = 16;
    private int textColor = Color.BLACK;
    private float dividerRatio = 1.0F;
    private boolean hideProvince;
    private boolean hideCounty;
    private int provinceIndex;
    private int cityIndex;
    private int countyIndex;
    private OnAddressPickListener onAddressPickListener;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        this.activity = activity;
        this.provinces = provinces;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setCancelTextSize(int cancelTextSize) {
        this.cancelTextSize = cancelTextSize;
    }

    public void setSubmitTextSize(int submitTextSize) {
        this.submitTextSize = submitTextSize;
    }

    /**
     * Takes a colour resource, as the caller passes one (R.color.…).
     */
    public void setTextColor(int colorRes) {
        this.textColor = activity.getResources().getColor(colorRes);
    }

    /**
     * Share of the list width the line under each list takes (0 to 1).
     */
    public void setDividerRatio(float dividerRatio) {
        this.dividerRatio = dividerRatio;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setHideProvince(boolean hideProvince) {
        this.hideProvince = hideProvince;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    public void setSelectedIndex(int provinceIndex, int cityIndex) {
        this.provinceIndex = provinceIndex;
        this.cityIndex = cityIndex;
        this.countyIndex = 0;
    }

    public void setOnAddressPickListener(OnAddressPickListener onAddressPickListener) {
        this.onAddressPickListener = onAddressPickListener;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button btnCancel = new Button(activity);
        btnCancel.setText("取消");
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, cancelTextSize);
        TextView tvTitle = new TextView(activity);
        tvTitle.setText("选择地区");
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextColor(textColor);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        Button btnSubmit = new Button(activity);
        btnSubmit.setText("确定");
        btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP, submitTextSize);
        bar.addView(btnCancel);
        bar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(btnSubmit);
        root.addView(bar);

        LinearLayout lists = new LinearLayout(activity);
        final NameAdapter provinceAdapter = new NameAdapter();
        final NameAdapter cityAdapter = new NameAdapter();
        final NameAdapter countyAdapter = new NameAdapter();
        ListView lvProvince = addList(lists, provinceAdapter, !hideProvince);
        ListView lvCity = addList(lists, cityAdapter, true);
        ListView lvCounty = addList(lists, countyAdapter, !hideCounty);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240,
                activity.getResources().getDisplayMetrics());
        root.addView(lists, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        if (provinceIndex < 0 || provinceIndex >= provinces.size()) {
            provinceIndex = 0;
        }
        refresh(provinceAdapter, cityAdapter, countyAdapter);

        lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                provinceIndex = position;
                cityIndex = 0;
                countyIndex = 0;
                refresh(provinceAdapter, cityAdapter, countyAdapter);
            }
        });
        lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cityIndex = position;
                countyIndex = 0;
                refresh(provinceAdapter, cityAdapter, countyAdapter);
            }
        });
        lvCounty.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                countyIndex = position;
                refresh(provinceAdapter, cityAdapter, countyAdapter);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Province province = provinces.isEmpty() ? null : provinces.get(provinceIndex);
                City city = province == null || province.getCities().isEmpty() ? null
                        : province.getCities().get(cityIndex);
                County county = hideCounty || city == null || city.getCounties().isEmpty() ? null
                        : city.getCounties().get(countyIndex);
                if (city != null && onAddressPickListener != null) {
                    onAddressPickListener.onAddressPicked(province, city, county);
                }
            }
        });

        dialog.setContentView(root);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private ListView addList(LinearLayout parent, NameAdapter adapter, boolean visible) {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        column.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        View line = new View(activity);
        line.setBackgroundColor(Color.LTGRAY);
        column.addView(line, new LinearLayout.LayoutParams(0, 2));
        ((LinearLayout.LayoutParams) line.getLayoutParams()).width =
                (int) (activity.getResources().getDisplayMetrics().widthPixels / 3 * dividerRatio);
        column.setVisibility(visible ? View.VISIBLE : View.GONE);
        parent.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return listView;
    }

    private void refresh(NameAdapter provinceAdapter, NameAdapter cityAdapter, NameAdapter countyAdapter) {
        List<String> provinceNames = new ArrayList<String>();
        List<String> cityNames = new ArrayList<String>();
        List<String> countyNames = new ArrayList<String>();
        for (Province province : provinces) {
            provinceNames.add(province.getAreaName());
        }
        if (!provinces.isEmpty()) {
            List<City> cities = provinces.get(provinceIndex).getCities();
            if (cityIndex < 0 || cityIndex >= cities.size()) {
                cityIndex = 0;
            }
            for (City city : cities) {
                cityNames.add(city.getAreaName());
            }
            if (!cities.isEmpty()) {
                for (County county : cities.get(cityIndex).getCounties()) {
                    countyNames.add(county.getAreaName());
                }
            }
        }
        provinceAdapter.setNames(provinceNames, provinceIndex);
        cityAdapter.setNames(cityNames, cityIndex);
        countyAdapter.setNames(countyNames, countyIndex);
    }

    private class NameAdapter extends BaseAdapter {
        private List<String> names = new ArrayList<String>();
        private int selected;

        void setNames(List<String> names, int selected) {
            this.names = names;
            this.selected = selected;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = convertView == null ? new TextView(activity) : (TextView) convertView;
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    activity.getResources().getDisplayMetrics());
            tv.setPadding(padding, padding, padding, padding);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tv.setTextColor(textColor);
            tv.setText(names.get(position));
            tv.setBackgroundColor(position == selected ? SELECTED_BACKGROUND : Color.WHITE);
            return tv;
        }
    }
}
