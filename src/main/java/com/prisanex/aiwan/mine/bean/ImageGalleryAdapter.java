/*
 * Binds image URLs to Gallery items. Each item inflates the grid cell layout, keeps its ImageView
 * as the row tag, and tags that ImageView with its URL. SyncImageLoader returns a cached drawable
 * at once, or returns null and calls back later. The callback looks the view up by URL in the
 * gallery, so an image lands only on an item still showing that URL.
 */
package com.prisanex.aiwan.mine.bean;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.weibo.android.R;

import java.util.List;

public class ImageGalleryAdapter extends ArrayAdapter<String> {

	private SyncImageLoader syncImageLoader;
	private Gallery gallery;
	private String cachePath;

	public ImageGalleryAdapter(Activity activity, List<String> imageUrls,
			Gallery gallery, String cachePath) {
		super(activity, 0, imageUrls);
		this.gallery = gallery;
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
			 rowView = activity.getLayoutInflater().inflate(R.layout.gridview,
					null);
	        imageView = (ImageView) rowView.findViewById(R.id.imageview);
			// This fail image is replaced further down on every bind, either by the cached
			// drawable or by the loading image.
			imageView.setImageResource(R.drawable.image_load_image_fail_smiley);
			rowView.setTag(imageView);
		} else {
			rowView=convertView;
			
			// A recycled row still carries its ImageView as the tag, so no lookup by id is needed.
			imageView = (ImageView) rowView.getTag();
		}
		// Load the image and set it on the ImageView
		String imageUrl = getItem(position);
		imageView.setTag(imageUrl);
		Drawable cachedImage = syncImageLoader.loadDrawable(imageUrl,cachePath, new SyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) gallery
								.findViewWithTag(imageUrl);
						// Null once the item was rebound to another URL or left the gallery before
						// the download finished.
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		if (cachedImage == null) {
			imageView
					.setImageResource(R.drawable.image_view_image_loading);
		} else {
			imageView.setImageDrawable(cachedImage);
		}
		return rowView;
	}
}
