/*
 * Shows a static about screen whose two buttons each open an external page through an ACTION_VIEW
 * intent. The host activity must call init before the fragment starts, because onStart reads the
 * action bar through parent to set the title.
 */
package com.welrevia.klickorder.hamburger;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.activities.HamburgerMenuActivity;
import com.welrevia.pizzaappdemo.application.AppDelegate;

public class AboutFragment extends HamburgerFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.portal_fragment_about, container, false);
		((Button)v.findViewById(R.id.about_rate)).setOnClickListener(this);
		((Button)v.findViewById(R.id.about_terms)).setOnClickListener(this);
		return v;
	}

	@Override
	public void init(HamburgerMenuActivity activity) {
		parent = activity;
	}

	@Override
	public void onClick(View v) {
		// Only the terms button is checked by id, so any other click, including the rate button,
		// falls through to the store listing.
		if(v.getId() == R.id.about_terms){
			// The terms address comes from the connection configuration under the termsUrl key
			// rather than from a constant.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppDelegate.configurationManager.valueForConnectionProperty("termsUrl")));
			this.startActivity(i);
		} else {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.welrevia.pizzaappdemo"));
			this.startActivity(i);
		}
	}
	@Override
	public void update() {}

	@Override
	public void onStart(){
		super.onStart();
		((TextView)parent.getActionBar().getCustomView().findViewById(R.id.hamburger_title)).setText("About");
	}

}
