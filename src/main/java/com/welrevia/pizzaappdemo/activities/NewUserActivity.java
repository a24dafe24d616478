/*
 * Account-creation form. It checks the input locally, posts the name, phone, email, password and
 * device identifier to the secure new-user service, and on success signs the account in through
 * LoginActivity.signedIn. It then returns RESULT_OK, which the login screen's onActivityResult
 * uses to continue.
 */
package com.welrevia.pizzaappdemo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.welrevia.klickorder.webservices.WebserviceCall;
import com.welrevia.klickorder.webservices.WebserviceDelegate;
import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.application.AppDelegate;
import com.welrevia.pizzaappdemo.util.ActionBarUtil;
import com.welrevia.pizzaappdemo.util.ErrorHelper;
import com.welrevia.pizzaappdemo.util.LoadingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an account and signs it in; returns RESULT_OK to the login screen that opened it.
 */
public class NewUserActivity extends Activity implements WebserviceDelegate {

	/**
	 * These hold the values that were sent, so the answer handler can save exactly those
	 * credentials.
	 */
	String email;
	String password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_user);
		ActionBarUtil.setTitle(this, "Create Account");
		ActionBarUtil.displayBackButton(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.new_user_menu, menu);
		return true;
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	public void saveUser(MenuItem item) {
		String name = text(R.id.newUserName);
		String phone = text(R.id.newUserPhone);
		email = text(R.id.newUserEmail);
		// Unlike the other fields, the password and its confirmation are compared untrimmed.
		password = ((EditText) findViewById(R.id.newUserPassword)).getText().toString();
		String problem = null;
		if (name.isEmpty() || phone.isEmpty() || email.isEmpty() || password.isEmpty()) {
			problem = "Please fill in every field.";
		} else if (!email.equals(text(R.id.newUserEmailConf))) {
			problem = "The email addresses do not match.";
		} else if (!password.equals(((EditText) findViewById(R.id.newUserPasswordConf)).getText().toString())) {
			problem = "The passwords do not match.";
		}
		if (problem != null) {
			new AlertDialog.Builder(this)
			.setTitle("Error")
			.setMessage(problem)
			.setNeutralButton("Okay", null)
			.show();
			return;
		}
		LoadingUtil.startLoader(this, "Creating Account..");
		try {
			JSONObject req = new JSONObject();
			req.put("name", name);
			req.put("phone", phone);
			req.put("userEmail", email);
			req.put("password", password);
			req.put("deviceID", ((AppDelegate) getApplication()).getDeviceIdentifier());
			new WebserviceCall(WebserviceCall.Service.NEW_USER_SERVICE, this, AppDelegate.configurationManager.valueForAppProperty("custName"))
				.setBody(req)
				.makeSecure()
				.call();
		} catch (JSONException e) {
			Log.e("klickorder", "Problem building the new account!", e);
		}
	}

	@Override
	public void recieveWebserviceResponse(JSONObject response) {
		// This stores the session and credentials the same way a normal login does, and it also
		// stops the loader started in saveUser.
		LoginActivity.signedIn(this, response, email, password);
		setResult(RESULT_OK);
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
