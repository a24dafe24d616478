/*
 * Handles the sign-in form, and opens the forgot-password and new-account screens. A login request
 * posts the email, password and device identifier to the secure URL. Its answer goes through
 * signedIn(), which NewUserActivity reuses, and then through goOn(). goOn() decides between
 * returning RESULT_OK to the caller and opening checkout.
 */
package com.welrevia.pizzaappdemo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.welrevia.klickorder.webservices.WebserviceCall;
import com.welrevia.klickorder.webservices.WebserviceDelegate;
import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.application.AppDelegate;
import com.welrevia.pizzaappdemo.util.ActionBarUtil;
import com.welrevia.pizzaappdemo.util.AutoLoginWorker;
import com.welrevia.pizzaappdemo.util.ErrorHelper;
import com.welrevia.pizzaappdemo.util.LoadingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a returning user in, or hands over to account creation. Signed in, it returns to its
 * caller in loginOnlyMode and goes on to checkout otherwise.
 */
public class LoginActivity extends Activity implements WebserviceDelegate, View.OnClickListener {

	/**
	 * These are kept between onClick and the answer so that signedIn() can save the same
	 * credentials that were sent.
	 */
	String email;
	String password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_returninguser);
		ActionBarUtil.setTitle(this, "Sign In");
		ActionBarUtil.displayBackButton(this);

		findViewById(R.id.loginButton).setOnClickListener(this);
		findViewById(R.id.forgotPasswordButton).setOnClickListener(this);
		findViewById(R.id.newUserButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.forgotPasswordButton) {
			startActivity(new Intent(this, ForgotPasswordActivity.class));
		} else if (v.getId() == R.id.newUserButton) {
			startActivityForResult(new Intent(this, NewUserActivity.class), 0);
		} else {
			// The email is trimmed but the password is not, so spaces around a password are sent
			// as typed.
			email = ((EditText) findViewById(R.id.loginEmailAddress)).getText().toString().trim();
			password = ((EditText) findViewById(R.id.loginPassword)).getText().toString();
			if (email.isEmpty() || password.isEmpty()) {
				new AlertDialog.Builder(this)
				.setTitle("Error")
				.setMessage("Please enter your email and password.")
				.setNeutralButton("Okay", null)
				.show();
				return;
			}
			LoadingUtil.startLoader(this, "Signing In..");
			try {
				JSONObject req = new JSONObject();
				req.put("userEmail", email);
				req.put("password", password);
				req.put("deviceID", ((AppDelegate) getApplication()).getDeviceIdentifier());
				// The customer name from the app configuration fills the login path template.
				new WebserviceCall(WebserviceCall.Service.LOGIN_SERVICE, this, AppDelegate.configurationManager.valueForAppProperty("custName"))
					.setBody(req)
					.makeSecure()
					.call();
			} catch (JSONException e) {
				Log.e("klickorder", "Problem building the login!", e);
			}
		}
	}

	/**
	 * Keeps the session as the automatic login does and remembers the credentials.
	 */
	static void signedIn(Activity activity, JSONObject json, String email, String password) {
		// Passes the login answer to a new AutoLoginWorker as if it had received it itself, so
		// both sign-in paths store the session the same way. It then saves the credentials and
		// hides the loader started by the calling screen.
		new AutoLoginWorker().recieveWebserviceResponse(json);
		((AppDelegate) activity.getApplication()).saveUser(email, password);
		LoadingUtil.stopLoader();
	}

	/**
	 * In loginOnlyMode the caller gets RESULT_OK and continues on its own; otherwise checkout
	 * opens. Either way this screen closes.
	 */
	private void goOn() {
		if (AppDelegate.loginOnlyMode) {
			setResult(RESULT_OK);
		} else {
			startActivity(new Intent(this, CheckoutActivity.class));
		}
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A new account is signed in already.
		if (resultCode == RESULT_OK) {
			// Only NewUserActivity is started for a result here, so RESULT_OK means its account
			// was created and signed in through signedIn().
			goOn();
		}
	}

	@Override
	public void recieveWebserviceResponse(JSONObject response) {
		signedIn(this, response, email, password);
		goOn();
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
