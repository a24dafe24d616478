/*
 * Loads the signed-in user's saved cards from a secure web service and shows them in a list, with
 * an add-card row appended after the real cards. update sends the request and starts a loader.
 * recieveWebserviceResponse rebuilds the adapter, wires the tap and long-press handlers and stops
 * the loader. A tap on the add row opens NewCardActivity. A long press on a card asks for
 * confirmation and sends a removal request whose response comes back into the same handler.
 * onActivityResult refreshes the list after the login or new-card screen closes.
 */
package com.welrevia.klickorder.hamburger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrevia.klickorder.webservices.WebserviceCall;
import com.welrevia.klickorder.webservices.WebserviceDelegate;
import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.activities.HamburgerMenuActivity;
import com.welrevia.pizzaappdemo.activities.NewCardActivity;
import com.welrevia.pizzaappdemo.adapters.CardAdapter;
import com.welrevia.pizzaappdemo.application.AppDelegate;
import com.welrevia.pizzaappdemo.util.ErrorHelper;
import com.welrevia.pizzaappdemo.util.LoadingUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentFragment extends HamburgerFragment implements WebserviceDelegate {
	View v;
	/**
	 * Holds the cards from the last response plus the appended add-card entry; both click handlers
	 * index into it.
	 */
	JSONArray cardsJSON;
	@Override
	public void init(HamburgerMenuActivity activity) {
		parent = activity;
	}

	@Override
	public void onResume(){
		super.onResume();
		// When the login screen was just opened, the refresh is left to onActivityResult once that
		// screen returns.
		if(!showLoginPrompt()){
			update();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		update();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.portal_fragment_payment, container, false);
		return v;
	}

	@Override
	public void recieveWebserviceResponse(final JSONObject response) {
		try {
			cardsJSON = response.getJSONArray("cards");
			JSONObject o = new JSONObject("{\"masked\":\"ADD A CREDIT CARD\",\"number\":-2}");
			// The entry is appended last, so with two stored cards the array holds three entries
			// and the add row sits at index 2.
			cardsJSON.put(o);
		} catch (JSONException e) {
			Log.e("klickorder", "Problem with parsing cards for list!", e);
		}
		String credit = response.optString("credit");
		ListView list = ((ListView)v.findViewById(android.R.id.list));
		// Kept because inside the anonymous listeners below, this refers to the listener, not the
		// fragment.
		final PaymentFragment fragment = this;
		list.setAdapter(new CardAdapter(parent, cardsJSON, credit, false, response.optInt("portalLoyaltyPoints")));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("klickorder", "Position is " + position + " and cards is this big: " + cardsJSON.length());
				// Positions run one past the array index. With three entries, positions 0, 1 and 2
				// do nothing, and position 3 (the add row) opens the new-card screen.
				if(position == 0 || position < cardsJSON.length()) {
					return;
				} else if(position >= cardsJSON.length()){
					// Here parent is the AdapterView parameter, which shadows the fragment's
					// field.
					Intent cardIntent = new Intent(parent.getContext(), NewCardActivity.class);
					PaymentFragment.this.startActivityForResult(cardIntent, 0);
				}
			}

		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				if(position == 0 || position >= cardsJSON.length()) {
					return false;
				} 

				// Position p maps to array index p - 1, so position 1 is the first card.
				final JSONObject card = cardsJSON.optJSONObject(position - 1);

				new AlertDialog.Builder(parent)
				.setTitle("Delete Card?")
				.setMessage("Are you sure you want to delete this card?")
				.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoadingUtil.startLoader(parent, "Removing Card");
						new WebserviceCall(WebserviceCall.Service.REMOVE_CARD_SERVICE, fragment, card.optString("number")).makeSecure().call();
					}})
					.setNeutralButton("Dismiss", null).show();
				return true;
			}

		});
		LoadingUtil.stopLoader();
	}

	@Override
	public void recieveWebserviceError(final JSONObject error) {
		ErrorHelper.showError(this.parent, error, false);
	}

	@Override
	public void recieveWebserviceVersionMismatch(JSONObject mismatch) {}

	@Override
	public Context getApplicationContext() {
		return null;
	}
	@Override
	public void update() {
		// If we have a token, retrieve the user's card info and display it
		if(AppDelegate.token != null && !AppDelegate.token.isEmpty()){
			Log.d("KlickOrder", "Sending request for cards..");
			LoadingUtil.startLoader(parent, "Loading Cards..");
			new WebserviceCall(WebserviceCall.Service.PAYMENT_METHOD_SERVICE, this, "").makeSecure().call();
		} else {
			// Otherwise, show the box for them to log in or sign up
			if(v != null){
				v.findViewById(R.id.paymentburgerNLI).setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onStart(){
		super.onStart();
		((TextView)parent.getActionBar().getCustomView().findViewById(R.id.hamburger_title)).setText("Payment");
	}
}
