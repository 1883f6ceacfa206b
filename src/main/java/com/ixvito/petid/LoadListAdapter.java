/*
 * Adapts an array of LoadListData to grid cells. The count and items come straight from the array,
 * the item id is the position, and each cell shows the entry's image bitmap and name.
 */
package com.ixvito.petid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Grid cells of the pet list: each pet's photo and name.
 */
public class LoadListAdapter extends BaseAdapter {

	private LoadListData[] mData;
	private LayoutInflater mInflater;

	public LoadListAdapter(Context context, LoadListData[] data) {
		mData = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData.length;
	}

	@Override
	public Object getItem(int position) {
		return mData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View root = convertView;
		// A passed-in cell is reused, and list_save is inflated only when none is given. Both
		// widgets are set on every call, so a reused cell never keeps an earlier pet.
		if (root == null) {
			root = mInflater.inflate(R.layout.list_save, parent, false);
		}
		((ImageView) root.findViewById(R.id.imagePhoto)).setImageBitmap(mData[position].image);
		((TextView) root.findViewById(R.id.textViewName)).setText(mData[position].name);
		return root;
	}
}
