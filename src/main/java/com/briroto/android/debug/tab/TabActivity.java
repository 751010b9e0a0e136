/*
 * Hosts child activities as tabs inside one ActivityGroup. Callers add entries with addTab and
 * then call commit, which builds a RadioGroup bar of equal-width buttons whose ids are their list
 * indices. Checking a button starts that entry's intent through the LocalActivityManager and puts
 * the child window's decor view into the content layout. onCreate must run first, since it binds
 * the views that commit and showTab use. currentTab and userData are static, so they outlive this
 * activity instance; restoreTabState re-selects the remembered tab.
 */
package com.briroto.android.debug.tab;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.briroto.android.debug.R;

import java.util.ArrayList;

import unnamed.TabEntry;

public class TabActivity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener {
	public static final String		TAB_NAME		= "TAB_NAME";
	/**
	 * Static map from checked button id, which is the tab index, to one object per tab. It
	 * outlives the activity and is shared by every instance.
	 */
	public static final SparseArray userData = new SparseArray();
	/**
	 * Static index of the last shown tab; restoreTabState reads it to select that tab again.
	 */
	public static int currentTab = 0;

	public LocalActivityManager	activityManager;
	public LinearLayout			contentLayout;
	public LinearLayout.LayoutParams contentLayoutParams;
	public RadioGroup				tabBar;
	public final ArrayList			tabs			= new ArrayList();
	/**
	 * Turned off while check() is called from code, so onCheckedChanged does not run showTab a
	 * second time on top of the caller's own call.
	 */
	public boolean					selectionEnabled = true;

	public final void showTab(TabEntry te) {
    	// Clearing every child first keeps only one tab's activity alive, so each tab switch
    	// starts its activity anew; state that must survive a switch has to go through userData.
    	activityManager.removeAllActivities();
		
		contentLayout.removeAllViews();
		final View v = activityManager.startActivity(te.name, te.intent).getDecorView();
		contentLayout.addView(v, contentLayoutParams);
		v.requestFocus();
	}
	
	public void addTab(String name, Intent intent) {
		final TabEntry te = new TabEntry();
		te.name = name;
		te.intent = intent;
		// The child can read its tab name from this extra; the same name also serves as the
		// activity id in showTab.
		intent.putExtra(TAB_NAME, name);
		tabs.add(te);
	}

    public void commit() {
    	tabBar.removeAllViews();
		if (tabs.size() > 0) {
			// The display width is split evenly with integer division; for example, a 480 px
			// display and 3 tabs give 160 px per button, and any remainder is dropped.
			final int buttonWidth = getWindowManager().getDefaultDisplay().getWidth() / tabs.size();
			final RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(buttonWidth, RadioGroup.LayoutParams.FILL_PARENT);
			for (int i = 0; i < tabs.size(); ++i) {
				final TabEntry te = (TabEntry) tabs.get(i);
				final TabBarButton b = new TabBarButton(this, te.name, buttonWidth);
				// The id equals the index, so checkedId in onCheckedChanged maps straight into
				// tabs.
				b.setId(i);
				b.setGravity(Gravity.CENTER);
				tabBar.addView(b, i, params);
			}
		}
    }
    
    @Override
    public Activity getCurrentActivity() {
    	return activityManager.getCurrentActivity();
    }
    
    public Object getUserData() {
    	final int id = tabBar.getCheckedRadioButtonId();
    	return userData.get(id);
    }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Checking against both tabs and the bar's children ignores ids that have no entry, such
		// as tabs added after the last commit.
		if ((selectionEnabled) && (checkedId >= 0) && (checkedId < tabs.size()) && (checkedId < tabBar.getChildCount())) {
            currentTab = checkedId;
			showTab((TabEntry) tabs.get(checkedId));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab);
		activityManager = getLocalActivityManager();
		contentLayout = (LinearLayout) findViewById(R.id.contentViewLayout);
		tabBar = (RadioGroup) findViewById(R.id.bottomMenu);
	    contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		tabBar.setOnCheckedChangeListener(this);

		// Tabs are only re-added by later addTab calls, so commit must follow them.
		tabs.clear();
	}
	
	public void putUserData(Object data) {
    	final int id = tabBar.getCheckedRadioButtonId();
    	// The value is keyed by the currently checked button; if none is checked, the id is -1 and
    	// the value is stored under that key.
    	userData.append(id, data);
	}

    public void restoreTabState() {
        if ((currentTab >= 0) && (currentTab < tabs.size()) &&
            (currentTab < tabBar.getChildCount())) {
            selectionEnabled = false;
            tabBar.check(currentTab);
            // The checked id is read back after check(), so it equals currentTab here.
            showTab((TabEntry)tabs.get(tabBar.getCheckedRadioButtonId()));
            selectionEnabled = true;
        }
    }
	
	public void setCurrentTab(int index) {
		if ((index >= 0) && (index < tabs.size()) && (index < tabBar.getChildCount())) {
            currentTab = index;
			selectionEnabled = false;
			tabBar.check(index);
			showTab((TabEntry) tabs.get(index));
			selectionEnabled = true;
		}
	}
}
