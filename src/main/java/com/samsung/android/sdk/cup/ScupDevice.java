package com.samsung.android.sdk.cup;

import android.content.Context;

/**
 * Connection to the center display. It wraps a connector and forwards the connector's connection
 * callbacks to the listener.
 */
public class ScupDevice {

	private static final String logTag = ScupDevice.class.getSimpleName();

	private final CommandWriter connector;
	private final Context context;
	private final ConnectionListener listener;

	private final CommandWriter.ConnectionCallbacks connectionCallbacks = new CommandWriter.ConnectionCallbacks()
	{
		@Override
		public int onConnect() {
			if(listener != null)
				listener.onConnect();
			return 0;
		}

		@Override
		public int onDisconnect() {
			if(listener != null)
				listener.onDisconnect();
			return 0;
		}

		@Override
		public int onReady() {
			if(listener != null)
				listener.onReady();
			return 0;
		}
	};

	/**
	 * Construct the ScupDevice.<br>
	 * Center display connection callback will call the {@link ConnectionListener#onReady()}<br> 
	 * If center display is connected It is called immediately.
	 * 
	 * @param context Application context to bind service
	 * @param listener connection callback.
	 * @throws IllegalStateException if Scup is not initialized. 
	 * @throws IllegalArgumentException if context or listener is null.
	 */
	public ScupDevice(Context context, ConnectionListener listener) {
		// These checks run before any connector is fetched.
		if(Scup.isInitialized() == false)
			throw new IllegalStateException("Scup is not initialized");

		if(context == null)
			throw new IllegalArgumentException("context can not be null");

		if(listener == null)
			throw new IllegalArgumentException("listener can not be null");

		this.context = context;

		connector = ScupConnectorFactory.getConnector(context);
		// The callbacks read listener, which is assigned only below this line. Their null checks
		// cover a callback arriving before that assignment.
		connector.setConnectionCallbacks(connectionCallbacks);

		this.listener = listener;
		// When already bound, onReady runs synchronously, before the constructor returns.
		if(connector.isBound())
		{
			listener.onReady();
		}
		else
		{
			connector.bind("");
		}
	}

	/**
	 * @return Maximum resource size to create dialog in center display.
	 * @exception IllegalStateException if Center Display is not connected.
	 */
	public int getDialogResourceLimitSize() {
		if(!connector.isBound())
			throw new IllegalStateException("not binded");

		try
		{
			// A missing or non-numeric property makes parseInt throw NumberFormatException, which
			// turns into a return value of 0.
			String size = ((ScupServiceConnection)connector).getProperty("DIALOGSIZELIMIT");

			return Integer.parseInt(size);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * @return Version code of center display, or 0 if it can not be parsed.
	 * @exception IllegalStateException if Center Display is not connected.
	 */
	public int getVersionCode() {
		if(!connector.isBound())
			throw new IllegalStateException("not binded");

		try
		{
			String size = ((ScupServiceConnection)connector).getProperty("VERSIONCODE");

			return Integer.parseInt(size);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * @return Version name of center display
	 * @exception IllegalStateException if Center Display is not connected.
	 */
	public String getVersionName() {
		if(!connector.isBound())
			throw new IllegalStateException("not binded");

		try
		{
			// Builds a string like "1.2.3". A null property is appended as the text "null".
			StringBuilder sb = new StringBuilder();
			sb.append(((ScupServiceConnection)connector).getProperty("MAJORVERSION"));
			sb.append(".");
			sb.append(((ScupServiceConnection)connector).getProperty("MINORVERSION"));
			sb.append(".");
			sb.append(((ScupServiceConnection)connector).getProperty("PATCHVERSION"));

			return sb.toString();
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * @return true is application is registered to center display.
	 */
	public boolean isRegistered() {
		// When the connector is not bound, false is returned without asking the service.
		if(connector.isBound())
			return ((ScupServiceConnection)connector).isRegistered();

		return false;
	}

	/**
	 * Register application to center display.
	 * @return result of the registration, false if the service is not bound.
	 */
	public boolean register() {
		if(connector.isBound())
			return ((ScupServiceConnection)connector).setRegistered(true);

		return false;
	}

	/**
	 * Unregister application from center display.
	 * @return result of the unregistration, false if the service is not bound.
	 */
	public boolean unregister() {
		if(connector.isBound())
			return ((ScupServiceConnection)connector).setRegistered(false);

		return false;
	}

	public interface ConnectionListener {
		/**
		 * Call when center display is ready to control.<br>
		 * Will be called immediately if already ready.
		 */
		void onReady();
		
		/**
		 * Call when the service connection is lost.
		 */
		void onDisconnect();
		
		/**
		 * Call when the service connection is established.
		 */
		void onConnect();
	}

}
