/*
 * Shows the stored account details and a single button that either signs the user out or starts
 * sign-in, depending on whether AppDelegate holds a password. update redraws the whole screen from
 * AppDelegate state. It runs after the view is created, after each button click and after the
 * login screen returns.
 */
package com.welrevia.klickorder.hamburger;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.activities.HamburgerMenuActivity;
import com.welrevia.pizzaappdemo.application.AppDelegate;

public class ProfileFragment extends HamburgerFragment implements View.OnClickListener {
	View v;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.portal_fragment_profile, container, false);
		update();
		return v;
	}

	@Override
	public void onResume(){
		super.onResume();
		// update runs here only when the login screen has just been opened.
		if(showLoginPrompt()){
			update();
		}
	}
	
	@Override
	public void update(){
		if(v != null){
			((Button)v.findViewById(R.id.prof_signOut)).setOnClickListener(this);
			// A missing or empty stored password is treated as signed out: the details box is
			// hidden and the fields are blanked.
			if(AppDelegate.previousPassword == null || AppDelegate.previousPassword.isEmpty()){
				((Button)v.findViewById(R.id.prof_signOut)).setText("Sign In or Create Account");
				v.findViewById(R.id.profileGreyBox).setVisibility(View.GONE);
				((EditText)v.findViewById(R.id.prof_email)).setText("");
				((EditText)v.findViewById(R.id.prof_name)).setText("");
				((EditText)v.findViewById(R.id.prof_phone)).setText("");
			} else {
				((Button)v.findViewById(R.id.prof_signOut)).setText("Sign Out");
				v.findViewById(R.id.profileGreyBox).setVisibility(View.VISIBLE);
				((EditText)v.findViewById(R.id.prof_email)).setText(AppDelegate.previousUser);
				((EditText)v.findViewById(R.id.prof_name)).setText(AppDelegate.userName);
				((EditText)v.findViewById(R.id.prof_phone)).setText(AppDelegate.userPhone);
			}
		}
	}
	
	@Override
	public void init(HamburgerMenuActivity activity) {
		this.parent = activity;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.prof_signOut){
			// Reset so that showLoginPrompt can open the login screen even if an earlier prompt
			// set login-only mode.
			AppDelegate.loginOnlyMode = false;
			// With a stored password, showLoginPrompt returns false, so the session is cleared
			// instead; this is the sign-out path.
			if(!showLoginPrompt()){
				AppDelegate.clearSession();
				((AppDelegate)parent.getApplication()).forgetUser();
			}
		}
		update();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		update();
	}
	
	@Override
	public void onStart(){
		super.onStart();
		((TextView)parent.getActionBar().getCustomView().findViewById(R.id.hamburger_title)).setText("Profile");
	}
}
