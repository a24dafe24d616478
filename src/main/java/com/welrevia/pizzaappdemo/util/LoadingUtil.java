package com.welrevia.pizzaappdemo.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.welrevia.pizzaappdemo.R;

/**
 * Holds at most one app-wide progress dialog at a time.
 */
public class LoadingUtil {
	
	private static ProgressDialog loader = null;

	/**
	 * Starts the loader with default message.
	 */
	public static void startLoader(Context context) {
		startLoader(context, "Please wait..");
	}
	
	/**
	 * Show the loader with a custom message.  If the loader is already showing, this op
	 * will be a no-op.
	 */
	public static void startLoader(Context context, String message) {
		try {
			// A loader that is already showing is kept, along with its old message, and a null
			// context does nothing.
			if(loader != null || context == null) return;
			loader = new ProgressDialog(context);
			loader.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.custom_loader));
			loader.setMessage(message);
			// Not cancelable, so the dialog stays until stopLoader is called.
			loader.setCancelable(false);
			loader.show();
		} catch(Exception e) {
			Log.w("klickorder", "Failed to show loader - caught exception", e);
		} catch(Error e) {
			Log.w("klickorder", "Failed to show loader - caught error", e);
		}
	}
	
	/**
	 * Stops the loader.
	 */
	public static void stopLoader() {
		// failures while dismissing the loader are logged, not thrown
		try {
			if(loader != null) {
				loader.dismiss();
			}
		} catch(Exception e) {
			Log.w("klickorder", "Failed to show loader - caught exception", e);
		} catch(Error e) {
			Log.w("klickorder", "Failed to show loader - caught error", e);
		} finally {
			// Cleared even when dismiss throws, so later startLoader calls show a new loader.
			loader = null;
		}
	}

}
