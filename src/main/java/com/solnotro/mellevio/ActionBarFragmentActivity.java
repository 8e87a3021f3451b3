/*
 * Empty abstract FragmentActivity base that adds no members of its own.
 */
package com.solnotro.mellevio;

import android.support.v4.app.FragmentActivity;

public abstract class ActionBarFragmentActivity extends FragmentActivity {
}
