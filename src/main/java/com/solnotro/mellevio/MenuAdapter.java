/*
 * Binds drawer entries, each an Item, to recycled row text views: title, left icon and, for an
 * entry whose isActive is set, bold text on the darker background. Apart from isActive, the row at
 * mActivePosition is passed to the MenuListener each time it is bound. The listener must therefore
 * be set and the position chosen before the list draws.
 */
package com.solnotro.mellevio;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the navigation drawer, one per Item. The active row is highlighted, and its view is
 * reported to the listener so the MenuDrawer can place its active indicator.
 */
public class MenuAdapter extends BaseAdapter {

	public interface MenuListener {
		void onActiveViewChanged(View v);
	}

	private Context mContext;
	private List<Object> mItems;
	private MenuListener mListener;
	/**
	 * -1 matches no row, so nothing is reported until setActivePosition is called; a new value
	 * takes effect from the next getView.
	 */
	private int mActivePosition = -1;

	public MenuAdapter(Context context, List<Object> items) {
		mContext = context;
		mItems = items;
	}

	public void setListener(MenuListener listener) {
		mListener = listener;
	}

	public void setActivePosition(int activePosition) {
		mActivePosition = activePosition;
	}

	public int getActivePosition() {
		return mActivePosition;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) convertView;
		if (v == null) {
			v = (TextView) LayoutInflater.from(mContext).inflate(R.layout.menu_row_item, parent, false);
		}

		Item item = (Item) getItem(position);
		v.setText(item.mTitle);
		// Icon on the left only; 0 leaves the other sides empty.
		v.setCompoundDrawablesWithIntrinsicBounds(item.mIconRes, 0, 0, 0);
		// The active entry is drawn bold on the darker green; the others on the drawer's own
		// background.
		v.setTypeface(null, item.isActive ? Typeface.BOLD : Typeface.NORMAL);
		// Typeface and background are both set on every bind because a recycled view still carries
		// the previous row's look.
		v.setBackgroundColor(mContext.getResources().getColor(
				item.isActive ? R.color.green_default_tone : R.color.md__transparent));

		// The row's position travels with the view under this tag, so whoever receives the view
		// can tell which entry it is.
		v.setTag(R.id.mdActiveViewPosition, position);
		if (position == mActivePosition && mListener != null) {
			mListener.onActiveViewChanged(v);
		}
		return v;
	}
}
