/*
 * Shows the user's promo code and share message, with four share icons that all send the same
 * plain-text share intent. update fills the screen from AppDelegate and runs when the view is
 * created. That first call may open the login screen instead of wiring the icons.
 */
package com.welrevia.klickorder.hamburger;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.activities.HamburgerMenuActivity;
import com.welrevia.pizzaappdemo.application.AppDelegate;

public class ShareFragment extends HamburgerFragment implements View.OnClickListener {
	View v;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.portal_fragment_share, container, false);
		update();
		return v;
	}

	@Override
	public void update() {
		if(v != null){
			// The code and icon listeners are set only when no login screen was opened, so after a
			// prompt the icons have no listener until update runs again.
			if(!showLoginPrompt()){
				((TextView)v.findViewById(R.id.yourPromoCode)).setText(AppDelegate.promoCode);
				((TextView)v.findViewById(R.id.promoMessage)).setText(AppDelegate.shareScreenMessage);

				((ImageView)v.findViewById(R.id.shareFacebook)).setOnClickListener(this);
				((ImageView)v.findViewById(R.id.shareTwitter)).setOnClickListener(this);
				((ImageView)v.findViewById(R.id.shareText)).setOnClickListener(this);
				((ImageView)v.findViewById(R.id.shareEmail)).setOnClickListener(this);
			}
			// The heading follows the token, not the password, so it can read Not Logged In even
			// when the code above was filled.
			if(AppDelegate.token == null || AppDelegate.token.isEmpty()){
				((TextView)v.findViewById(R.id.shareScreenPromoTitle)).setText("Not Logged In");
				((TextView)v.findViewById(R.id.promoMessage)).setText(AppDelegate.shareScreenMessage);
			} else{
				((TextView)v.findViewById(R.id.shareScreenPromoTitle)).setText("Your promo code is: ");
				((TextView)v.findViewById(R.id.promoMessage)).setText(AppDelegate.shareScreenMessage);
			}
		}
	}

	@Override
	public void init(HamburgerMenuActivity activity) {
		this.parent = activity;
	}

	@Override
	public void onClick(View v) {
		// The clicked view is ignored; every icon sends the same subject and text and leaves the
		// choice of target app to the system.
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out KlickOrder!");
		i.putExtra(android.content.Intent.EXTRA_TEXT, AppDelegate.shareMessage);
		startActivity(i);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		((TextView)parent.getActionBar().getCustomView().findViewById(R.id.hamburger_title)).setText("Share");
	}

}
