/*
 * An Android bound service that starts the watch side of the app. In onCreate it initializes the
 * Scup SDK, creates the shared FitApp and registers one notification handler with the Briroto
 * core, the network manager and the message center. onDestroy removes those listeners and destroys
 * all dialogs. A start command with a non-null intent posts a message to a static handler, which
 * shows the splash screen if the app exists.
 */
package com.briroto.android.briroto.partners.fit;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.briroto.android.briroto.G;
import com.samsung.android.sdk.cup.Scup;

public class FitService extends Service
{
	/**
	 * Static so that the static handler can reach it. It stays null if Scup fails to initialize,
	 * and it is set back to null in onDestroy.
	 */
	private static FitApp _fitApp;
    private FitNotificationHandler _fitNotificationHandler;

	private static final int SHOW_MAIN_DIALOG = 100;
	private static final Handler _fitHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == SHOW_MAIN_DIALOG) {
				// The null check covers messages that arrive after Scup failed to initialize or
				// after the service was destroyed.
				if (_fitApp != null) {
					_fitApp.showSplash();
				}
			}
			super.handleMessage(msg);
		}
	};

	public static String getBrand()
	{
		// Brand that tickets sent from the watch are tagged with
        return "fit";
	}

	private final IBinder _binder = new FitBinder();

	@Override
	public IBinder onBind(Intent intent)
	{
		return _binder;
	}

	/**
	 * Used to access service
	 */
	public class FitBinder extends Binder
	{
        public FitService getService()
		{
			return FitService.this;
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		Scup scupSingleton = new Scup();
		try {
			// If initialization fails, the method returns before the app and listeners are
			// created.
			scupSingleton.initialize(this);
		} catch (Exception e) {
			// Scup is not available on this device
			return;
		} catch (UnsatisfiedLinkError e) {
			// The Scup native library could not be loaded
			return;
		}

		// An existing app instance is reused and not replaced.
		if(_fitApp == null) {
            _fitApp = new FitApp(G.get().getApplicationContext());
        }

		_fitNotificationHandler = new FitNotificationHandler(_fitApp, G.get().getApplicationContext());

		// The same handler is registered with three sources, and onDestroy removes it from the
		// same three in the reverse order.
		G.get().getBriroto().addListener(_fitNotificationHandler);
		G.get().getBriroto().getNetworkManager().addListener(_fitNotificationHandler);
		G.get().getBriroto().getMessageCenter().addListener(_fitNotificationHandler);
	}

	@Override
	public void onDestroy()
	{
		G.get().getBriroto().getMessageCenter().removeListener(_fitNotificationHandler);
		G.get().getBriroto().getNetworkManager().removeListener(_fitNotificationHandler);
		G.get().getBriroto().removeListener(_fitNotificationHandler);
		if(_fitApp != null) {
			_fitApp.destroyAllDialogs();
			_fitApp = null;
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent gets the default start mode from the superclass and does not show
		// anything; any other intent shows the splash screen and asks not to be restarted.
		if (intent == null)
			return super.onStartCommand(intent, flags, startId);
		else {
			_fitHandler.sendEmptyMessage(SHOW_MAIN_DIALOG);
			return START_NOT_STICKY;
		}
	}
}
