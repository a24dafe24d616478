/*
 * Lets the user redeem a promotion code. The submit button sends the typed code to the claim-promo
 * service, a successful reply is shown in a dialog with the server's message, and an error goes to
 * ErrorHelper.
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

public class PromoActivity extends Activity implements View.OnClickListener, WebserviceDelegate {
	EditText promoBox;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.portal_fragment_promo);
		ActionBarUtil.setTitle(this, "Promotions");
        ActionBarUtil.displayBackButton(this);

        promoBox = (EditText)findViewById(R.id.promoBox);
        ((Button)findViewById(R.id.promoSubmitButton)).setOnClickListener(this);
	}
	
	public void onClick(View arg0) {
		//Submit the current contents of the box
		LoadingUtil.startLoader(this, "Redeeming code..");
		// All spaces and newlines are removed, so " AB 12\n" is sent as "AB12".
		String code = promoBox.getText().toString().replace(" ", "").replace("\n", "");
		new WebserviceCall(WebserviceCall.Service.CLAIM_PROMO_SERVICE,
				this, code).call();
		
	}

	/**
	 * Only the message field of the reply is shown.
	 */
	public void recieveWebserviceResponse(JSONObject response) {
		new AlertDialog.Builder(this)
		.setTitle("Success")
		.setMessage(response.optString("message"))
		.setNegativeButton("Sweet!", null).show();
		
		LoadingUtil.stopLoader();
		
	}

	public void recieveWebserviceError(JSONObject error) {
		ErrorHelper.showError(this, error, false);

	}

	public void recieveWebserviceVersionMismatch(JSONObject mismatch) {
		//No-op

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
