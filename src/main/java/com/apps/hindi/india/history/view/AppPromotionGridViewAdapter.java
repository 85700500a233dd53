/*
 * Feeds a grid with one promoted app per cell, drawn from four parallel JSON arrays that are all
 * read at the same position. The cell count comes from the titles array alone, so the rating,
 * download and image arrays must be at least as long. The constructor sets up the global
 * ImageLoader singleton and display options, with disk caching and the launcher icon shown for a
 * failed or empty image address. getView fills a new or recycled cell with the title, download
 * count and rating icon, then hands the picture to ImageLoader to load.
 */
package com.apps.hindi.india.history.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.hindi.india.history.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONException;

public class AppPromotionGridViewAdapter extends BaseAdapter {
	private final JSONArray appTitles;
	private final JSONArray appImageURL;
	private final JSONArray appRating;
	private final JSONArray appDownloads;
	private final LayoutInflater inflater;
	private final DisplayImageOptions displayImageOptions;
	
	public AppPromotionGridViewAdapter(Activity activity, JSONArray appNamesJsonArray, JSONArray appImageURLJsonArray,
			JSONArray appRating, JSONArray appDownloads) {
		
		ImageLoaderConfiguration imageLoaderConfiguration;
		
		this.appTitles = appNamesJsonArray;
		this.appImageURL = appImageURLJsonArray;
		this.appRating = appRating;
		this.appDownloads = appDownloads;
		this.inflater = activity.getLayoutInflater();
		
		imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(activity).build();
		
		ImageLoader.getInstance().init(imageLoaderConfiguration);
		
		this.displayImageOptions = new DisplayImageOptions.Builder()
		.showImageOnFail(R.mipmap.ic_launcher)
		.showImageForEmptyUri(R.mipmap.ic_launcher)
		.cacheOnDisk(true)
		.build();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView appImage, imgAppRating;
		TextView txtAppTitle, txtDownloadCount;
		
		try{
			// A recycled cell is reused as is; a new one is inflated without a parent.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.layout_grid_view_app_promotion_adapter, null);
			}
			
			appImage = (ImageView) convertView.findViewById(R.id.img_grid_image);
			imgAppRating = (ImageView) convertView.findViewById(R.id.img_grid_promo_rating);
			txtAppTitle = (TextView) convertView.findViewById(R.id.txt_grid_title);
			txtDownloadCount= (TextView) convertView.findViewById(R.id.txt_grid_download_count);
			
			// If an index is out of range, the JSONException is caught and any fields already set
			// stay in place, so a reused cell can keep the previous app's values.
			txtAppTitle.setText(this.appTitles.get(position).toString());
			txtDownloadCount.setText(this.appDownloads.get(position).toString());
			
			// Ratings up to 3 get the 3-star icon and exactly 4 the 4-star icon; other values such
			// as 3.5 or 5 show no icon, also in a reused row.
			if (Float.valueOf(this.appRating.get(position).toString()) <= 3){
				imgAppRating.setImageResource(R.drawable.rate_us_icon_3);
			}
			else if (Float.valueOf(this.appRating.get(position).toString()) == 4){
				imgAppRating.setImageResource(R.drawable.rate_us_icon_4);
			}
			else {
				imgAppRating.setImageDrawable(null);
			}
			
			// An empty address string shows the launcher icon instead of an image.
			ImageLoader.getInstance().displayImage(this.appImageURL.getString(position), appImage, this.displayImageOptions);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public int getCount() {
		// Only the titles array sets the count; the other arrays are not checked against it.
		return this.appTitles.length();
	}

	@Override
	public Object getItem(int position) {
		Object item;
		try {
			item = this.appTitles.get(position);
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			// On failure the item becomes the Integer 0 instead of a title.
			item = 0;
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the arrays change.
		return position;
	}

}
