/*
 * Logs in again in the background with the email and password saved in AppDelegate, sending them
 * to the login service together with the device id. The worker is its own webservice delegate: a
 * success response copies the token, profile and share details into AppDelegate's static fields,
 * while an error is only logged. findToken is the entry point and starts a fresh task on each
 * call.
 */
package com.welrevia.pizzaappdemo.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welrevia.klickorder.webservices.WebserviceCall;
import com.welrevia.klickorder.webservices.WebserviceDelegate;
import com.welrevia.pizzaappdemo.application.AppDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginWorker extends AsyncTask<AppDelegate, String, String> implements WebserviceDelegate {
	
	AppDelegate app;

	@Override
	protected String doInBackground(AppDelegate... appDels) {
		app = appDels[0];
		
		String user = AppDelegate.previousUser;
		String password = AppDelegate.previousPassword;
		
		// A null or empty user or password skips the request entirely.
		if(user != null && !user.isEmpty() && password != null && !password.isEmpty()) {
			Log.i("klickorder", "Beginning automatic login");
			
			try {
				JSONObject req = new JSONObject();
				req.put("userEmail", user);
				req.put("password", password);
				req.put("deviceID", app.getDeviceIdentifier());
				
				new WebserviceCall(WebserviceCall.Service.LOGIN_SERVICE, this, AppDelegate.configurationManager.valueForAppProperty("custName"))
					.setBody(req)
					.makeSecure()
					.call();
				
			} catch (JSONException e) {
				Log.e("klickorder", "Error with auto login!", e);
			}
		} else {
			Log.i("klickorder", "No saved creds, could not autologin");
		}

		return null;
	}

	@Override
	public Context getApplicationContext() {
		return null;
	}

	@Override
	public void recieveWebserviceResponse(JSONObject json) {
		Log.i("klickorder", "Successful automatic login!");
		AppDelegate.token = json.optString("token");
		AppDelegate.userName = json.optString("name");
		AppDelegate.userPhone = json.optString("phone");
		AppDelegate.shareMessage = json.optString("shareMessage");
		AppDelegate.shareScreenMessage = json.optString("shareScreenMessage");
		AppDelegate.promoCode = json.optString("promoCode");
		// optString yields an empty string for a missing key, so the split fields and showSplit
		// are set only when the response flags a split order; otherwise they keep their previous
		// values.
		if(!json.optString("splitOrderRequested").isEmpty()) {
			AppDelegate.splitMessage = json.optString("splitMessage");
			AppDelegate.splitMaxPayMessage = json.optString("splitMaxPayMessage");
			AppDelegate.showSplit = true;
		}
	}

	@Override
	public void recieveWebserviceError(JSONObject json) {
		Log.w("klickorder", "Problem with auto login!");
		
	}
	
	@Override
	public void recieveWebserviceVersionMismatch(JSONObject json) {
		
	}
	
	public static void findToken(AppDelegate appDel) {
		// Creates a new instance per call, since an AsyncTask can execute only once.
		new AutoLoginWorker().execute(appDel);
	}

}
