/*
 * Feeds an ExpandableListView from two structures indexed alike: group titles by list position,
 * and child title lists found in the map under the same zero-based group position. The section and
 * chapter indexes it holds are 1-based and are shifted down by one each time a row is built. A
 * change made through the setters therefore shows only in rows built afterwards, for example after
 * notifyDataSetChanged makes the list redraw.
 */
package com.apps.hindi.india.history.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.apps.hindi.india.history.R;

import java.util.HashMap;
import java.util.List;

/**
 * Drawer list of MenuData: section titles as groups, chapter titles as children keyed by the
 * zero-based section. Section and chapter indexes are 1-based, as in the reader, and mark the
 * chapter being read.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    private final List<String> menuTitles;
    private final HashMap<Integer, List<String>> submenuTitles;
    private int sectionIndex;
    private int chapterIndex;

    public ExpandableListAdapter(Context context, List<String> menuTitles, HashMap<Integer, List<String>> submenuTitles,
                                 int sectionIndex, int chapterIndex) {
        this.inflater = LayoutInflater.from(context);
        this.menuTitles = menuTitles;
        this.submenuTitles = submenuTitles;
        this.sectionIndex = sectionIndex;
        this.chapterIndex = chapterIndex;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    @Override
    public int getGroupCount() {
        return menuTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group position below getGroupCount needs a map entry; for a missing key the map
        // returns null and this size call throws.
        return submenuTitles.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return menuTitles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return submenuTitles.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(android.R.id.text1);
        title.setText(menuTitles.get(groupPosition));
        // Only the group of the section being read gets the primary colour: with sectionIndex 3,
        // group 2 is coloured and every other group is dark grey. The colour is set on every call
        // because a recycled view keeps its last one.
        title.setTextColor(groupPosition == sectionIndex - 1 ? convertView.getResources().getColor(R.color.primary) : Color.DKGRAY);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // A child is marked only when both its group and its position match the 1-based indexes:
        // with section 3 and chapter 2 that is group 2, child 1, while child 1 of group 0 stays
        // unmarked.
        boolean marked = groupPosition == sectionIndex - 1 && childPosition == chapterIndex - 1;
        TextView title = (TextView) convertView.findViewById(android.R.id.text1);
        title.setText(submenuTitles.get(groupPosition).get(childPosition));
        // Text colour, background and selected state are all reset on every call, since a recycled
        // convertView can still carry the marked look of another row.
        title.setTextColor(Color.DKGRAY);
        convertView.setBackgroundResource(marked ? R.color.drawer_marked : android.R.color.transparent);
        convertView.setSelected(marked);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
