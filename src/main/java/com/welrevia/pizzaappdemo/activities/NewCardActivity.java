/*
 * Sends a new payment card to the secure add-card service and closes once the server accepts it.
 * The fields are only trimmed here and not checked locally. On an error the form stays open with
 * its entries kept.
 */
package com.welrevia.pizzaappdemo.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.welrevia.klickorder.webservices.WebserviceCall;
import com.welrevia.klickorder.webservices.WebserviceDelegate;
import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.util.ActionBarUtil;
import com.welrevia.pizzaappdemo.util.ErrorHelper;
import com.welrevia.pizzaappdemo.util.LoadingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a payment card for the signed-in user; the server checks it and its error keeps the form
 * open.
 */
public class NewCardActivity extends Activity implements WebserviceDelegate {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_card);
		ActionBarUtil.setTitle(this, "Add a Card");
		ActionBarUtil.displayBackButton(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.new_card_menu, menu);
		return true;
	}

	/**
	 * Returns a field's trimmed text; an empty field is sent as "".
	 */
	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	public void addCard(MenuItem item) {
		// The loader is only stopped here on success; the error path leaves it to ErrorHelper.
		LoadingUtil.startLoader(this, "Adding Card..");
		try {
			JSONObject card = new JSONObject();
			card.put("number", text(R.id.newCardNumber));
			card.put("exp", text(R.id.newCardExpMonth));
			card.put("cvv", text(R.id.newCardCVV));
			card.put("zip", text(R.id.newCardZip));
			// No path parameters are given, so the template gets an empty argument array.
			new WebserviceCall(WebserviceCall.Service.ADD_CARD_SERVICE, this).setBody(card).makeSecure().call();
		} catch (JSONException e) {
			Log.e("klickorder", "Problem building the card!", e);
		}
	}

	@Override
	public void recieveWebserviceResponse(JSONObject response) {
		LoadingUtil.stopLoader();
		finish();
	}

	@Override
	public void recieveWebserviceError(JSONObject error) {
		ErrorHelper.showError(this, error, false);
	}

	@Override
	public void recieveWebserviceVersionMismatch(JSONObject mismatch) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
