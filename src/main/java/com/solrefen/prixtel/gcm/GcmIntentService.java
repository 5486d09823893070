/*
 * Handles incoming GCM push intents on the IntentService worker thread. When the extras bundle is
 * non-empty and the message type is a regular GCM message, it reads title, message, url and
 * notification_id, reports the receipt to the backend status endpoint through the shared Volley
 * queue, and posts a system notification that opens ContainerActivity. The status call is
 * asynchronous: its success callback only logs, and errors are ignored. The wakeful intent is
 * completed at the end of every onHandleIntent call that gets past reading the extras.
 */
package com.solrefen.prixtel.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.reflect.TypeToken;
import com.solrefen.prixtel.ContainerActivity;
import com.solrefen.prixtel.LoginActivity;
import com.solrefen.prixtel.R;
import com.solrefen.prixtel.model.PrixtelInfoCompte;
import com.solrefen.prixtel.model.PrixtelWSResponse;
import com.solrefen.prixtel.utilis.CommonUtilities;
import com.solrefen.utilis.GsonRequest;
import com.solrefen.utilis.MySingletonRequestQueue;
import com.solrefen.utilis.NetworkManager;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GcmIntentService extends IntentService {
	
	public static final String TAG = "GcmIntentService";
    /**
     * Extra keys put on the intent that the notification opens.
     */
    public static final String ARG_NOTIFICATION_ID = "notificationId"; 
    public static final String ARG_FROM_NOTIFICATION = "fromNotification";
    public static final String ARG_SCREEN_TITLE = "screen";
	
	/**
	 * Fallback request code and notification id, used when notification_id does not parse as an
	 * int.
	 */
	private static final int MY_NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    
    public GcmIntentService() {
        super("GcmIntentService");
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
 
        // Payload keys read from the push; the "url" value is forwarded under ARG_SCREEN_TITLE.
        String title = extras.getString("title");
        String message = extras.getString("message");
        String screen = extras.getString("url");
        String notificationId = extras.getString("notification_id");
         
        // Deleted-messages and send-error message types fall through without a notification or
        // status call.
        if (!extras.isEmpty()) { // if Bundle  not empty
            if (GoogleCloudMessaging.MESSAGE_TYPE_GCM.equals(messageType)) {
            	sendNotification(message, title, screen, notificationId);
            }
        }
        // Releases the wake lock acquired when the service was started wakefully; skipping it
        // would keep the device awake.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
	
	private void sendNotification(String msg, String title, String screen, String notificationId) {
		
		Intent resultIntent = new Intent(this, ContainerActivity.class);
		resultIntent.putExtra(ARG_NOTIFICATION_ID, notificationId);
		resultIntent.putExtra(ARG_FROM_NOTIFICATION, true);
		resultIntent.putExtra(ARG_SCREEN_TITLE, screen);
		
        //statusNotification
		Map<String, String> params = new HashMap<String, String>();
		// The phone falls back to DEFAULT_PHONE_NUMBER when no "tel" value is stored.
		params.put("phone", CommonUtilities.getData(this, "tel", CommonUtilities.DEFAULT_PHONE_NUMBER));
		params.put("customerId", CommonUtilities.getData(this, "cid"));
		params.put("platform", "android");
		params.put("notification_id", notificationId);
        // Sent in Date.toString() form, not as epoch milliseconds.
        params.put("receipt_at", String.valueOf(new Date()));
		
        // TypeToken captures the generic response type so Gson can build
        // PrixtelWSResponse<PrixtelInfoCompte>.
        Type type = new TypeToken<PrixtelWSResponse<PrixtelInfoCompte>>() {}.getType();
		// The notification is built right after queuing the request, without waiting for its
		// response.
		executeWS("receivedStatus", Request.Method.GET, 
				NetworkManager.getUrlWithParams("https://backend.example//api/statusNotification", params), type, params);
		
		// Adds the parent chain declared for LoginActivity, then ContainerActivity on top, so Back
		// from the opened screen follows that chain.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(LoginActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		// The notification id as request code gives each notification its own PendingIntent; a push
		// without a numeric id takes MY_NOTIFICATION_ID.
		int id;
		try {
			// For example "42" gives id 42, while null or "abc" throw NumberFormatException and
			// give 1.
			id = Integer.parseInt(notificationId);
		} catch (NumberFormatException e) {
			id = MY_NOTIFICATION_ID;
		}
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
		// request code, so a repeated id opens with the latest push data.
		PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// setAutoCancel removes the notification when the user taps it.
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this)
		        .setSmallIcon(getNotificationIcon())
		        .setContentTitle(title)
		        .setContentText(msg)
		        .setAutoCancel(true)
		        .setColor(getResources().getColor(R.color.title_blue))
		        .setContentIntent(resultPendingIntent);
		
      Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      mBuilder.setSound(alarmSound);
      
      
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id allows to update the notification later on.
		mNotificationManager.notify(id, mBuilder.build());
	}
    
    /**
     * From Lollipop (API 21) the white drawable is used as the small icon; older versions use the
     * launcher mipmap.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_white_launcher : R.mipmap.ic_launcher;
    }
    
    
    /**
     * Builds a GsonRequest that parses the response with the given type and routes success to
     * doOnPostExecuteWS with the tag, and failure to doOnErrorWS.
     */
    protected void executeWS(final String _tag,
			final int method, final String url, final Type type,
			final Map<String, String> params) {
		
		GsonRequest<PrixtelWSResponse> stringRequest = new GsonRequest<PrixtelWSResponse>(
				method, url, type, params, null, new Response.Listener<PrixtelWSResponse>() {
					@Override
					public void onResponse(PrixtelWSResponse response) {
						GcmIntentService.this.doOnPostExecuteWS(_tag, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						GcmIntentService.this.doOnErrorWS(error);
					}
				});
		// Tagging with the service lets the queue cancel this service's requests by that tag.
		stringRequest.setTag(this);
		// Add the request to the RequestQueue.
		MySingletonRequestQueue.getInstance(this).addToRequestQueue(
				stringRequest);
	}
	
	private void doOnErrorWS(VolleyError error) {
	}

    private void doOnPostExecuteWS(String tag, PrixtelWSResponse response) {
    	// Logs only replies to the "receivedStatus" call whose returnCode is 0.
    	if(tag == "receivedStatus" && response.returnCode == 0) {
            Log.i(TAG, "Received: " + response.toString());
        }
    }
	
}
