/*
 * Map screen built on ActivityMapBase that wires the user-bar handle to gestures, keeps the user
 * bar from staying expanded in landscape, and builds and dispatches the options menu. Which menu
 * is inflated depends on whether a real active group exists. A debug entry is added or removed on
 * each menu preparation according to the dev/debug mode flag. Menu actions start other activities,
 * push dialogs or fragments through the shared window manager, or call group and exit operations
 * on the global G object.
 */
package com.briroto.android.briroto;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.ActionBar;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.briroto.android.api.GEventListener;

public class ActivityMap extends ActivityMapBase  implements
	ActionBar.OnNavigationListener,
    GEventListener,
    Runnable
{
	/**
	 * Whether the current configuration is landscape. It stays false until the first onResume and
	 * is refreshed on each configuration change.
	 */
	private boolean _landscape;
	
    public ActivityMap()
    {
    	_landscape = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map);
        // Built once and captured by the touch listener below, so one detector sees every event on
        // the handle and can recognise multi-event gestures.
        final GestureDetector detector = new GestureDetector(this, new ActivityMapBase.UserBarHandleGestureDetector(this));
        findViewById(R.id.imageViewBar).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Masking drops the pointer-index bits, so multi-pointer variants of down and up
				// still match the plain constants.
				int action = event.getAction()&MotionEvent.ACTION_MASK;
				if (action == MotionEvent.ACTION_DOWN)
				{
					// Both side images show the pressed state together, so the bar and its ends
					// look like one control.
					_imageViewLeft.setPressed(true);
					_imageViewRight.setPressed(true);
				}
				else if (!view.isPressed() || MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action)
				{
					// Reached on release, on cancel, or once the handle view no longer reports
					// itself pressed, for example after the finger slides off.
					_imageViewLeft.setPressed(false);
					_imageViewRight.setPressed(false);
				}
				// Every event, including down, is forwarded so the detector gets complete
				// sequences; its return value decides whether the touch is consumed.
				return detector.onTouchEvent(event);
			}

		});
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
        Configuration conf = getResources().getConfiguration();
        _landscape = (Configuration.ORIENTATION_LANDSCAPE == conf.orientation);
        // Runs on every return to the screen, so an expanded bar is passed to
        // expandOrCollapseUserBar(false) whenever the device is already in landscape.
        if (_userBarExpanded && _landscape)
        {
        	expandOrCollapseUserBar(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration conf)
    {
    	super.onConfigurationChanged(conf);
    	
        _landscape = (Configuration.ORIENTATION_LANDSCAPE == conf.orientation);
        // Same landscape rule as in onResume, applied when rotation is delivered here instead of
        // recreating the activity.
        if (_userBarExpanded && _landscape)
        {
        	expandOrCollapseUserBar(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        // A missing group and the manager's null group are treated alike, which is the same check
        // the leave action repeats before acting.
        if (null == _activeGroup || G.get().getGroupsManager().isNullGroup(_activeGroup))
        {
            inflater.inflate(R.menu.map, menu);
        }
        else
        {
            inflater.inflate(R.menu.map_actions, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Checking for an existing item keeps repeated preparations from adding duplicates; the
        // item goes into the overflow at order 50.
        MenuItem item = menu.findItem(R.id.menu_view_debug);
        if (G.get().isDevOrDebugMode())
        {
            if (null == item)
            {
                MenuItemCompat.setShowAsAction(menu.add(0, R.id.menu_view_debug, 50, R.string.activity_debug_title), MenuItemCompat.SHOW_AS_ACTION_NEVER);
            }
        }
        else
        {
            if (null != item)
            {
                menu.removeItem(R.id.menu_view_debug);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every handled id reports true; unknown ids take the superclass's answer instead.
        boolean result = true;

        switch (item.getItemId())
        {
            case R.id.menu_settings: {
                startActivity(new Intent(this, ActivitySettings.class));
                break;
            }

            case R.id.menu_view_debug: {
                // The mode is checked again at selection time, so the fragment is only pushed
                // while dev/debug mode is still on.
                if (G.get().isDevOrDebugMode()) {
                    // The debug screen is a fragment now (as DialogAddTag opens it).
                    G.get().getWindowManager().getCurrentActivity().pushFragment(FragmentDebug.newInstance());
                }
                break;
            }

            case R.id.menu_view_briroto: {
                G.get().getWindowManager().pushDialog(DialogViewBriroto.newInstance());
                break;
            }

            case R.id.menu_send_request: {
                startActivity(new Intent(this, ActivityRequest.class));
                break;
            }

            case R.id.menu_view_viewers: {
                G.get().getWindowManager().pushDialog(DialogViewers.newInstance());
                break;
            }

            case R.id.menu_get_new_group: {
                // Both configurator entries build a TicketBuilder that differs only in _type:
                // CreateGroup here, New in the next case.
                TicketBuilder builder = new TicketBuilder();
                builder._type = TicketBuilder.Type.CreateGroup;
                ActivityConfigurator.start(this, builder);
                break;
            }

            case R.id.menu_get_full_briroto: {
                TicketBuilder builder = new TicketBuilder();
                builder._type = TicketBuilder.Type.New;
                ActivityConfigurator.start(this, builder);
                break;
            }

            case R.id.menu_share_to_group: {
                shareToGroup();
                break;
            }

            case R.id.menu_leave_group: {
                // Guards against leaving when there is no real group, even if this item is somehow
                // present in the plain menu.
                if (null != _activeGroup && !G.get().getGroupsManager().isNullGroup(_activeGroup))
                {
                    DialogLeaveGroup.leave(_activeGroup);
                }
                break;
            }

            case R.id.menu_exit: {
                G.get().niceExit(true);
                break;
            }

            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }

        return result;
    }
}
