/*
 * Turns an alarm broadcast into a high-priority notification that shows a timetable text and opens
 * MainActivity for one transport when tapped. onReceive stores the Context in mContext and only
 * then calls displayNotificationSemaine, which reads that field at once. So calling
 * displayNotificationSemaine on an instance whose onReceive has not run fails on the null context.
 * Any exception thrown while building or posting is swallowed, and nothing is shown.
 */
package com.Telnorex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.Telnorex.view.MainActivity;

import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver {
	//The notification Context
	private Context mContext;

	public AlarmReceiver() {
	}
	
	/**
	 * horaire is the full notification text and nameTransport is passed on as the "nom" extra of
	 * the tap intent; both come from the broadcast extras.
	 */
	public void displayNotificationSemaine(String horaire, String nameTransport) {
	   int os_version = Build.VERSION.SDK_INT; // api version
	    NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	    // From O on a notification needs a channel; reminders get their own, named after the setting.
	    if (os_version >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel("rappel") == null)
	    	notificationManager.createNotificationChannel(new NotificationChannel("rappel", mContext.getString(R.string.prefRappel), NotificationManager.IMPORTANCE_HIGH));
	    NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(mContext, "rappel");
	    notifyBuilder.setTicker(horaire);
	    final Notification notification;
	    if (os_version < Build.VERSION_CODES.LOLLIPOP)
			notifyBuilder.setSmallIcon(R.drawable.icon);
	    else
			notifyBuilder.setSmallIcon(R.drawable.icon_status);
	    notifyBuilder.setColor(mContext.getResources().getColor(R.color.primaryColor));
	    notifyBuilder.setAutoCancel(true);
	    // Asks for the default sound, vibration and lights.
	    notifyBuilder.setDefaults(Notification.DEFAULT_ALL);
		int pendingFlags;
		// From API 31 on the PendingIntent must say its mutability: it is marked immutable.
		if (os_version >= Build.VERSION_CODES.S) {
			pendingFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
		}
		else
			pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
	    // The request code is drawn from 1 to 1000. A different code keeps FLAG_UPDATE_CURRENT
	    // from rewriting the "nom" extra of an earlier reminder's PendingIntent. Two equal draws
	    // still share one PendingIntent.
	    notifyBuilder.setContentIntent(PendingIntent.getActivity(mContext, new Random().nextInt(1000)+1, 
	    		new Intent(mContext, MainActivity.class).putExtra("nom", nameTransport).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
	    		.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), pendingFlags));
	    if (os_version >= Build.VERSION_CODES.JELLY_BEAN) {
	    	notifyBuilder.setContentTitle(mContext.getString(R.string.appName));
	    	notifyBuilder.setContentText(horaire);
	    	notifyBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
		    // BigTextStyle lets the expanded notification show all of horaire, not one truncated
		    // line.
		    notification = new NotificationCompat.BigTextStyle(notifyBuilder).bigText(horaire).build();
	    } else {
	    	// Before Jelly Bean the text is split on the generalDans string, read as a regex. The
	    	// title is the part before the first match and the body is the part after it. With no
	    	// match, index 1 throws, onReceive swallows it, and no notification is posted.
	    	notifyBuilder.setContentTitle(horaire.split(mContext.getString(R.string.generalDans))[0]); 
	    	notifyBuilder.setContentText(horaire.split(mContext.getString(R.string.generalDans))[1]);
	    	notification = notifyBuilder.build();
	    }
	    // A random id from 1 to 1000 lets reminders stack as separate notifications; an id that
	    // repeats replaces the earlier one.
	    notificationManager.notify(new Random().nextInt(1000) + 1, notification);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		//Set the context
		mContext = context;
		//Show the notification
		try {
			displayNotificationSemaine(intent.getStringExtra("texte"), intent.getStringExtra("nom"));
		} catch (Exception e) {}
	}
}
