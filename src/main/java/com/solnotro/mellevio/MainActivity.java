/*
 * Hosts the drawer UI. It shows the first menu item's fragment, sizes the drawer, and publishes
 * itself as a static instance that LocationReporter calls to update the drawer location text and
 * stop the load animation. Menu clicks swap the content fragment; Back returns to item 0 before
 * finishing. onDestroy lets myLocationReporter save its location before the instance is cleared.
 */
package com.solnotro.mellevio;

import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class MainActivity extends BaseListDrawer {
	private static MainActivity INSTANCE = null;
	private LinearLayout actionItemContainer;
	private ImageButton ab_drawer_btn;
	private FragmentTransaction ft;
	
	/**
	 * Returns null before onCreate assigns INSTANCE and after onDestroy clears it.
	 */
	public static MainActivity getInstance(){
		return INSTANCE;
	}
	
    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        setContentView(R.layout.activity_main);
        
        // Above Gingerbread, lifts all thread-policy checks, so network and disk work is allowed
        // on the main thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
        	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        	StrictMode.setThreadPolicy(policy);
        }
        
        actionItemContainer = (LinearLayout) findViewById(R.id.actionItemContainer);
        ab_drawer_btn = (ImageButton) findViewById(R.id.ab_drawer_btn);
    	// Only on a fresh start; a restored state keeps its existing fragment.
    	if (inState == null) {        	
            FragmentManager fm = getSupportFragmentManager();
            ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.replace(R.id.content_frame, ((Item) mAdapter.getItem(0)).mFragment);
            ft.commit();        	
        }
    	mMenuDrawer.setMenuSize(getMenuSize());
    	INSTANCE = this;
    	drawerLocInit();
    }
    
    /**
     * Drawer width is the screen width minus 64 dp. For example, 720 px at density 2 gives 720 -
     * 128 = 592 px.
     */
    private int getMenuSize()
    {
    	Display display = getWindowManager().getDefaultDisplay(); 
        int display_width = display.getWidth();
        
        int padding_dp = 64;
        float f_padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_dp, getResources().getDisplayMetrics()); 
        
        return display_width - (int) f_padding;
    }
    
    public void toggleDrawer(View v){
    	mMenuDrawer.toggleMenu();
    }
    
    @Override
    protected void onMenuItemClicked(int position, Item item) {
    			FragmentManager fm = getSupportFragmentManager();
    			ft = fm.beginTransaction();
    			ft.replace(R.id.content_frame, item.mFragment);
    			ft.commit();
        	
            mMenuDrawer.closeMenu();
    }

    @Override
    protected int getDragMode() {
        return MenuDrawer.MENU_DRAG_WINDOW;
    }

    @Override
    protected Position getDrawerPosition() {
        return Position.LEFT;
    }
    
    public LinearLayout getActionItemContainer(){
    	return actionItemContainer;
    }
    
    @Override
    protected void onDestroy(){
    	// Runs before INSTANCE is cleared because onDestroyLocationReporter calls
    	// getInstance().getCurrLocStr().
    	myLocationReporter.onDestroyLocationReporter();
    	INSTANCE = null;
    	super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back from any other menu item returns to item 0; only item 0 finishes the activity.
        if(mAdapter.getActivePosition() != 0)
        	setActiveMenu(0);
        else finish();

    }	
}
