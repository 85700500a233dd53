/*
 * Adapts a list of search hits to two-line cells. Each call reuses the recycled cell if one is
 * given and fills its two standard text views from the hit at that position; count, item and id
 * all come straight from the list index.
 */
package com.apps.hindi.india.history.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.apps.hindi.india.history.data.SearchFragment;

import java.util.List;

/**
 * Search hits for the launch grid: each cell shows the section title over the chapter title.
 */
public class SearchResultGridViewAdapter extends BaseAdapter {
	private final List<SearchFragment> searchResults;
	private final LayoutInflater inflater;

	public SearchResultGridViewAdapter(Activity activity, List<SearchFragment> searchResults) {
		this.searchResults = searchResults;
		this.inflater = activity.getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// Both text views are set on every call, so a recycled cell never shows the titles of an
		// earlier hit.
		SearchFragment searchFragment = this.searchResults.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(searchFragment.sectionTitle);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(searchFragment.chapterTitle);
		return convertView;
	}

	@Override
	public int getCount() {
		return this.searchResults.size();
	}

	@Override
	public Object getItem(int position) {
		return this.searchResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
