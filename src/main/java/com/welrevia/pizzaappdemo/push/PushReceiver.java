/*
 * Turns each incoming push broadcast into a status notification whose text is the intent's message
 * extra, then reports success as the broadcast result.
 */
package com.welrevia.pizzaappdemo.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.welrevia.pizzaappdemo.R;

public class PushReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		Log.i("KlickOrder Push", "Got push with intent " + intent);
		NotificationManager notMan = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		
		//TODO set intent to take them to the right place
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle("KlickOrder Order Status")
			.setContentText(intent.getStringExtra("message"));
		
		// Always uses id 0, so each new push replaces the previous notification instead of adding
		// another.
		notMan.notify(0, builder.build());
		setResultCode(Activity.RESULT_OK);
		
	}

}
