/*
 * Holds the data for one card: a header given either as text or as a layout resource, a header
 * icon, content given either as text or as a ready view, and an action command with its icon. Each
 * constructor picks one header form and one content form, sets the unused header field to 0 or "",
 * and leaves the unused content field null.
 */
package com.solnotro.mellevio;

import android.view.View;

public class AIICard {
	String mHeaderText;
	int mHeaderTextLayout;
	int mHeaderIcon;
	String mContentText;
	View mContentView;
	String mActionCommand;
	int mActionIcon;
	
	public AIICard(String headerText, int headerIcon, String contentText, String actionCommand, int ActionIcon) {
		mHeaderText = headerText; mHeaderIcon = headerIcon; mContentText = contentText; mActionCommand = actionCommand; mActionIcon = ActionIcon; mHeaderTextLayout = 0;
	}
	
	public AIICard(int headerTextLayout, int headerIcon, String contentText, String actionCommand, int ActionIcon) {
		mHeaderTextLayout = headerTextLayout; mHeaderIcon = headerIcon; mContentText = contentText; mActionCommand = actionCommand; mActionIcon = ActionIcon; mHeaderText = "";
	}

	public AIICard(String headerText, int headerIcon, View contentView, String actionCommand, int ActionIcon) {
		mHeaderText = headerText; mHeaderIcon = headerIcon; mContentView = contentView; mActionCommand = actionCommand; mActionIcon = ActionIcon; mHeaderTextLayout = 0;
	}
	
	public AIICard(int headerTextLayout, int headerIcon, View contentView, String actionCommand, int ActionIcon) {
		mHeaderTextLayout = headerTextLayout; mHeaderIcon = headerIcon; mContentView = contentView; mActionCommand = actionCommand; mActionIcon = ActionIcon; mHeaderText = "";
	}
}
