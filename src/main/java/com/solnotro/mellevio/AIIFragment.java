/*
 * Base for screens that share the host activity's action-item bar. Before a subclass builds its
 * view, onCreateView clears that bar and calls setupActionItem, so the subclass can add its own
 * buttons, such as AIIActionItem instances. Subclasses call super.onCreateView first and then
 * inflate their own layout.
 */
package com.solnotro.mellevio;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public abstract class AIIFragment extends Fragment {
	
	protected LinearLayout mActionBarContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initActionBar();
		setupActionItem();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	public abstract View getInfoCardContent(Context context);
	
	public abstract void setupActionItem();
	
	private void initActionBar() {
		// The cast requires the hosting activity to be a MainActivity.
		mActionBarContainer = ((MainActivity) getActivity()).getActionItemContainer();
		mActionBarContainer.removeAllViews();
	}
	
	/**
	 * An image button with a transparent background that sizes itself to its icon.
	 */
	protected class AIIActionItem extends ImageButton {
		public AIIActionItem(Context context, int iconRes) {
			super(context);
			setImageResource(iconRes);
			setBackgroundColor(getResources().getColor(R.color.md__transparent));
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			setLayoutParams(lp);
		}
	}
}
