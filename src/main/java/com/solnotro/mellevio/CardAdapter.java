/*
 * Binds a list of AIICard objects to rows inflated from card_layout. getView reuses recycled rows
 * through a ViewHolder tag and swaps slots per card: a custom header layout or the header text, a
 * custom content view or the content text, and the action label or nothing. A recycled row may
 * still carry another card's swapped-in views, so each branch puts the default child back before
 * setting text.
 */
package com.solnotro.mellevio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class CardAdapter extends BaseAdapter {

	/**
	 * Elements are cast to AIICard in getView, so every entry must be one.
	 */
	private List<Object> mCards;
	private Context mContext;

	public CardAdapter(Context mContext, List<Object> mCards) {
		this.mContext = mContext;
		this.mCards = mCards;
	}

	@Override
	public int getCount() {
		return mCards.size();
	}

	@Override
	public Object getItem(int position) {
		return mCards.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;

		// Only new rows are inflated and searched; recycled rows get their child views from the
		// holder tag.
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);

			// inflate the layout and save into view
			v = inflater.inflate(R.layout.card_layout, null);

			holder = new ViewHolder();

			// save sub views into holder for persistence
			holder.cHeaderText = (TextView) v.findViewById(R.id.card_headerText);
			holder.cHeaderIcon = (ImageView) v.findViewById(R.id.card_headerIcon);
			holder.cContentText = (TextView) v.findViewById(R.id.card_contentText);
			holder.cActionCmd = (TextView) v.findViewById(R.id.card_actionCommand);
			holder.cardHeader = (RelativeLayout) v.findViewById(R.id.card_headerContainer);
			holder.cardActContainer = (LinearLayout) v.findViewById(R.id.card_actionContainer);
			holder.cardContentContainer = (RelativeLayout) v.findViewById(R.id.card_contentContainer);

			// set holder as tag
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// dereference object to retrieve card object
		AIICard cCard = (AIICard) getItem(position);

		// if header text empty and header layout specified
		// treat as header content
		if (cCard.mHeaderText.isEmpty() && cCard.mHeaderTextLayout > 0) {
			holder.cardHeader.removeViewAt(0);
			View newHeader = LayoutInflater.from(mContext).inflate(cCard.mHeaderTextLayout, null);
			holder.cardHeader.addView(newHeader, 0);
		} else {
			// A row recycled from a custom header gets its text view back.
			if (holder.cHeaderText.getParent() == null) {
				holder.cardHeader.removeViewAt(0);
				holder.cardHeader.addView(holder.cHeaderText, 0);
			}
			holder.cHeaderText.setText(cCard.mHeaderText);
		}

		holder.cHeaderIcon.setImageResource(cCard.mHeaderIcon);

		// content customized view check
		if (cCard.mContentView != null) {
			holder.cardContentContainer.removeAllViews();
			// The same view may still stand in another row.
			if (cCard.mContentView.getParent() != null)
				((ViewGroup) cCard.mContentView.getParent()).removeView(cCard.mContentView);
			// A view can have only one parent, and addView throws if it still has one, hence the
			// detach above.
			holder.cardContentContainer.addView(cCard.mContentView);
		} else {
			// Restores the text view after a custom content view took over the container.
			if (holder.cContentText.getParent() == null) {
				holder.cardContentContainer.removeAllViews();
				holder.cardContentContainer.addView(holder.cContentText);
			}
			holder.cContentText.setText(cCard.mContentText);
		}

		// action check
		if (cCard.mActionCommand.isEmpty() || cCard.mActionIcon == 0) {
			holder.cardActContainer.removeAllViews();
		} else {
			if (holder.cActionCmd.getParent() == null)
				holder.cardActContainer.addView(holder.cActionCmd);
			holder.cActionCmd.setText(cCard.mActionCommand);
			// Draws the icon to the left of the text at its own size.
			holder.cActionCmd.setCompoundDrawablesWithIntrinsicBounds(cCard.mActionIcon, 0, 0, 0);
		}

		return v;
	}

	private static class ViewHolder {
		TextView cHeaderText;
		ImageView cHeaderIcon;
		TextView cContentText;
		TextView cActionCmd;
		RelativeLayout cardHeader;
		LinearLayout cardActContainer;
		RelativeLayout cardContentContainer;
	}
}
