/*
 * Lets the user type a promo code and redeem it through a web service. The server's message is
 * shown in a dialog on success, and an error dialog is shown otherwise. A loader is started in
 * onClick and stopped in the success handler. Creating the view also opens the login prompt when
 * no password is stored.
 */
package com.welrevia.klickorder.hamburger;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welrevia.klickorder.webservices.WebserviceCall;
import com.welrevia.klickorder.webservices.WebserviceDelegate;
import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.activities.HamburgerMenuActivity;
import com.welrevia.pizzaappdemo.util.ErrorHelper;
import com.welrevia.pizzaappdemo.util.LoadingUtil;

import org.json.JSONObject;

public class PromotionsFragment extends HamburgerFragment implements View.OnClickListener, WebserviceDelegate {
	EditText promoBox;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.portal_fragment_promo, container, false);
		promoBox = ((EditText)v.findViewById(R.id.promoBox));
		((Button)v.findViewById(R.id.promoSubmitButton)).setOnClickListener(this);
		// The return value is ignored, so the form is shown whether or not the login screen opens.
		showLoginPrompt();
		return v;
	}

	@Override
	public void init(HamburgerMenuActivity activity) {
		this.parent = activity;
	}

	@Override
	public void onClick(View v) {
		LoadingUtil.startLoader(parent, "Redeeming code..");
		// Spaces and line breaks are stripped, so ' ab c' followed by a newline is sent as 'abc'.
		String code = promoBox.getText().toString().replace(" ", "").replace("\n", "");
		new WebserviceCall(WebserviceCall.Service.CLAIM_PROMO_SERVICE, this, code).call();
	}

	@Override
	public void update() {}

	@Override
	public void recieveWebserviceResponse(JSONObject response) {
		new AlertDialog.Builder(parent)
		.setTitle("Success")
		.setMessage(response.optString("message"))
		.setNegativeButton("Sweet!", null).show();
		LoadingUtil.stopLoader();
	}

	@Override
	public void recieveWebserviceError(JSONObject error) {
		ErrorHelper.showError(parent, error, false);
	}

	@Override
	public void recieveWebserviceVersionMismatch(JSONObject mismatch) {}

	@Override
	public Context getApplicationContext() {
		// Returns the host activity, which init must have set beforehand.
		return parent;
	}
	
	@Override
	public void onStart(){
		super.onStart();
		((TextView)parent.getActionBar().getCustomView().findViewById(R.id.hamburger_title)).setText("Promotions");
	}
}
