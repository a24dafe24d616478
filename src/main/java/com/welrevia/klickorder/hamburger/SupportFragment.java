/*
 * Shows a support screen whose single button opens the help desk web page in a viewing app. The
 * title is set in onStart through parent, so init must run before the fragment starts.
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

public class SupportFragment extends HamburgerFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.portal_fragment_support, container, false);
		
		((Button)v.findViewById(R.id.supportButton)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// This is a plain ACTION_VIEW intent; startActivity throws
				// ActivityNotFoundException if no installed app can handle the address.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://helpdesk.example"));
				startActivity(i);
			}
		});
		
		
		
		return v;
		
	}

	@Override
	public void init(HamburgerMenuActivity activity) {
		this.parent = activity;
	}

	@Override
	public void update() {}
	
	@Override
	public void onStart(){
		super.onStart();
		((TextView)parent.getActionBar().getCustomView().findViewById(R.id.hamburger_title)).setText("Support");
	}
}
