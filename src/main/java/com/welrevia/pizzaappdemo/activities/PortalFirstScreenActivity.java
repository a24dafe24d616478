/*
 * Builds the first portal screen: a splash image that fades out, a location box, three order-type
 * buttons, and a go button. The chosen mode and any picked address or device location are written
 * into the shared AppDelegate.order before ChooseCustomerActivity is opened. The parent activity
 * set in init is used to create views, dialogs and the action bar, so init must run before
 * onCreateView and onStart. Each time the view is created, a share prompt is shown, and it is
 * dismissed in onDestroyView. onStart swaps in this screen's action bar and onStop puts back the
 * portal one.
 */
package com.welrevia.pizzaappdemo.activities;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.welrevia.klickorder.hamburger.HamburgerFragment;
import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.application.AppDelegate;
import com.welrevia.pizzaappdemo.util.LoadingUtil;

import java.util.Calendar;

import org.json.JSONException;

public class PortalFirstScreenActivity extends HamburgerFragment implements View.OnClickListener {

	ImageButton allBut;
	ImageButton pickupBut;
	ImageButton deliveryBut;
	Button box;
	Dialog shareNag;
	
	/**
	 * 0, 1 and 2 map to decideLater, pickup and delivery in hitGo; it is set from the button tag
	 * in changedMode.
	 */
	int mode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View ret = inflater.inflate(R.layout.portal_first_screen, container, false);

        box = (Button) ret.findViewById(R.id.locationBox);
        box.setOnClickListener(this);

		allBut = (ImageButton) ret.findViewById(R.id.allButton);
		pickupBut = (ImageButton) ret.findViewById(R.id.pickupButton);
		deliveryBut = (ImageButton) ret.findViewById(R.id.deliveryButton);
		
		allBut.setOnClickListener(this);
		pickupBut.setOnClickListener(this);
		deliveryBut.setOnClickListener(this);

        ImageView sendLocation = (ImageView) ret.findViewById(R.id.locationButton);
        sendLocation.setOnClickListener(this);

        ((Button) ret.findViewById(R.id.findRestaurantsButton)).setOnClickListener(this);

        final ImageView beautifulImage = (ImageView) ret.findViewById(R.id.beautifulImage);

        beautifulImage.setImageResource(R.drawable.chinese_launch);

        beautifulImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored once the image is GONE; otherwise a 500 ms fade from full to
                // zero opacity runs and then hides it.
                if (v.getVisibility() != View.GONE) {
                    final View fadingView = v;
                    Animation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setDuration(500);
                    anim.setRepeatCount(0);
                    v.setAnimation(anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            fadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });
                    v.startAnimation(anim);
                }
            }
        });

        Handler myHandler = new Handler();
        // After 3000 ms the fade is started by a simulated tap, unless the user already dismissed
        // the image.
        myHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (beautifulImage.getVisibility() != View.GONE) {
                    beautifulImage.performClick();
                }
            }
        },3000);

        ret.setBackgroundResource(R.drawable.chinese_launch_blur);

        // Built on the parent activity, so init must already have set parent.
        final Dialog dialog = new Dialog(parent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.share_nag);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Pins the prompt to the top-left with a transparent window and no dimming, so the screen
        // behind stays visible.
        wlp.gravity = Gravity.TOP | Gravity.LEFT;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View.OnClickListener oclShare = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any share icon asks the parent menu to act as if item 4 had been chosen, then
                // closes the prompt.
                parent.onItemClick(null, null, 4, 0);
                dialog.dismiss();
            }
        };

        View.OnClickListener oclNah = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        ((ImageView) dialog.findViewById(R.id.shareFacebook)).setOnClickListener(oclShare);
        ((ImageView) dialog.findViewById(R.id.shareTwitter)).setOnClickListener(oclShare);
        ((ImageView) dialog.findViewById(R.id.shareEmail)).setOnClickListener(oclShare);
        ((ImageView) dialog.findViewById(R.id.shareText)).setOnClickListener(oclShare);

        // Tapping the prompt's background closes it without sharing.
        dialog.findViewById(R.id.shareNagBg).setOnClickListener(oclNah);

        // Shown every time this view is created, and closed with it.
        dialog.show();
        // Kept so onDestroyView can dismiss the prompt together with the view.
        shareNag = dialog;



        return ret;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop puts back portal_action_bar, so this custom bar shows only while this screen is
        // started.
        ActionBar ab = parent.getActionBar();
        ab.setCustomView(R.layout.first_screen_action_bar);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        parent.relinkActionBar();
    }

    @Override
    public void update() {
        //do nothing
    }

	@Override
	public void init(HamburgerMenuActivity parent) {
        // The hidden soft keyboard setting and the customerDisplayName title are applied to the
        // parent each time this fragment is initialised.
        this.parent = parent;
        parent.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ActionBar ab = parent.getActionBar();
        ab.setTitle(AppDelegate.configurationManager.valueForAppProperty("customerDisplayName"));
	}


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        shareNag.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();

        ActionBar ab = parent.getActionBar();
        ab.setCustomView(R.layout.portal_action_bar);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowCustomEnabled(true);

        parent.relinkActionBar();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		//listen for one of our order options to be returned
		if (AppDelegate.order.has("deliverTo")) {
			// Reads the address from the shared order rather than from the returned Intent, and
			// ignores requestCode and resultCode; the box keeps its text if deliverTo is absent.
			box.setText(AppDelegate.order.optString("deliverTo"));
		}
	}
	
	//need to be able to use certain menu items
	public boolean onCreateOptionsMenu(Menu menu) {
	    //Create the menu using the inflator
		parent.getMenuInflater().inflate(R.menu.portal_first_screen_menu, menu);
	    return true;
	}
	
	/* Button Handlers */
	
	//when the user wants to use their locaiton
	public void useLocation(View sender) {
		LoadingUtil.startLoader(parent, "Finding Location");
		// The box shows "My Location" while the lookup runs; getLocation clears it again on
		// failure.
		box.setText("My Location");
		getLocation();
	}
	
	//click on the address box
	public void hitAddressBox(View sender) {
		sender.clearFocus();
		Intent intent = new Intent(parent, PreviousAddressActivity.class);
		// The result arrives in onActivityResult, which reads only AppDelegate.order.
		startActivityForResult(intent,0);
	}
	
	//we're good to go
	public void hitGo(View sender) {
		
		try {
			// Any mode other than 0, 1 or 2 keeps the decideLater default.
			String orderType = "decideLater";
			switch (mode) {
			case 0:
				orderType = "decideLater";
				break;
			case 1:
				orderType = "pickup";
				break;
			case 2:
				orderType = "delivery";
				break;
			}
			AppDelegate.order.put("orderType", orderType);
			// Clears login-only mode so the next screens follow the ordering flow.
			AppDelegate.loginOnlyMode = false;
			Intent intent = new Intent(parent, ChooseCustomerActivity.class);
			startActivity(intent);
		} catch (JSONException e) {
			Log.e("klickorder", "Problem JSON order go!", e);
		}
	}
	
	//helper to get the location
	private void getLocation() {
		LocationManager locMan = (LocationManager) parent.getSystemService(Context.LOCATION_SERVICE);
		Location loc = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		
		//options: GPS
		if ((loc != null) && (loc.getTime() + 180000 > Calendar.getInstance().getTimeInMillis())) {
			setupLocation(loc);
			LoadingUtil.stopLoader();
			// A usable location sends the order on at once with the current mode, with no further
			// tap.
			hitGo(null);
		}
		//or network
		else {
			loc = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			
			if ((loc != null) && (loc.getTime() + 180000 > Calendar.getInstance().getTimeInMillis())) {
				setupLocation(loc);
				LoadingUtil.stopLoader();
				hitGo(null);
			}
			//or FAIL
			else {
				box.setText("");
				LoadingUtil.stopLoader();
				Toast.makeText(parent, "Could not find location.", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Sets the variables up given a location
	 */
	private void setupLocation(Location loc) {
		
		Log.i("klickorder", "Found location " + loc);
		try {
			// Blanks zipCode and deliverTo so an earlier picked address is replaced by the
			// coordinates.
			AppDelegate.order.put("zipCode", "");
			AppDelegate.order.put("deliverTo", "");
			AppDelegate.order.put("lat", loc.getLatitude());
			AppDelegate.order.put("lon", loc.getLongitude());
		} catch (JSONException e) {
			Log.e("klickorder", "Problem adding location");
		}
	}
	
	/* Mode */
	
	//click the buttons
	public void changedMode(View v) {

		// Each mode button's tag must be a numeric string such as "1"; a non-numeric tag makes
		// parseInt throw.
		mode = Integer.parseInt((String) v.getTag());

		// All three buttons are reset first, so exactly one is highlighted for modes 0 to 2 and
		// none for any other value.
		allBut.setBackgroundResource(R.drawable.all_unselected);
		pickupBut.setBackgroundResource(R.drawable.pickup_unselected);
		deliveryBut.setBackgroundResource(R.drawable.delivery_unselected);
		
		switch (mode) {
			case 0:
				allBut.setBackgroundResource(R.drawable.all_selected);
				break;
			case 1:
				pickupBut.setBackgroundResource(R.drawable.pickup_selected);
				break;
			case 2:
				deliveryBut.setBackgroundResource(R.drawable.delivery_selected);
				break;
		}
			
	}

	@Override
	public void onClick(View v) {
        Log.d("klickorder", "got onclick");
		v.clearFocus();

		// Routes every click registered in onCreateView by view id; the three mode buttons share
		// one handler.
		switch (v.getId()) {
            case R.id.pickupButton:
            case R.id.deliveryButton:
            case R.id.allButton:
                changedMode(v);
                break;
            case R.id.locationBox:
                hitAddressBox(v);
                break;
            case R.id.locationButton:
                useLocation(v);
                break;
            case R.id.findRestaurantsButton:
                hitGo(v);
                break;
        }
	}
}
