/*
 * Pairs a title and icon resource with a fragment and an active flag. The two-argument constructor
 * supplies a SampleFragment, and toggleActive flips the flag and returns this for chaining.
 */
package com.solnotro.mellevio;

import android.support.v4.app.Fragment;

public class Item {
    String mTitle;
    int mIconRes;
    boolean isActive;
    Fragment mFragment;

    Item(String title, int iconRes) {
        mTitle = title;
        mIconRes = iconRes;
        // Just use a dummy content fragment instance
        mFragment = new SampleFragment();
    }

    Item(String title, int iconRes, Fragment fragment) {
        mTitle = title;
        mIconRes = iconRes;
        mFragment = fragment;
    }

    Item(String title, int iconRes, Fragment fragment, boolean isActive) {
        mTitle = title;
        mIconRes = iconRes;
        mFragment = fragment;
        this.isActive = isActive;
    }

    public Item toggleActive() {
        this.isActive = !this.isActive;
        return this;
    }
}
