/*
 * Gives every screen a shared custom title bar. The window's own title is turned off, and on each
 * start the bar shows the activity title, a back button that finishes the activity and a "more"
 * button. Subclasses fill popMenu_itemList, popMenu_itemListDrawable and popMenu_listener in
 * onPrepareMenuList. A non-empty list builds the PopMenu and shows the button, and the menu key
 * opens the same menu.
 */
package com.seldetix.dictionary.tools.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.seldetix.dictionary.R;
import com.seldetix.dictionary.tools.View.PopMenu;

import java.util.ArrayList;

public abstract class BaseActivity extends Activity {

	protected ArrayList<String> popMenu_itemList = null;
	protected ArrayList<Integer> popMenu_itemListDrawable = null;
	protected AdapterView.OnItemClickListener popMenu_listener = null;
	
	protected PopMenu popMenu = null;
	protected ImageButton btn_title_more = null;
	private boolean showMore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs right after super.onCreate, before a subclass can call setContentView, since
		// Android rejects window features requested once content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	protected void onStart() {
		super.onStart();
		// Done here rather than in onCreate so the subclass layout holding the title, back and
		// more views is already set.
		initTitleBar();
	}

	protected void initTitleBar() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(this.getTitle());
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_title_back);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initPopMenu();
		btn_title_more = (ImageButton) findViewById(R.id.btn_title_more);
		// initPopMenu has just set showMore, so the button is hidden whenever the list came back
		// null or empty.
		if(!showMore){
			btn_title_more.setVisibility(View.GONE);
		}
		else{
			btn_title_more.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					popMenu.showAsDropDown(v);
				}
			});
		}
	}
	
	protected void initPopMenu(){
		popMenu_itemList = new ArrayList<String>();
		onPrepareMenuList();
		if(popMenu_itemList == null || popMenu_itemList.size() == 0){
			showMore = false;
			return;
		}
		//popmenu
		showMore = true;
        popMenu = new PopMenu(this); 
        popMenu.setItems(popMenu_itemList);
        popMenu.setItemsDrawable(popMenu_itemListDrawable);
        popMenu.setOnItemClickListener(popMenu_listener);
	}
	
	protected abstract void onPrepareMenuList();
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU && showMore) { // 表示按下的是menu键
			popMenu.showAsDropDown(btn_title_more);

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	
}
