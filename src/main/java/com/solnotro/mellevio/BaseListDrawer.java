/*
 * Builds a drawer-based activity that subclasses extend. onCreate attaches a MenuDrawer, fills it
 * with eight fixed menu entries that each hold a fragment, marks the restored active entry and
 * binds the entries through MenuAdapter. A click on an entry goes through setActiveMenu, which
 * flips the active flags, updates the adapter and the drawer indicator, and then hands the item to
 * the subclass through onMenuItemClicked. The drawer header also shows today's date and the
 * current location. The refresh button and drawerLocInit ask the shared LocationReporter for a
 * fix, while a rotating icon and the isGettingUpdate flag mark that a lookup is in progress.
 */
package com.solnotro.mellevio;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public abstract class BaseListDrawer extends FragmentActivity implements MenuAdapter.MenuListener {
	/**
	 * Bundle key under which onSaveInstanceState stores the selected index and onCreate reads it
	 * back.
	 */
	public static final String STATE_ACTIVE_POSITION = "com.solnotro.mellevio.activePosition";

	protected MenuDrawer mMenuDrawer;
	protected MenuAdapter mAdapter;
	protected ListView mList;
	protected LocationReporter myLocationReporter;
	protected TextView mDrawerCurrLocTv, mDrawerCurrDateTv;
	protected ImageView mRefPlaceTimeButton;
	private RotateAnimation rotateAnimation;
	/**
	 * Set by startLoadAnimation and cleared by stopLoadAnimation; while it is true, the refresh
	 * button ignores taps, so repeated taps don't start another locator task.
	 */
	private boolean isGettingUpdate = false;
	private String currDateStr, currLocStr;

	private List<Object> items;

	/**
	 * Index into items of the selected entry. It is 0 (HOME) unless restored from saved state, and
	 * it must stay within the eight entries because onCreate reads items at that index.
	 */
	private int mActivePosition = 0;

	@Override
	protected void onCreate(Bundle inState) {
		super.onCreate(inState);
		if (inState != null) {
			mActivePosition = inState.getInt(STATE_ACTIVE_POSITION);
		}

		/* Attach Drawer to the Activity */
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND,
				getDrawerPosition(), getDragMode());

		/* Set drop shadow size of 1 dp, converted to pixels */
		DPXConverter dpx = new DPXConverter(getApplicationContext());
		// At a display density of 2.0 this gives (int)(1 * 2.0 + 0.5) = 2 pixels.
		mMenuDrawer.setDropShadowSize(dpx.getPixelFromDP(1));

		/* start of initialization of navigation drawer items */

		items = new ArrayList<Object>();
		// The order of these adds fixes each entry's position, which is what mActivePosition and
		// the saved state refer to.
		items.add(new Item("HOME", R.drawable.ic_nav_home, new HomeFragment()));
		items.add(new Item("EVALUASI IBADAH", R.drawable.ic_nav_evalibadah,
				new EvaluasiIbadahFragment()));
		items.add(new Item("JADWAL SHALAT", R.drawable.ic_nav_jadwalshalat,
				new JadwalShalatFragment()));
		items.add(new Item("ARTIKEL ISLAMI", R.drawable.ic_nav_artikel,
				new ArtikelIslamiFragment()));
		items.add(new Item("EVALUASI DIRI", R.drawable.ic_nav_evaldiri,
				new EvaluasiDiriFragment()));
		items.add(new Item("MASJID TERDEKAT", R.drawable.ic_nav_masjid,
				new MasjidTerdekatFragment()));
		items.add(new Item("PENUNJUK ARAH KIBLAT", R.drawable.ic_nav_kiblat,
				new KiblatFragment()));
		items.add(new Item("DOA - DOA", R.drawable.ic_nav_doa,
				new DoaDoaFragment()));
		/* end of initialization of navigation drawer items */

		Item i = (Item) items.get(mActivePosition);
		// Marks the restored entry active before the adapter is built, so the first draw already
		// shows it.
		i.isActive = true;
		items.set(mActivePosition, i);

		/* Set the drawer view */
		mMenuDrawer.setMenuView(R.layout.drawer_layout);

		// The drawer's views exist only after setMenuView above, so these lookups must follow it.
		mRefPlaceTimeButton = (ImageView) findViewById(R.id.drawer_refresh_timeplace);
		
		mList = (ListView) findViewById(R.id.drawer_list);
		mAdapter = new MenuAdapter(this, items);
		mAdapter.setListener(this);
		mAdapter.setActivePosition(mActivePosition);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(mItemClickListener);

		//initializing my locationReporter variable
		if (myLocationReporter == null)
			myLocationReporter = LocationReporter.getInstance(this);

		// set Click Listener for Refresh Location Button
		mRefPlaceTimeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myLocationReporter.checkAvailableProvider()) {
					if (isGettingUpdate == false) {
						startLoadAnimation();
						myLocationReporter.execLocatorTask();
					}
				}
			}
		});

		// Inisialisasi Aninmasi Refresh
		rotateAnimation = new RotateAnimation(0f, 350f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// A 0 to 350 degree turn about the icon's centre, 700 ms per cycle at constant speed;
		// startLoadAnimation makes it repeat indefinitely.
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(700);

		// Initializing drawerCurrDate
		drawerDateInit();
	}

	/**
	 * Not called from onCreate, and it must run after it, since it relies on myLocationReporter
	 * and the refresh animation. It is also the only place that assigns mDrawerCurrLocTv, which
	 * updateDrawerLocTv, and therefore startLoadAnimation, writes to.
	 */
	protected void drawerLocInit() {
		mDrawerCurrLocTv = (TextView) findViewById(R.id.drawerCurrLoc);
		Location loc = myLocationReporter.getLastKnownLocation();

		startLoadAnimation();

		// With no last known fix, a stored location is read from the database. A fresh lookup
		// starts only if GPS or network is on and a provider is available; if the provider check
		// fails, the spinner is stopped.
		if (loc == null) {
			myLocationReporter.getLocationFromDB();
			if ((myLocationReporter.isGPSServiceActive())
					|| (myLocationReporter.isNetworkServiceActive())) {
				Log.i("DRAWERLOCINIT", "COBA AMBIL UPDATEAN LOKASI");
				if (myLocationReporter.checkAvailableProvider()) {
					myLocationReporter.execLocatorTask();
					startLoadAnimation();
				} else
					stopLoadAnimation();
			}
		} else {
			Log.i("LastKnown", "ADA");
			// A known fix is handed straight to the reporter instead of running the locator task.
			myLocationReporter.setCurrentLocation(loc, false);
		}
	}

	public void updateDrawerLocTv(String locationStr) {
		// Cached for getCurrLocStr; while loading it holds the "Getting location.." placeholder
		// set by startLoadAnimation.
		currLocStr = locationStr;
		mDrawerCurrLocTv.setText(locationStr);
	}

	private void drawerDateInit() {
		mDrawerCurrDateTv = (TextView) findViewById(R.id.drawerCurrDate);
		Calendar cal = Calendar.getInstance();
		IndonesianDateHelper idh = new IndonesianDateHelper(cal);

		// Computed once when the activity is created, so the shown date does not change while the
		// activity stays open.
		currDateStr = idh.getFullIndonesianDateStr();
		mDrawerCurrDateTv.setText(idh.getFullIndonesianDateStr());
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			setActiveMenu(position);
		}
	};

	/**
	 * Clears the active flag on the old entry and sets it on the new one. It then redraws and
	 * records the new index before the subclass callback, so onMenuItemClicked sees the updated
	 * selection.
	 */
	protected void setActiveMenu(int position) {
		// Deactivate last selected
		items.set(mActivePosition, ((Item) mAdapter.getItem(mActivePosition))
				.toggleActive());
		// Activate new selected
		items.set(position, ((Item) mAdapter.getItem(position))
				.toggleActive());
		mAdapter.notifyDataSetChanged();
		mActivePosition = position;

		mMenuDrawer.setActiveView(mMenuDrawer.getChildAt(position), position);
		mAdapter.setActivePosition(position);
		onMenuItemClicked(position, ((Item) mAdapter.getItem(position)));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate to reselect the same entry after recreation.
		outState.putInt(STATE_ACTIVE_POSITION, mActivePosition);
	}

	@Override
	public void onActiveViewChanged(View v) {
		// Callback from MenuAdapter that keeps the drawer's active indicator on the view for the
		// currently selected index.
		mMenuDrawer.setActiveView(v, mActivePosition);
	}

	protected abstract Position getDrawerPosition();

	protected abstract int getDragMode();

	/**
	 * Called last in setActiveMenu, after the flags, adapter and drawer indicator have been
	 * updated.
	 */
	protected abstract void onMenuItemClicked(int position, Item item);

	public LocationReporter getLocationReporter() {
		return myLocationReporter;
	}

	protected void startLoadAnimation() {
		isGettingUpdate = true;
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		// Also overwrites the location text and currLocStr with a placeholder until a result
		// arrives through updateDrawerLocTv.
		updateDrawerLocTv("Getting location..");
		mRefPlaceTimeButton.startAnimation(rotateAnimation);
	}

	protected void stopLoadAnimation() {
		isGettingUpdate = false;
		// Clears the busy flag so the refresh button works again, and sets the repeat count to
		// zero.
		rotateAnimation.setRepeatCount(0);
	}

	public String getCurrDateStr() {
		return currDateStr;
	}

	public String getCurrLocStr() {
		return currLocStr;
	}
}
