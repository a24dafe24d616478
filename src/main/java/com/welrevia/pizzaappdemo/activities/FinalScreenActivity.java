/*
 * Confirms the current order with the server and shows the outcome. onCreate starts a loader and
 * sends the confirm-order call with an empty body. On success, recieveWebserviceResponse fills the
 * status, number, total, address, time and loyalty-star views from the response, uses
 * AppDelegate.order's orderType to pick pickup or delivery wording, and stops the loader. An error
 * with code 14 gets a dialog that either finishes this screen or relaunches the app; other errors
 * go to ErrorHelper.
 */
package com.welrevia.pizzaappdemo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrevia.klickorder.webservices.WebserviceCall;
import com.welrevia.klickorder.webservices.WebserviceDelegate;
import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.application.AppDelegate;
import com.welrevia.pizzaappdemo.util.ErrorHelper;
import com.welrevia.pizzaappdemo.util.LoadingUtil;

import org.json.JSONObject;

public class FinalScreenActivity extends Activity implements WebserviceDelegate{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_final_screen);
		
		LoadingUtil.startLoader(this, "Confirming Order..");
		
		 WebserviceCall confirmOrderService = new WebserviceCall(WebserviceCall.Service.CONFIRM_ORDER_SERVICE, this, null).setBody("").makeSecure();
	     confirmOrderService.call();
	}
	
	@Override
	public void recieveWebserviceResponse(JSONObject response) {
		// Parse the response data and populate the confirmation screen
		TextView tv = (TextView) findViewById(R.id.finalOrderStatus);
		// optString yields an empty string for a missing key, so an absent field shows only its
		// label.
		tv.setText("Order Status: " + response.optString("message"));
		
		tv = (TextView) findViewById(R.id.finalOrderNumber);
		tv.setText("Order #" + response.optString("orderNumber"));
		
		tv = (TextView) findViewById(R.id.finalOrderTotal);
		tv.setText("Order Total: $" + response.optString("total"));
		
		tv = (TextView) findViewById(R.id.finalAddressInfo);
		// Any orderType other than "pickup", including a missing one, gets the delivery wording.
		if(AppDelegate.order.optString("orderType").equals("pickup")){
			tv.setText("Being picked up from:\n" + response.optString("orderAddr"));
		}else{
			tv.setText("Being delivered to:\n" + response.optString("orderAddr"));
		}
		
		tv = (TextView) findViewById(R.id.finalOrderTime);
		if(AppDelegate.order.optString("orderType").equals("pickup")){
			tv.setText("Ready in:\n" + response.optString("orderTime"));
		}else{
			tv.setText("Be there in:\n" + response.optString("orderTime"));
		}
		
		// optInt gives 0 when the key is absent, which leaves every star grey.
		int pointsEarned = response.optInt("loyaltyPoints");
		LinearLayout starContainer = (LinearLayout) findViewById(R.id.finalLoyaltyPointsStars);
		for(int i=0; i < starContainer.getChildCount(); i++){
			ImageView iv = (ImageView) starContainer.getChildAt(i);
			if(iv!=null){
				// Each child star's string tag is parsed as an int, and the star turns gold when
				// that number is below pointsEarned. For example, with 3 points, stars tagged 0, 1
				// and 2 turn gold and a star tagged 3 stays grey.
				if(Integer.parseInt((String) iv.getTag()) < pointsEarned){
					iv.setImageResource(R.drawable.star_gold);
				}else{
					iv.setImageResource(R.drawable.star_grey);
				}
			}
		}
		
		Button newOrder = (Button)findViewById(R.id.newOrderButton);
		newOrder.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Relaunches the app's launch activity. FLAG_ACTIVITY_CLEAR_TOP removes the
				// activities above it when it is already in the task, so a new order starts from
				// that entry screen.
				Intent intent = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage( getBaseContext().getPackageName() );
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			
		});
		
		LoadingUtil.stopLoader();
	}
	
	@Override
	public void recieveWebserviceError(JSONObject response) {
		if(response.optInt("errorCode") == 14){
			final FinalScreenActivity activity = this;
			// The loader is closed before the dialog, which cannot be cancelled and must be
			// dismissed with one of its two buttons.
			LoadingUtil.stopLoader();
			new AlertDialog.Builder(this)
			.setTitle(response.optString("errorTitle"))
			.setMessage(response.optString("errorMessage"))
			.setPositiveButton("Change Card", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Finishing returns to the screen that started this one.
					activity.finish();
				}
				
			})
			.setNegativeButton("Cancel Order", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage( getBaseContext().getPackageName() );
                    // setFlags replaces any flags the launch intent already carries, unlike
                    // addFlags in the New Order button.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
				}
				
			})
			.setCancelable(false)
			.show();
		}else{
			ErrorHelper.showError(this, response);
		}
	}

	@Override
	public void recieveWebserviceVersionMismatch(JSONObject response) {
		
	}

	
}
