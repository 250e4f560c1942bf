/*
 * Backs a grid with bitmaps kept in memory and appended through addPhoto. Positions index the list
 * directly and also serve as item ids. Each bind reuses the cell's ImageView from the row tag and
 * resizes it to a third of the screen width.
 */
package com.prisanex.aiwan.mine.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisanex.aiwan.mine.activity.EnterActivity;
import com.weibo.android.R;

import java.util.ArrayList;

public class ManagerGridViewAdapter extends BaseAdapter {
	private ArrayList<Bitmap> images = new ArrayList<Bitmap>();
	private Context context;
	public ManagerGridViewAdapter(Context context) {
		this.context=context;
	}

	/**
	 * Adding does not notify the view; the new photo appears only after the caller calls
	 * notifyDataSetChanged.
	 */
	public void addPhoto(Bitmap bm) {
		images.add(bm);
	}



	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater= LayoutInflater.from(context);
		View rowView;
		ImageView imageView;
		if (convertView == null) {
			rowView = layoutInflater.inflate(R.layout.gridview, null);
	        imageView = (ImageView) rowView.findViewById(R.id.imageview);
			rowView.setTag(imageView);
		} else {
			rowView=convertView;
			
			imageView = (ImageView) rowView.getTag();
		}
		imageView.setImageBitmap(images.get(position));
		// Width is a third of the screen less 8, with height 240; a 720-pixel-wide screen gives
		// 232 by 240. It is set again on every bind, including recycled cells.
		imageView.setLayoutParams(new LinearLayout.LayoutParams(EnterActivity.SCREEN_WIDTH/3-8 ,240));
		// CENTER_CROP fills the cell while keeping the aspect ratio, trimming whatever overflows.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return  rowView;
	}

}
