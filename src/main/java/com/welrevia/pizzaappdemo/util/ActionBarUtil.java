/*
 * Static helpers that set the title and enable the up button on an activity's action bar.
 */
package com.welrevia.pizzaappdemo.util;

import android.app.Activity;

public class ActionBarUtil {
	
	public static void setTitle(Activity act, String title) {
		act.getActionBar().setTitle(title);
	}
	
	public static void clear(Activity act) {
		
	}

	public static void displayBackButton(Activity act) {
		act.getActionBar().setDisplayHomeAsUpEnabled(true);
	}

}
