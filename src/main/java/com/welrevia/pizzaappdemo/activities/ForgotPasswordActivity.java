/*
 * Asks the server to send a password reset email for the address typed in. The submit button
 * checks the field and shows an error dialog when it is empty. Otherwise it starts a loader and
 * calls the forgot-password service, passing this activity as delegate and the email as its
 * argument. A success response shows a confirmation dialog and stops the loader, errors go to
 * ErrorHelper, and the action bar back button closes the screen.
 */
package com.welrevia.pizzaappdemo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welrevia.klickorder.webservices.WebserviceCall;
import com.welrevia.klickorder.webservices.WebserviceDelegate;
import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.util.ActionBarUtil;
import com.welrevia.pizzaappdemo.util.ErrorHelper;
import com.welrevia.pizzaappdemo.util.LoadingUtil;

import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity implements WebserviceDelegate {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);

		ActionBarUtil.setTitle(this, "Forgot Password");
		ActionBarUtil.displayBackButton(this);
		
		Button submitButton = (Button)findViewById(R.id.forgotPasswordSubmit);

		// A final reference lets the anonymous click listener reach this activity for finding
		// views, building dialogs and acting as the service delegate.
		final ForgotPasswordActivity activity = this;

		submitButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				EditText emailBox = (EditText)activity.findViewById(R.id.forgotPasswordEmail);
				String email = emailBox.getText().toString();
				// An empty field stops here with a dialog and no service call. Any non-empty text
				// is sent unchanged.
				if(email == null || email.isEmpty()){
					new AlertDialog.Builder(activity)
					.setTitle("Error")
					.setMessage("You need to enter an email address!")
					.setNeutralButton("Okay", null)
					.show();
					
				}else{
					LoadingUtil.startLoader(activity, "Sending Password Reset Email..");
					WebserviceCall forgotPasswordService = new WebserviceCall(WebserviceCall.Service.FORGOT_PASSWORD_SERVICE, activity, email);
					forgotPasswordService.call();
				}

			}

		});
	}


	@Override
	public void recieveWebserviceVersionMismatch(JSONObject response) {
	}


	@Override
	public void recieveWebserviceResponse(JSONObject response) {
		new AlertDialog.Builder(this)
		.setTitle("Password Reset Sent!")
		.setMessage("You have been sent an email with instructions to reset your password.  Please check your email and follow the included instructions.")
		.setNeutralButton("Okay", null)
		.show();
		LoadingUtil.stopLoader();
	}


	@Override
	public void recieveWebserviceError(JSONObject response) {
		ErrorHelper.showError(this, response);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
