package com.welrevia.klickorder.hamburger;

import android.app.Fragment;
import android.content.Intent;

import com.welrevia.pizzaappdemo.activities.HamburgerMenuActivity;
import com.welrevia.pizzaappdemo.activities.LoginActivity;
import com.welrevia.pizzaappdemo.application.AppDelegate;

/**
 * Base for the hamburger menu screens; init must be called with the hosting activity before the
 * fragment starts, since subclasses read parent.
 */
public abstract class HamburgerFragment extends Fragment {
	protected HamburgerMenuActivity parent;

	/**
	 * Opens the login screen if the user has no stored password and login-only mode is not yet active.
	 * @return true if the login screen was opened, false otherwise
	 */
	protected boolean showLoginPrompt(){
		// Setting loginOnlyMode first means the prompt opens at most once until something clears
		// the flag, so returning from login does not reopen it.
		if(!AppDelegate.loginOnlyMode && (AppDelegate.previousPassword == null || AppDelegate.previousPassword.isEmpty())){
			AppDelegate.loginOnlyMode = true;
			Intent i = new Intent(parent, LoginActivity.class);
			startActivityForResult(i, 0);
			return true;
		}
		return false;
	}

	/**
	 * Stores the hosting activity in parent.
	 */
	public abstract void init(HamburgerMenuActivity activity);
	/**
	 * Refreshes the screen from the shared session state.
	 */
	public abstract void update();
}
