/*
 * Provides a drawer whose content is a plain white ListView of seven fixed section names. The host
 * activity must implement NavigationDrawerCallbacks, since onAttach casts it, and must call setUp
 * once its layout is in place; setUp binds an ActionBarDrawerToggle to the DrawerLayout and the
 * support action bar. A tap closes the drawer and then reports the tapped position. Opening or
 * closing invalidates the options menu, so the activity rebuilds it around isDrawerOpen.
 */
package com.seldetix.dictionary.navigation_drawer;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.seldetix.dictionary.R;

/**
 * The navigation drawer: a list of the app's sections. A tap closes the drawer and passes the
 * position to the activity; the action bar's home button opens and closes it.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Implemented by the activity holding this fragment.
	 */
	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	private NavigationDrawerCallbacks mCallbacks;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException when the activity doesn't implement the callbacks, failing at
		// attach rather than at the first tap.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the home button reach onOptionsItemSelected below.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setBackgroundColor(Color.WHITE);
		// Positions as MainActivity.onNavigationDrawerItemSelected expects them.
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				new String[] { getString(R.string.app_name), "笔记查寻", "例句", "扫描文字", "应用反馈", "应用下载", "系统设置" }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Closed first, so the drawer is already shutting while the activity handles the
				// selection.
				closeDrawer();
				mCallbacks.onNavigationDrawerItemSelected(position);
			}
		});
		return listView;
	}

	/**
	 * Binds the drawer to the activity's action bar.
	 *
	 * @param fragmentId   the id of this fragment in the activity's layout
	 * @param drawerLayout the DrawerLayout holding it
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// Looked up in the activity, so setUp must run after the activity's content view is set;
		// this is the view that isDrawerOpen and closeDrawer pass to the DrawerLayout.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		// Cast to AppCompatActivity, so the host must be one and must have a support action bar.
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
				R.string.drawer_open, R.string.drawer_close) {
			// The activity builds its menu according to isDrawerOpen().
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getActivity().supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				getActivity().supportInvalidateOptionsMenu();
			}
		};
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		// Sets the home indicator to match the drawer's current open or closed state.
		mDrawerToggle.syncState();
	}

	public boolean isDrawerOpen() {
		// False before setUp, while mDrawerLayout is still null.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void closeDrawer() {
		mDrawerLayout.closeDrawer(mFragmentContainerView);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes a tap on the home button and opens or closes the drawer; other items
		// get the default handling.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}
}
