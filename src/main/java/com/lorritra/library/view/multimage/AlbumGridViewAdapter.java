/*
 * Grid adapter over a caller's list of album images that toggles an item's selection on each tap.
 * Selection lives in the items' own isSelected flags, so the caller's list shows it directly. The
 * selected count is recomputed from those flags on every tap, and the optional listener gets the
 * position and the new state after the change.
 */
package com.lorritra.library.view.multimage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritra.library.R;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.view.multimage.util.ImageItem;

import java.util.ArrayList;

/**
 * 相册图片网格，点一下选中或取消
 */
public class AlbumGridViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ImageItem> items;
	private LayoutInflater inflater;
	// 小于等于0表示不限
	private int maxCount = 0;
	private OnItemClickListener onItemClickListener;

	public AlbumGridViewAdapter(Context ctx, ArrayList<ImageItem> items) {
		this.context = ctx;
		this.items = items;
		inflater = LayoutInflater.from(ctx);
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private int getSelectedCount() {
		int count = 0;
		// Scans the whole list, so the count stays right even when the caller changes flags
		// directly.
		for (ImageItem item : items) {
			if (item.isSelected) {
				count++;
			}
		}
		return count;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lorritra_album_grid_item, parent, false);
		}
		ImageView ivImage = convertView.findViewById(R.id.ivAlbumImage);
		TextView tvCheck = convertView.findViewById(R.id.tvAlbumCheck);
		ImageItem item = items.get(position);
		ivImage.setImageBitmap(item.getBitmap());
		showChecked(tvCheck, item.isSelected);
		// Set on every bind because a recycled view may now show a different position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageItem item = items.get(position);
				// Only a new selection is limited; deselecting always works. With maxCount 3 and
				// three items chosen, tapping a fourth shows the toast and changes nothing.
				if (!item.isSelected && maxCount > 0 && getSelectedCount() >= maxCount) {
					MyDialog.showToast(context, String.format("最多只能选择%d张图片", maxCount));
					return;
				}
				item.isSelected = !item.isSelected;
				// v is the cell itself, so its own check view is updated without a full refresh.
				showChecked((TextView) v.findViewById(R.id.tvAlbumCheck), item.isSelected);
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(position, item.isSelected);
				}
			}
		});
		return convertView;
	}

	private void showChecked(TextView tvCheck, boolean checked) {
		tvCheck.setText(checked ? "✓" : "");
		tvCheck.setBackgroundResource(checked ? R.drawable.lorritra_album_checked
				: R.drawable.lorritra_album_unchecked);
	}

	public interface OnItemClickListener {
		void onItemClick(int position, boolean isChecked);
	}
}
