/*
 * Loads the user's saved cards from the secure payment-method service and lists them, with an
 * extra "ADD A CREDIT CARD" entry appended to the end of the array. Each response rebuilds the
 * shared cardsJSON, and both click handlers index into it with position minus one, so list
 * position 0 is never mapped to a card. A tap on a card writes its number into AppDelegate.order
 * as cardIndex and finishes. A tap on the appended entry opens NewCardActivity. A long press
 * offers to delete a card through the remove-card service.
 */
package com.welrevia.pizzaappdemo.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.welrevia.klickorder.webservices.WebserviceCall;
import com.welrevia.klickorder.webservices.WebserviceDelegate;
import com.welrevia.pizzaappdemo.adapters.CardAdapter;
import com.welrevia.pizzaappdemo.application.AppDelegate;
import com.welrevia.pizzaappdemo.util.ActionBarUtil;
import com.welrevia.pizzaappdemo.util.ErrorHelper;
import com.welrevia.pizzaappdemo.util.LoadingUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to show a list of payment methods
 */
public class PaymentMethodActivity extends ListActivity implements WebserviceDelegate {

	/**
	 * Set only by recieveWebserviceResponse, so it is null until the first response arrives; the
	 * last element is always the appended add-card entry.
	 */
	private JSONArray cardsJSON;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("klickorder", "Position is " + position + " and cards is this big: " + cardsJSON.length());
				// Worked case with two saved cards (length 3): positions 1 and 2 give index 0 and
				// 1 and select a card, positions 3 and 4 open NewCardActivity, and position 5
				// (index 4 > 3) opens PromoActivity.
				if (position != 0) {
					int index = position - 1;
					if (index > cardsJSON.length()) {
						Intent intent = new Intent(PaymentMethodActivity.this, PromoActivity.class);
						startActivity(intent);
					}
					else {
						if (index > cardsJSON.length()) {
							index = cardsJSON.length();
						}
						// Only indexes before the last element are real cards; the last one is the
						// add-card entry with number -2.
						if (index < cardsJSON.length() - 1) {
							try {
								// The card's numeric "number" field, not its list index, is stored
								// under cardIndex.
								AppDelegate.order.put("cardIndex", cardsJSON.getJSONObject(index).getInt("number"));
								finish();
							} catch (JSONException e) {
								Log.e("klickorder", "Problem adding payment method to order");
							}
						}
						else {
							Intent intent = new Intent(PaymentMethodActivity.this, NewCardActivity.class);
							startActivity(intent);
						}
					}
				}
				
			}
			
		});
		
		final PaymentMethodActivity activity = this;
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				// With length 3, only positions 1 and 2 qualify, so the add-card entry cannot be
				// deleted.
				if ((position != 0) && (position < cardsJSON.length())) {
					final JSONObject card = cardsJSON.optJSONObject(position - 1);
					new AlertDialog.Builder(activity)
					.setTitle("Delete Card?")
					.setMessage("Are you sure you want to delete this card?")
					.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LoadingUtil.startLoader(activity, "Removing Card");
							// The card number is sent as a string, and this activity is passed as
							// the delegate for the reply.
							new WebserviceCall(WebserviceCall.Service.REMOVE_CARD_SERVICE, activity, card.optString("number")).makeSecure().call();
						}
					})
					.setNeutralButton("Dismiss", null)
					.show();
					// Returning true consumes the long press so no normal click follows; false
					// lets the tap be handled as a click.
					return true;
				}
				return false;
			}
			
		});
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Clears the old list so stale cards are not shown while the new request is loading.
		setListAdapter(null);
		
		ActionBarUtil.setTitle(this, "SELECT A CREDIT CARD");
		LoadingUtil.startLoader(this, "Loading Cards..");
		new WebserviceCall(WebserviceCall.Service.PAYMENT_METHOD_SERVICE, this, "").makeSecure().call();
	}
	
	@Override 
	public void onResume() {
		super.onResume();
		
		// This runs on every resume as well as after onStart, so returning from NewCardActivity
		// fetches the list again.
		LoadingUtil.startLoader(this, "Loading Cards..");
		new WebserviceCall(WebserviceCall.Service.PAYMENT_METHOD_SERVICE, this, "").makeSecure().call();
	}

	@Override
	public void recieveWebserviceResponse(JSONObject resp) {
		
		try {
		    cardsJSON = resp.getJSONArray("cards");
            // Appended after the server cards so it is always the last row.
            cardsJSON.put(new JSONObject("{\"masked\":\"ADD A CREDIT CARD\",\"number\":-2}"));
            
            // A length of 1 means the server returned no cards, only the appended entry.
            if (cardsJSON.length() == 1) {
                Toast.makeText(this, "A Credit Card is Required for Checkout",Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e1) {
            Log.e("klickorder", "Problem with parsing cards for list!", e1);
        }
		
		String credit = resp.optString("credit");
		
		// The adapter is also given the "credit" string and "portalLoyaltyPoints" from the same
		// response.
		setListAdapter(new CardAdapter(this, cardsJSON, credit, true, resp.optInt("portalLoyaltyPoints")));
		LoadingUtil.stopLoader();
	}

	@Override
	public void recieveWebserviceError(JSONObject error) {
		ErrorHelper.showError(this, error);
	}

	@Override
	public void recieveWebserviceVersionMismatch(JSONObject resp) {
	}

}
