package com.zaltato.client.android.components;

import java.util.ArrayList;
import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

/**
 * List adapter built from sections. Item i of createMainSectionAdapter() is the header of
 * section i, and createSectionAdapter(i) gives the rows under it. The list shows each header
 * followed by its rows, so a row at position p in section s is row p - (s + 1) of the whole
 * data. Headers are not clickable. Both are created the first time they are needed, and again
 * after notifyDataSetChanged.
 */
public abstract class SectionAdapter extends BaseAdapter {

	private Adapter mMainAdapter;
	private List<Adapter> mSectionAdapters;
	/** List position of each section's header, plus one entry for the end of the list. */
	private int[] mHeaderPositions;
	private int mChildViewTypeCount = -1;

	public abstract Adapter createMainSectionAdapter();

	public abstract Adapter createSectionAdapter(int section);

	private void build() {
		if (mHeaderPositions != null) {
			return;
		}
		mMainAdapter = createMainSectionAdapter();
		int sections = mMainAdapter == null ? 0 : mMainAdapter.getCount();
		mSectionAdapters = new ArrayList<Adapter>(sections);
		mHeaderPositions = new int[sections + 1];
		int position = 0;
		for (int i = 0; i < sections; i++) {
			Adapter adapter = createSectionAdapter(i);
			mSectionAdapters.add(adapter);
			mHeaderPositions[i] = position;
			position += 1 + (adapter == null ? 0 : adapter.getCount());
		}
		mHeaderPositions[sections] = position;
	}

	@Override
	public void notifyDataSetChanged() {
		mHeaderPositions = null;
		super.notifyDataSetChanged();
	}

	int getSectionCount() {
		build();
		return mSectionAdapters.size();
	}

	/** The section the position belongs to, its header included. */
	public int getSectionIndexAtPosition(int position) {
		build();
		int section = 0;
		while (section + 1 < mSectionAdapters.size() && mHeaderPositions[section + 1] <= position) {
			section++;
		}
		return section;
	}

	int getSectionHeaderPosition(int section) {
		build();
		return mHeaderPositions[section];
	}

	boolean isSectionHeader(int position) {
		int section = getSectionIndexAtPosition(position);
		return section < mSectionAdapters.size() && mHeaderPositions[section] == position;
	}

	View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		build();
		return mMainAdapter.getView(section, convertView, parent);
	}

	@Override
	public int getCount() {
		build();
		return mHeaderPositions[mHeaderPositions.length - 1];
	}

	@Override
	public Object getItem(int position) {
		int section = getSectionIndexAtPosition(position);
		int row = position - mHeaderPositions[section] - 1;
		return row < 0 ? mMainAdapter.getItem(section) : mSectionAdapters.get(section).getItem(row);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionIndexAtPosition(position);
		int row = position - mHeaderPositions[section] - 1;
		if (row < 0) {
			return mMainAdapter.getView(section, convertView, parent);
		}
		return mSectionAdapters.get(section).getView(row, convertView, parent);
	}

	/** Type 0 is a header; rows take 1 + their own adapter's type. */
	@Override
	public int getItemViewType(int position) {
		int section = getSectionIndexAtPosition(position);
		int row = position - mHeaderPositions[section] - 1;
		if (row < 0) {
			return 0;
		}
		int type = mSectionAdapters.get(section).getItemViewType(row);
		return type < 0 ? type : 1 + type;
	}

	/**
	 * The list asks this once, when the adapter is set, so it is fixed from the sections
	 * present then.
	 */
	@Override
	public int getViewTypeCount() {
		if (mChildViewTypeCount < 0) {
			build();
			mChildViewTypeCount = 1;
			for (Adapter adapter : mSectionAdapters) {
				if (adapter != null) {
					mChildViewTypeCount = Math.max(mChildViewTypeCount, adapter.getViewTypeCount());
				}
			}
		}
		return 1 + mChildViewTypeCount;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isSectionHeader(position);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
}
