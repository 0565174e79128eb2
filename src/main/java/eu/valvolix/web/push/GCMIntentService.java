package eu.valvolix.web.push;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import eu.valvolix.web.R;
import eu.valvolix.web.baseactivity.Settings;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.splash.SplashActivity;

/**
 * Handles intents passed on by the wakeful receiver. IntentService runs them one at a time on its
 * worker thread.
 */
public class GCMIntentService extends IntentService {
	
	/**
	 * Id and value of the most recent push, kept in static fields for other code to read. Each
	 * push overwrites them, and they are null when the payload lacks those keys.
	 */
	public static String mPushNotificationAppEventId = null;
	public static String mPushNotificationAppEventValue = null;
	
	public static final int NOTIFICATION_ID = 1;
	
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	
	/**
	 * Set only by onResume and onPause. It decides whether a posted notification gets a tap
	 * action. It is a single flag, so with overlapping activities the last call wins.
	 */
	private static boolean isActivityInTheView = false;

	public GCMIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Send errors and deleted
			 * messages are ignored; only regular messages are handled.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				// ignored
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				// ignored
			// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// This loop represents the service doing some work.
				for (int i = 0; i < 5; i++) {
					// Blocks the worker for about 25 seconds (5 × 5000 ms) before the notification
					// is posted. An interrupt only cuts the current sleep short; the loop carries
					// on.
					if(Settings.useLogger)
						Log.w("Lotto:", "Working... " + (i + 1) + "/5 @ " + SystemClock.elapsedRealtime());
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
					}
				}
				if(Settings.useLogger)
					Log.w("Lotto:", "Completed work @ " + SystemClock.elapsedRealtime());
				// Post notification of received message.
				
				if(Settings.useLogger)
					Log.w("Lotto:", "GCMIntentService  -----> Bindle -----> intent.getStringExtra(id): " + intent.getStringExtra("id"));
				
				// Missing "message", "id" or "value" extras arrive here as null.
				sendNotification(intent.getStringExtra("message"), intent.getStringExtra("id"), intent.getStringExtra("value"));
				
				if(Settings.useLogger)
					Log.w("Lotto:", "Received: " + extras.toString());
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg, String appEventId, String appEventValue) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		mPushNotificationAppEventId = appEventId;
		mPushNotificationAppEventValue = appEventValue;
		
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.icon_for_notifications)
		        .setContentTitle(getString(R.string.app_name))
		        .setStyle(new NotificationCompat.BigTextStyle()
		        .bigText(msg))
		        .setContentText(msg)
		        .setSound(alarmSound);
		
		// Only open the app from the notification when no activity is in view
		if(!isActivityInTheView)
		{
			Intent resultIntent = new Intent(this, SplashActivity.class);
			
			// The stack builder object will contain an artificial back stack for the started Activity.
			// This ensures that navigating backward from the Activity leads out of your application to the Home screen.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			// Adds the back stack for the Intent (but not the Intent itself)
			stackBuilder.addParentStack(HomeActivity.class);
			// Adds the Intent that starts the Activity to the top of the stack
			stackBuilder.addNextIntent(resultIntent);
			// FLAG_CANCEL_CURRENT with request code 0 replaces the pending intent left by any
			// earlier push.
			PendingIntent resultPendingIntent =
			        stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);
		}
		
		mBuilder.setAutoCancel(true);
		// The fixed NOTIFICATION_ID makes each push replace the previous notification rather than
		// stack.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
	
	public static void onPause()
	{
		isActivityInTheView = false;
		
		if(Settings.useLogger)
			Log.w("Lotto:", "GCMIntentService  -----> NO ACTIVITY IN VIEW - WILL OPEN APP ON PUSH");
	}
	
	public static void onResume()
	{
		isActivityInTheView = true;
		
		if(Settings.useLogger)
			Log.w("Lotto:", "GCMIntentService  -----> ACTIVITY IS IN VIEW - WILL NOT OPEN APP ON PUSH");
	}
}
