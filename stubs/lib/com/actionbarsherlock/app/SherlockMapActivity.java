// Stand-in for com.actionbarsherlock.app.SherlockMapActivity (ActionBarSherlock's maps plug-in,
// not served): a MapActivity with ABS's action bar and menus, bridged through the ABS jar's
// ActionBarSherlock delegate the same way the jar's SherlockActivity is.
package com.actionbarsherlock.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.ActionBarSherlock.OnCreatePanelMenuListener;
import com.actionbarsherlock.ActionBarSherlock.OnMenuItemSelectedListener;
import com.actionbarsherlock.ActionBarSherlock.OnPreparePanelListener;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.maps.MapActivity;

/**
 * Unlike ActionBarSherlock's own activities, this stub does not pass key events,
 * openOptionsMenu/closeOptionsMenu or saved and restored instance state on to the delegate. The
 * menu key, those calls and the action bar's state across recreation therefore get only the
 * platform's handling.
 */
public abstract class SherlockMapActivity extends MapActivity implements OnCreatePanelMenuListener,
		OnPreparePanelListener, OnMenuItemSelectedListener {

	private ActionBarSherlock sherlock;

	protected final ActionBarSherlock getSherlock() {
		if (sherlock == null) {
			sherlock = ActionBarSherlock.wrap(this, ActionBarSherlock.FLAG_DELEGATE);
		}
		return sherlock;
	}

	public ActionBar getSupportActionBar() {
		return getSherlock().getActionBar();
	}

	public MenuInflater getSupportMenuInflater() {
		return getSherlock().getMenuInflater();
	}

	// Lifecycle passed on to the delegate.

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getSherlock().dispatchConfigurationChanged(newConfig);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		getSherlock().dispatchPostCreate(savedInstanceState);
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		getSherlock().dispatchPostResume();
	}

	@Override
	protected void onPause() {
		getSherlock().dispatchPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		getSherlock().dispatchStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		getSherlock().dispatchDestroy();
		super.onDestroy();
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		getSherlock().dispatchTitleChanged(title, color);
		super.onTitleChanged(title, color);
	}

	// Native menus passed on to the delegate, which calls back the ABS forms below.

	@Override
	public final boolean onCreateOptionsMenu(android.view.Menu menu) {
		return getSherlock().dispatchCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onPrepareOptionsMenu(android.view.Menu menu) {
		return getSherlock().dispatchPrepareOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(android.view.MenuItem item) {
		return getSherlock().dispatchOptionsItemSelected(item);
	}

	@Override
	public final boolean onMenuOpened(int featureId, android.view.Menu menu) {
		if (getSherlock().dispatchMenuOpened(featureId, menu)) {
			return true;
		}
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public void onPanelClosed(int featureId, android.view.Menu menu) {
		getSherlock().dispatchPanelClosed(featureId, menu);
		super.onPanelClosed(featureId, menu);
	}

	@Override
	public void invalidateOptionsMenu() {
		getSherlock().dispatchInvalidateOptionsMenu();
	}

	public void supportInvalidateOptionsMenu() {
		invalidateOptionsMenu();
	}

	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		if (featureId == Window.FEATURE_OPTIONS_PANEL) {
			return onCreateOptionsMenu(menu);
		}
		return false;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		if (featureId == Window.FEATURE_OPTIONS_PANEL) {
			return onPrepareOptionsMenu(menu);
		}
		return false;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (featureId == Window.FEATURE_OPTIONS_PANEL) {
			return onOptionsItemSelected(item);
		}
		return false;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	// Content view through the delegate, so that the action bar is set up.

	@Override
	public void setContentView(int layoutResId) {
		getSherlock().setContentView(layoutResId);
	}

	@Override
	public void setContentView(View view) {
		getSherlock().setContentView(view);
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		getSherlock().setContentView(view, params);
	}

	@Override
	public void addContentView(View view, LayoutParams params) {
		getSherlock().addContentView(view, params);
	}

	@Override
	public <T extends View> T findViewById(int id) {
		getSherlock().ensureActionBar();
		return super.findViewById(id);
	}
}
