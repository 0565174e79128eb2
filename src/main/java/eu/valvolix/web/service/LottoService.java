/*
 * Runs as a started and bound service that owns the gateway, network, runtime-storage and
 * permanent-storage helpers. Clients bind through LottoServiceBinder to get the instance and call
 * its getters directly. Each start command resets the start time, restarts a ten-second timer and
 * opens and prunes the log database. It also asks GCM for a registration ID on a background thread
 * when none is stored. The timer's one-hour check clears user data and logs in again.
 */
package eu.valvolix.web.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import eu.valvolix.web.baseactivity.BaseActivity;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.dataobjects.BrandInfoDO;
import eu.valvolix.web.dataobjects.FacebookInfo;
import eu.valvolix.web.dataobjects.LogEvent;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class LottoService extends Service 
{
	// Package access: GatewayAPI restarts the count on each successful login.
	long mStartSeconds;
	
	/**
	 * Created only in onStartCommand. Until then writeLogEvent fails, and its catch block just
	 * logs the exception.
	 */
	public DatabaseTools databaseTools;
	
	private static LottoService mLottoService;
	
	/**
	 * Empty until onStartCommand loads a stored ID or registration returns one.
	 */
	String mPushNotificationDeviceRegistrationId = "";
	private GoogleCloudMessaging gcm;
	
	public static boolean shouldDownloadUpdate = false;
	
	private final IBinder mBinder = new LottoServiceBinder();
	
	/**
	 * Hands bound clients the service object itself, so they call its methods in the same process.
	 */
	public class LottoServiceBinder extends Binder 
	{
		public LottoService getService()
		{
			return LottoService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}
	
	private GatewayAPI mGatewayAPI;
	private NetworkComm mNetworkComm;
	private RuntimeStorage mRuntimeStorage;
	private PermanentStorage mPermanentStorage;

	/**
	 * The helpers are built here, so getGatewayAPI and the storage getters work even for a client
	 * that only binds and never triggers onStartCommand.
	 */
	public LottoService() 
	{
		mGatewayAPI = new GatewayAPI(this);
		mNetworkComm = new NetworkComm(this);
		mRuntimeStorage = new RuntimeStorage();
		mPermanentStorage = new PermanentStorage(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		if(Settings.useLogger)
			Log.w("Lotto:", "Lotto Service Has Started!");
		
		// Start time in whole seconds, reset on every start command.
		mStartSeconds = System.currentTimeMillis() / 1000;
		// The previous timer is cancelled first, so repeated start commands leave only one timer
		// running.
		startCheckRunningTimeTimer();
		
		databaseTools = new DatabaseTools();
		databaseTools.createDB(getApplicationContext());
		// Prunes log rows older than fourteen days on every start.
		databaseTools.deleteOldEntriesFromDB();
		
		mLottoService = this;
		
		if (checkPlayServices())
		{
            gcm = GoogleCloudMessaging.getInstance(this);
            
            mPushNotificationDeviceRegistrationId = getPermanentStorage().getRegistrationId();
            
            if(Settings.useLogger)
            	Log.w("Lotto:", "RegistrationId: " + mPushNotificationDeviceRegistrationId);
			
			// Registers only when the stored ID is null or empty, or equals
			// "SERVICE_NOT_AVAILABLE" in any case.
			if(mPushNotificationDeviceRegistrationId == null || mPushNotificationDeviceRegistrationId.isEmpty() || mPushNotificationDeviceRegistrationId.equalsIgnoreCase("SERVICE_NOT_AVAILABLE"))
				startRegisterInBackground();
        }
        else
        {
            if(Settings.useLogger)
            	Log.w("Lotto:", "No valid Google Play Services APK found.");
        }
		
		// With START_STICKY the system recreates a killed service and calls onStartCommand again,
		// which repeats this setup.
		return START_STICKY;
	}
	
	public long getStartSeconds()
	{
		return mStartSeconds;
	}
	
	@Override
	public void onDestroy()
	{
		// Cancelling the timer stops checkRunningTime from firing after the service is gone.
		if(mCheckRunningTimeTimer != null)
		{
			mCheckRunningTimeTimer.cancel();
			mCheckRunningTimeTimer = null;
		}
		super.onDestroy();
	}
	
	/**
	 * More than an hour after the start or the last login, if someone is logged in, drops user
	 * data and the cached payment methods. It then logs in again with stored credentials or via
	 * Facebook. Any exception, including a null base activity, is only logged.
	 */
	private void checkRunningTime()
	{
		try
		{
			long currentTimeSec = (System.currentTimeMillis() / 1000);
			
			// Example: started or logged in at 1000 s, this fires from 4601 s on. The re-login
			// below restarts the one-hour count when it succeeds.
			if(currentTimeSec - mStartSeconds > 60 * 60)
			{
				if(Settings.useLogger)
	        		Log.w("Lotto:", "LottoService ---> Should Exit the App after one hour runtime");
				
				// When nobody is logged in nothing changes, including mStartSeconds, so the check
				// keeps passing and returns here every ten seconds.
				if(BaseActivity.getBaseActivity().checkForLoginState() != null)
				{
					BaseActivity.getBaseActivity().clearOldUserData(false);
					BrandInfoDO bido = ((BrandInfoDO)BaseActivity.getBaseActivity().getService().fetchFromStorage("key.lotto.branding.info.do"));
					BaseActivity.getBaseActivity().getService().deleteFromStorage("key.lotto.player.payment.methods");
					
					// Stored credentials win when auto-login is on and both username and password
					// are non-empty; otherwise Facebook is tried.
					if(getPermanentStorage().getShouldAutoLogin() && !getPermanentStorage().getUsername().isEmpty() && !getPermanentStorage().getPassword().isEmpty())
						getGatewayAPI().startLogin(getPermanentStorage().getUsername(), getPermanentStorage().getPassword(), "", " ", "", -1, -1);
					else
					{
						// A Facebook login is attempted only if Facebook info was saved earlier.
						FacebookInfo facebookInfo = (FacebookInfo)BaseActivity.getBaseActivity().getService().getPermanentStorage().getFromPermanentStorage("key.facebook.info");
						
						if(facebookInfo != null)
						{
							BaseActivity.getBaseActivity().facebookAutoLogin(-1);
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			if(Settings.useLogger)
        		Log.w("Lotto:", "LottoService ---> checkRunningTime() ---> " + ex.getMessage());
		}
	}
	
	private Timer mCheckRunningTimeTimer;

	private void startCheckRunningTimeTimer()
	{
		if(mCheckRunningTimeTimer != null)
			mCheckRunningTimeTimer.cancel();
		Timer timer = new Timer();
		mCheckRunningTimeTimer = timer;

		// Runs first with no delay, then every 10 000 ms, on the Timer's own background thread
		// rather than the main thread.
		timer.schedule(new TimerTask() 
		{
			@Override
			public void run() 
			{
				checkRunningTime();
			}
		}, 0, 10 * 1000);
	}

	public GatewayAPI getGatewayAPI()
	{
		return mGatewayAPI;
	}
	
	public NetworkComm getNetworkComm()
	{
		return mNetworkComm;
	}
	
	public PermanentStorage getPermanentStorage()
	{
		return mPermanentStorage;
	}
	
	public void putToStorage(String key, Object object)
	{
		mRuntimeStorage.putToMainStorage(key, object);
	}
	
	public Object fetchFromStorage(String key)
	{
		return mRuntimeStorage.fetchFromMainStorage(key);
	}
	
	public void deleteFromStorage(String key)
	{
		mRuntimeStorage.deleteFromMainStorage(key);
	}
	
	//Log events
	public void writeLogEvent(String eventType, String actionUrl, String eventData)
	{
        try
        {
        	LogEvent logEvent = new LogEvent();
        	
        	logEvent.ClientVersion = "A1.3.5.9";
        	// Left null because insertDataToDB stamps the time in SQL.
        	logEvent.EventDateTime = null;
        	logEvent.EventType = eventType;
        	logEvent.ActionUrl = actionUrl;
        	// The IP address comes from NetworkComm at the moment of logging.
        	logEvent.ClientIPAddress = mNetworkComm.getLocalIpAddress();
        	logEvent.EventData = eventData;
        	
        	databaseTools.insertDataToDB(logEvent);
        	if(Settings.useLogger)
        		Log.w("Lotto:", "LottoService ---> writeLogEvent ---> Called");
        }
        catch(Exception ex)
        {
        	if(Settings.useLogger)
        		Log.w("Lotto:", "LottoService ---> writeLogEvent ---> Exception: " + ex.getMessage());
        }
	}
	
	/**
	 * GCM and GCM Connection start========================================================================================
	 */

	// ------------------- GCM Registration Begin -------------------------------------------
	
	/**
	 * Check the device to make sure it has the Google Play Services APK.
	 */
	public boolean checkPlayServices()
	{
		if(Settings.useLogger)
    		Log.w("Lotto:", "checkPlayServices() ---> Called");
		
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    // Any result other than SUCCESS returns false. A user-recoverable error only skips the log
	    // line.
	    if (resultCode != ConnectionResult.SUCCESS)
	    {
	        if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode))
	        {
	        	if(Settings.useLogger)
	        		Log.w("Lotto:", "This device is not supported.");
	        }
	        
	        return false;
	    }
	    
	    return true;
	}
	
	public void startRegisterInBackground()
	{
		// Each call starts a new thread, so the blocking gcm.register never runs on the calling
		// thread.
		DoInBackgroundThread doInBackgroundThread = new DoInBackgroundThread();
		doInBackgroundThread.start();
	}
	
	private class DoInBackgroundThread extends Thread
	{
		public DoInBackgroundThread()
	    {
	    	
	    }
		
		public void run() 
		{
			registerInBackground();
		}
	}
	
	/**
	 * Registers the application with GCM servers and stores the registration ID
	 * in the permanent storage.
	 */
	private void registerInBackground()
	{
		if(Settings.useLogger)
    		Log.w("Lotto:", "registerInBackground() ---> Called");
		
	    try 
	    {
            // gcm is still null when Play Services were unavailable or onStartCommand has not yet
            // run.
            if (gcm == null)
                gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
            
            // A blocking network call that returns the device's registration ID.
            mPushNotificationDeviceRegistrationId = gcm.register("YOUR_GCM_SENDER_ID");

            // If we actually have an ID.
            if(mPushNotificationDeviceRegistrationId != null && !mPushNotificationDeviceRegistrationId.isEmpty() && !mPushNotificationDeviceRegistrationId.equalsIgnoreCase("SERVICE_NOT_AVAILABLE"))
                getPermanentStorage().storeRegistrationId(mPushNotificationDeviceRegistrationId);
            
            if(Settings.useLogger)
        		Log.w("Lotto:", "registerInBackground() GOT REG ID---> Called " + mPushNotificationDeviceRegistrationId);
        } 
        catch (IOException ex)
        {
        	// On failure nothing is stored, so the next start command sees no ID and tries again.
        	if(Settings.useLogger)
        		Log.w("Lotto:", "registerInBackground() ---> Exception: " + ex.getMessage());
        }
	}
	
	// ------------------- GCM Registration End -------------------------------------------
	
	/**
	 * GCM and GCM Connection end========================================================================================
	 */
}
