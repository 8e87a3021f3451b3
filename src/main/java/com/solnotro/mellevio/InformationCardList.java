/*
 * Stacks info cards vertically: render inflates new_card_layout once per AIICard in mInfoCardData
 * and appends it with a bottom margin. Each card's fields decide whether the layout keeps its
 * default header text, content text and action row, or replaces them. The data must be set with
 * setmInfoCardData before render, and render appends without removing cards already added.
 */
package com.solnotro.mellevio;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class InformationCardList extends LinearLayout {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Every element must be an AIICard, since render casts each one without a check.
     */
    private List<Object> mInfoCardData;
    private View mCardRootView;

    /**
     * Each constructor caches an inflater for its context; the three-argument one is marked for
     * Honeycomb.
     */
    public InformationCardList(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public InformationCardList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public InformationCardList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public List<Object> getmInfoCardData() {
        return mInfoCardData;
    }

    public void setmInfoCardData(List<Object> mInfoCardData) {
        this.mInfoCardData = mInfoCardData;
    }

    public void render() {
        DPXConverter dpx = new DPXConverter(mContext);

        for (Object card : mInfoCardData) {
            View mCardRootView = mInflater.inflate(R.layout.new_card_layout, null);
            ViewHolder holder = new ViewHolder();

            holder.cHeaderText = (TextView)mCardRootView.findViewById(R.id.card_headerText);
            holder.cHeaderIcon = (ImageView)mCardRootView.findViewById(R.id.card_headerIcon);
            holder.cContentText = (TextView)mCardRootView.findViewById(R.id.card_contentText);
            holder.cActionCmd = (TextView)mCardRootView.findViewById(R.id.card_actionCommand);
            holder.cardHeader = (RelativeLayout)mCardRootView.findViewById(R.id.card_headerContainer);
            holder.cardActContainer = (LinearLayout)mCardRootView.findViewById(R.id.card_actionContainer);
            holder.cardContentContainer = (RelativeLayout)mCardRootView.findViewById(R.id.card_contentContainer);

            AIICard cCard = (AIICard ) card;

            // An empty header text with a positive layout id replaces the whole header container
            // with that layout; any non-empty text is used instead of the layout.
            if (cCard.mHeaderText.isEmpty() && cCard.mHeaderTextLayout > 0) {
                holder.cardHeader.removeAllViews();
                View newHeader = LayoutInflater.from(mContext).inflate(cCard.mHeaderTextLayout, null);
                holder.cardHeader.addView(newHeader, 0);
            } else {
                holder.cHeaderText.setText(cCard.mHeaderText);
            }

            holder.cHeaderIcon.setImageResource(cCard.mHeaderIcon);

            // A supplied content view replaces the default text. Android's addView throws if that
            // view already has a parent, so one view can fill only one rendered card.
            if (cCard.mContentView != null) {
                holder.cardContentContainer.removeAllViews();
                holder.cardContentContainer.addView(cCard.mContentView);
            } else {
                holder.cContentText.setText(cCard.mContentText);
            }

            // The action row is dropped unless both a command text and a non-zero icon are set;
            // when kept, the icon sits left of the text.
            if (cCard.mActionCommand.isEmpty() || cCard.mActionIcon == 0) {
                holder.cardActContainer.removeAllViews();
            } else {
                holder.cActionCmd.setText(cCard.mActionCommand);
                holder.cActionCmd.setCompoundDrawablesWithIntrinsicBounds(cCard.mActionIcon, 0, 0, 0);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The bottom margin from getPixelFromDP(10) separates stacked cards.
            layoutParams.setMargins(0, 0, 0, dpx.getPixelFromDP(10));
            addView(mCardRootView, layoutParams);
        }
    }

    /**
     * Groups one card's views while render fills them; a new holder is made for each card.
     */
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
