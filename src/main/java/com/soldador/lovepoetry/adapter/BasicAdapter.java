/*
 * Generic list adapter that keeps the caller's list by reference, changes it in place and calls
 * notifyDataSetChanged after each change. A null list makes every add and remove do nothing and
 * getCount return 0. Subclasses either override the standard getView or fill in the three-argument
 * hook, which gets only non-null items.
 */
package com.soldador.lovepoetry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class BasicAdapter<T> extends BaseAdapter {

	/**
	 * The caller's list itself, not a copy, so changes made here and by the caller show up on both
	 * sides.
	 */
	protected List<T> mListItems;

	protected Context mContext;

	public BasicAdapter(Context context, List<T> listItems) {
		mContext = context;

		mListItems = listItems;
	}

	public void addItems( List<T> listItems) {
		if (listItems != null && mListItems != null) {
			mListItems.addAll(listItems);
			notifyDataSetChanged();
		}
	}
	public void addItems(List<T> listItems , int position) {
		if (listItems != null && mListItems != null) {
			// A negative position is read as 0, so the items go to the front; a position past the
			// end is passed through to List.addAll unchanged.
			mListItems.addAll(position>-1?position:0,listItems);
			notifyDataSetChanged();
		}
	}
	public void addItem(T itemData) {
		if (itemData != null && mListItems != null) {
			mListItems.add(itemData);
			notifyDataSetChanged();
		}
	}
	public void addHeadItem(T itemData) {
		addItem(itemData , 0);
	}
	public void addItem(T itemData , int position) {
		if (itemData != null && mListItems != null) {
			mListItems.add(position>-1?position:0,itemData);
			notifyDataSetChanged();
		}
	}
	public void addFootItem(T itemData) {
		 // Needs at least two items and inserts before the last one, keeping the last item at the
		 // bottom: [a,b,c] plus x gives [a,b,x,c].
		 if (itemData != null && mListItems != null && mListItems.size() >1) {
		 	  mListItems.add(mListItems.size()-1 ,itemData);
			notifyDataSetChanged();
		}
	}
	public void removeAll() {
		if (mListItems != null) {

			// Removing the list's own contents from itself leaves it empty.
			mListItems.removeAll(mListItems);
			notifyDataSetChanged();
		}
	}

	public void removeItem(int position) {
		if (mListItems != null) {
			// Only positions at or past the end are ignored here.
			if (mListItems.size() > position) {
				mListItems.remove(position);
				notifyDataSetChanged();
			}
		}
	}
	public void removeItems( List<T> listItems) {
		if (mListItems != null) {
			if (listItems != null) {
				mListItems.removeAll(listItems);
				notifyDataSetChanged();
			}
		}
	}

	public void removeFirstItem() {
		removeItem(0);
	}

	// 删除
	public void remove(T itemData) {
		if (mListItems != null && mListItems.size() > 0) {
			mListItems.remove(itemData);
			notifyDataSetChanged();
		}
	}

	public List<T> getItems() {
		return mListItems;
	}

	@Override
	public T getItem(int position) {
		// A position past the end returns null; with 3 items, position 3 gives null.
		if (mListItems != null && mListItems.size() >= position + 1) {
			return mListItems.get(position);
		}
		return null;
	}

	public T getFirstItem() {
		return getItem(0);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when items are added or removed.
		return position;
	}

	@Override
	public int getCount() {
		return mListItems == null ? 0 : mListItems.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T itemObj = mListItems.get(position);
		// Null items produce a null view; other items go to the three-argument hook, which by
		// default returns convertView unchanged.
		return itemObj == null ? null : getView(position, convertView, itemObj);
	}

	public View getView(int position, View convertView, T itemObj) {
		return convertView;
	}

}
