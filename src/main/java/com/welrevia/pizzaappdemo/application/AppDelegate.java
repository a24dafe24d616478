/*
 * Application subclass that holds the app's shared state in static fields and manages saved login
 * details and push registration. onCreate sets the static context, builds the
 * ConfigurationManager, restores the saved user name and password from the KLICKORDER_PREFS
 * preferences, and then calls AutoLoginWorker.findToken. The current order lives in the static
 * order object, which init and resetOrder prepare, and clearSession blanks the per-user strings.
 * Push registration reuses a stored id unless the app's version code has changed since that id was
 * saved.
 */
package com.welrevia.pizzaappdemo.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welrevia.pizzaappdemo.util.AutoLoginWorker;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDelegate extends Application {

	public static final boolean isPortal = true;
	
	/**
	 * These statics live as long as the process and are reached from anywhere through the class.
	 * The order object has no "order" key until init or resetOrder runs.
	 */
	public static JSONObject menuResponse = null;
	public static JSONObject order = new JSONObject();
	public static String token = null;
	public static String previousUser = null;
	public static String previousPassword = null;
	public static Context context;
	public static ConfigurationManager configurationManager;
	public static boolean viewMode = false;
	public static boolean callMode = false;
	public static String callNowPhone = "";
	public static boolean nagMode = false;
	public static boolean loginOnlyMode = false;
	public static List<JSONObject> favs = null;
	public static String pushID = null;
	public static boolean hasHistory;
	public static JSONArray categories = null;
	public static String newMessage = null;
	public static String newMessageTitle = null;
	public static String returningMessage = null;
	public static String returningMessageTitle = null;
	public static String shareMessage = "Create a KlickOrder account and start sharing your promo code to earn you and your friends credit toward future orders!";
	public static String shareScreenMessage = "";
	public static String promoCode = "";
	public static String userName = "";
	public static String userPhone = "";
	public static String splitMessage;
	public static String splitMaxPayMessage;
	public static JSONArray splitUsers;
	public static boolean doDelivery;
	public static boolean showSplit;
	public static boolean firstStart = true;
	
	public static String searchCategories;

	@Override
	public void onCreate() {
		super.onCreate();
		// context must be set before ConfigurationManager is built, because its constructor reads
		// assets through AppDelegate.context.
		context = this;
		configurationManager = new ConfigurationManager(this);
		SharedPreferences prefs = this.getSharedPreferences("KLICKORDER_PREFS", Context.MODE_PRIVATE);
		
		// An empty string, not null, means nothing was saved.
		previousUser = prefs.getString("previousUser", "");
		previousPassword = prefs.getString("previousPassword", "");
			
		splitUsers = null;
		
		AutoLoginWorker.findToken(this);
	}

	public static void init() {
		splitUsers = null;
		try {
			// put replaces any existing "order" array on the current object with an empty one.
			order.put("order", new JSONArray());
		} catch (JSONException e) {
			Log.e("klickorder", "Problem initing the app!", e);
		}
	}
	
	public static void resetOrder() {
		// A new object is created rather than cleared, so code still holding the old order object
		// keeps the old contents.
		order = new JSONObject();
		init();
	}
	
	public void saveUser(String user, String password) {
		SharedPreferences prefs = this.getSharedPreferences("KLICKORDER_PREFS", Context.MODE_PRIVATE);
		
	    SharedPreferences.Editor edit = prefs.edit();
	    edit.putString("previousUser", user);
	    edit.putString("previousPassword", password);
	    
	    previousUser = user;
	    previousPassword = password;
	    
	    // commit writes synchronously on the calling thread.
	    edit.commit();
	}
	
	public void forgetUser(){
		SharedPreferences prefs = this.getSharedPreferences("KLICKORDER_PREFS", Context.MODE_PRIVATE);
		
	    SharedPreferences.Editor edit = prefs.edit();
	    // Only the stored password is removed. The stored user name and the previousPassword
	    // static stay as they are; clearSession is what blanks the static.
	    edit.remove("previousPassword");
	    
	    edit.commit();
	}
	

	public String getDeviceIdentifier(){
		String deviceId = "";

		deviceId += Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		deviceId += "-";
		
		TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Reading the device id needs the phone-state permission. A null from either source is
		// appended as the text "null", giving for example "abc123-null".
		deviceId += tm.getDeviceId();

		Log.i("klickorder", "request for device id! Returning " + deviceId);
		return deviceId;
	}

	public static void clearSession(){
		// Leaves previousUser, token and the order untouched, and replaces the default
		// shareMessage with an empty string.
		previousPassword = "";
		shareMessage = "";
		shareScreenMessage = "";
		promoCode = "";
		userName = "";
		userPhone = "";
	}

	//Push Functions
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Loads the saved GCM registration id into {@code pushID} if it belongs to the
     * current app version; otherwise registers in the background and saves the new id.
     */
    public void getRegId(final GoogleCloudMessaging gcm, final Context c) {
    	SharedPreferences prefs = this.getSharedPreferences("KLICKORDER_PREFS", Context.MODE_PRIVATE);
    	Log.v("KlickOrder Push", "Saved regID: " + prefs.getString("regID", "null") + " and saved version: " + prefs.getInt("regVersion", Integer.MIN_VALUE));
    	// A missing id, or a saved version code that differs from the current one (as after an app
    	// update), triggers a new registration.
    	if (prefs.getString("regID", null) == null || prefs.getInt("regVersion", Integer.MIN_VALUE) != getAppVersion(c)) {
    		// We don't have an appropriate regid. Go get a new one
    		Log.i("KlickOrder Push", "Registering for Push ID");
    		// Registering
    		new AsyncTask() {

    			@Override
    			protected Object doInBackground(Object... params) {
    				try {
    					// pushID is set before it is saved, and on an IOException it keeps its
    					// earlier value. The save step casts c to Activity, so c must be an
    					// Activity or that cast fails on the background thread.
    					pushID = gcm.register(SENDER_ID);
    					Log.i("KlickOrder Push", "Registered as " + pushID);

    					// If we got here then that worked
    					((AppDelegate) ((Activity) c).getApplication()).saveRegId(pushID);

    				} catch (IOException e) {
    					Log.e("KlickOrder Push", "Problem registering for push", e);
    				}
    				return null;
    			}
    		}.execute(null, null, null);
    	} else {
    		pushID = prefs.getString("regID", null);
    		Log.i("KlickOrder Push", "Found existing regID of " + pushID);
    	}
    }

    public void saveRegId(final String regID) {
    	Log.i("KlickOrder Push", "Saving pushID");
    	SharedPreferences prefs = this.getSharedPreferences("KLICKORDER_PREFS", Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = prefs.edit();
    	edit.putString("regID", regID);
    	// Storing the current version code lets getRegId later tell whether this id came from the
    	// same app version.
    	edit.putInt("regVersion", getAppVersion(this));
    	edit.commit();
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private int getAppVersion(final Context context) {
    	// If the package lookup fails, Integer.MAX_VALUE is returned, and it is then saved and
    	// compared like any other version code.
    	try {
    		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    		Log.d("KlickOrder Push", "Found app version of " + packageInfo.versionCode);
    		return packageInfo.versionCode;
    	} catch (PackageManager.NameNotFoundException e) {
    		// should never happen
    		return Integer.MAX_VALUE;
    	}
    }
}
