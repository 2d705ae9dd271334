/*
 * Callback for a click on a view inside an adapter-backed item.
 */
package com.lorritra.library.base.adapter;

import android.view.View;
import android.widget.Adapter;

public interface OnItemViewClickListener {
	void onItemViewClick(Adapter adapter,View view, View convertView,int position,long id);
}
