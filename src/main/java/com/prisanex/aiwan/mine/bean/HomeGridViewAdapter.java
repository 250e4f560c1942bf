/*
 * Binds a list of image URLs to grid cells. Each cell is an inflated layout whose ImageView is
 * kept as the row's tag. On each bind, SyncImageLoader either returns a cached drawable, which is
 * shown at once, or returns null. In that case a loading placeholder is shown, and the loader's
 * callback later finds the cell by its URL tag inside the grid and sets the downloaded image.
 */
package com.prisanex.aiwan.mine.bean;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.prisanex.aiwan.mine.activity.EnterActivity;
import com.weibo.android.R;

import java.util.List;

public class HomeGridViewAdapter extends ArrayAdapter<String> {

	private SyncImageLoader syncImageLoader;
	private GridView gridView;
	private String cachePath;

	public HomeGridViewAdapter(Activity activity, List<String> imageUrls,
			GridView gridView, String cachePath) {
		super(activity, 0, imageUrls);
		this.gridView = gridView;
		this.cachePath = cachePath;
		syncImageLoader = new SyncImageLoader(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) getContext();
		// Inflate the views from XML
		View rowView;
		ImageView imageView;
		if (convertView == null) {
			rowView = activity.getLayoutInflater().inflate(
					R.layout.gridview, null);

			imageView = (ImageView) rowView.findViewById(R.id.imageview);
			rowView.setTag(imageView);
			// Cell width is a third of the screen width less 5 pixels, with a fixed height of 240;
			// a 1080-pixel-wide screen gives 355 by 240.
			rowView.setLayoutParams(new AbsListView.LayoutParams(
					EnterActivity.SCREEN_WIDTH / 3 - 5, 240));
		} else {
			rowView=convertView;
			imageView = (ImageView) rowView.getTag();
		}

		// Load the image and set it on the ImageView
		String imageUrl = getItem(position);
		// Tagging the ImageView with its current URL lets the callback find it with
		// findViewWithTag. A recycled cell retagged with another URL no longer matches the old
		// one, so a late download does not land on it.
		imageView.setTag(imageUrl);
		Drawable cachedImage = syncImageLoader.loadDrawable(imageUrl,cachePath,
				new SyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) gridView
								.findViewWithTag(imageUrl);
						// Null when no cell in the grid still carries this URL, for example after
						// it was recycled for another position.
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		if (cachedImage == null) {
			imageView
					.setImageResource(R.drawable.loading);
		} else {
			imageView.setImageDrawable(cachedImage);
		}

		return rowView;
	}
}
