/*
 * Wraps a ListView in a focusable PopupWindow 160 dp wide and as tall as its items, shown below a
 * given anchor view. setItems and setItemsDrawable replace the lists the inner adapter reads and
 * refresh it, so they can change while the menu is showing. The adapter builds plain TextViews,
 * reuses recycled ones, and sets or clears each row's left icon from itemsDrawable.
 */
package com.seldetix.dictionary.tools.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/** The title bar's drop-down menu: a list of items, each with an optional icon. */
public class PopMenu {

	private Context context;
	private ArrayList<String> items = new ArrayList<String>();
	private ArrayList<Integer> itemsDrawable;
	private ListView listView;
	/**
	 * Built before the constructor body runs; it reads whatever list items holds at each refresh.
	 */
	private PopMenuAdapter adapter = new PopMenuAdapter();
	private PopupWindow popupWindow;

	public PopMenu(Context context) {
		this.context = context;
		// Converts dp to pixels: at density 2.0 the 160 dp width becomes 320 pixels, and the 12 dp
		// row padding becomes 24.
		float density = context.getResources().getDisplayMetrics().density;
		listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(listView, (int) (160 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable with a background: a touch outside or Back closes it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setItems(ArrayList<String> items) {
		// The list is kept by reference, not copied; later changes to it show at the next refresh.
		this.items = items;
		adapter.notifyDataSetChanged();
	}

	/** Icons' resource ids in the items' order; null for none. */
	public void setItemsDrawable(ArrayList<Integer> itemsDrawable) {
		// When not null, it must be at least as long as items, since each row looks up its own
		// position in it.
		this.itemsDrawable = itemsDrawable;
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void showAsDropDown(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	private class PopMenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) convertView;
			if (tv == null) {
				int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
				tv = new TextView(context);
				tv.setPadding(pad, pad, pad, pad);
				tv.setCompoundDrawablePadding(pad);
				tv.setTextColor(Color.DKGRAY);
				tv.setTextSize(16);
			}
			tv.setText(items.get(position));
			// An id of 0 removes any icon left from a recycled row, so rows without icons show
			// none.
			tv.setCompoundDrawablesWithIntrinsicBounds(
					itemsDrawable != null ? itemsDrawable.get(position) : 0, 0, 0, 0);
			return tv;
		}
	}
}
