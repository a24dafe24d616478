/*
 * Drives checkout. When updatePayment is set, a refresh first asks the payment-method service for
 * the user's cards. The card reply picks a card name, clears the flag and refreshes again, so the
 * checkout service then prices the shared AppDelegate.order. The checkout reply fills the
 * breakdown, the split texts and orderComplete, then either redraws the list or, after the tip
 * dialog, goes straight on to placeOrder. placeOrder moves to the final screen only once the order
 * is complete and a card is named, asking once for a tip on delivery orders and asking for
 * confirmation on split orders.
 */
package com.welrevia.pizzaappdemo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welrevia.klickorder.webservices.WebserviceCall;
import com.welrevia.klickorder.webservices.WebserviceDelegate;
import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.adapters.CheckoutAdapter;
import com.welrevia.pizzaappdemo.application.AppDelegate;
import com.welrevia.pizzaappdemo.util.ActionBarUtil;
import com.welrevia.pizzaappdemo.util.ErrorHelper;
import com.welrevia.pizzaappdemo.util.LoadingUtil;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutActivity extends ListActivity implements WebserviceDelegate{
	JSONObject orderResponse;
	JSONObject paymentResponse;
	/**
	 * Chooses the service refreshScreen calls: true fetches the user's cards, false sends the
	 * order to checkout. It starts true and is set again by the payment and promo rows, so coming
	 * back from those screens re-reads the cards first.
	 */
	boolean updatePayment;
	boolean orderComplete;
	String selectedCardName;
	/**
	 * The checkout reply's order array with the charges appended in place; it is the same array
	 * object held inside orderResponse.
	 */
	JSONArray orderBreakdown;
	/**
	 * Set only by the tip dialog and cleared only by the checkout branch of the response handler,
	 * so it survives a card fetch in between and triggers one placeOrder per setting.
	 */
	boolean continueOnSuccess;
	/**
	 * Set when the tip dialog opens and reset only in onCreate, so the dialog appears at most once
	 * per activity instance.
	 */
	boolean showedTip;
	/**
	 * Tip amount in currency units; 0 means no tip and is what makes delivery orders show the tip
	 * dialog.
	 */
	float tip;
	/**
	 * These four split texts are replaced by every checkout reply; optString turns an absent key
	 * into an empty string.
	 */
	String splitMessage;
	String splitWarning;
	String splitFinalNotice;
	String splitFinalNoticeHeader;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        ActionBarUtil.setTitle(this, "Checkout");
        ActionBarUtil.displayBackButton(this);
        updatePayment = true;
        orderComplete = false;
        continueOnSuccess = false;
        showedTip = false;
        tip = 0;
        // No adapter is set until the first reply arrives, so the list starts empty.
        setListAdapter(null);
    }
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on first show and on every return from a child screen, so the order is re-priced
		// each time, with cards re-read first if updatePayment was set.
		refreshScreen();
	}
	
	public void cancelOrder(){
		AppDelegate.resetOrder();
		// Relaunches the app's launch activity after the shared order is reset; CLEAR_TOP drops
		// the activities above it if it is already in the task.
		Intent intent = getBaseContext().getPackageManager()
        .getLaunchIntentForPackage( getBaseContext().getPackageName() );

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity( intent );
	}
	
	public void placeOrder(){
		Log.d("klickorder","placing order; order complete ?" + orderComplete);
		// The toast below shows whenever either check fails, including an incomplete order that
		// already has a card.
		if(orderComplete && selectedCardName!=null){
			// Only delivery orders with no tip and no earlier prompt get the tip dialog. Choosing
			// no tip there leaves tip at 0 but showedTip true, so the next call passes this check.
			if(AppDelegate.doDelivery && tip==0 && !showedTip){
				showTipNag();
			}
			else{
				// A split order needs Yes in the confirmation dialog before the final screen
				// opens; No just closes the dialog.
				if(orderResponse!=null && orderResponse.has("split"))
				{
					new AlertDialog.Builder(this)
			        .setTitle(splitFinalNoticeHeader)
			        .setMessage(splitFinalNotice)
			        .setNegativeButton("No", null)
			        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(CheckoutActivity.this, FinalScreenActivity.class);
							startActivity(intent);
						}
					})
			        .show();
				}
				
				else{
					Intent intent = new Intent(this,FinalScreenActivity.class);
					startActivity(intent);
				}
			}
		}
		else{
			Toast.makeText(this, "Please select a payment method", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The dialog sets fields, closes and re-prices the order. Once the checkout response returns,
	 * continueOnSuccess makes it call placeOrder again, once, instead of redrawing the list.
	 */
	public void showTipNag(){
		// Set first, so the dialog is not offered again even if it is cancelled without a choice.
		showedTip = true;
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.tip_dialog);
		dialog.setTitle("How much for the tip?");
		dialog.setCancelable(true);
		final TextView tipAmnt = (TextView) dialog.findViewById(R.id.tipAmount);
		View.OnClickListener precentButLis = new View.OnClickListener() {
			
			public void onClick(View v) {
				// Each percentage button's tag holds a rate as a numeric string, which is
				// multiplied by tmpTotal: a tag of 0.15 with tmpTotal 40 shows 6.00. The ##.00
				// pattern drops a leading zero, so 0.5 shows .50.
				double prec = Double.parseDouble((String) v.getTag());
				DecimalFormat format = new DecimalFormat("##.00");
				tipAmnt.setText(format.format(AppDelegate.order.optDouble("tmpTotal")*prec));
			}
		};
		((Button) dialog.findViewById(R.id.tenPercentButton)).setOnClickListener(precentButLis);
		((Button) dialog.findViewById(R.id.fifteenPercentButton)).setOnClickListener(precentButLis);
		((Button) dialog.findViewById(R.id.twentyPercentButton)).setOnClickListener(precentButLis);
		final CheckoutActivity activity = this;
		View.OnClickListener decisionListener = new View.OnClickListener() {
			
			public void onClick(View v) {
				if(((String) v.getTag()).equals("tip")){
					if(tipAmnt.getText().toString().isEmpty()){
						Toast.makeText(activity, "You forgot to enter a tip!", Toast.LENGTH_SHORT).show();
						return;
					}
					// Dollar signs and spaces are stripped before parsing, so typed text "$ 5"
					// becomes 5.0.
					tip = Float.parseFloat(tipAmnt.getText().toString().replace("$", "").replace(" ", ""));
				}
				else{
					tip = 0;										
				}
				// Re-pricing with continueOnSuccess set makes the checkout reply call placeOrder
				// instead of redrawing the list.
				dialog.dismiss();
				continueOnSuccess = true;
				refreshScreen();
			}
		};
		((Button) dialog.findViewById(R.id.noTipButton)).setOnClickListener(decisionListener);
		((Button) dialog.findViewById(R.id.addTipButton)).setOnClickListener(decisionListener);
		dialog.show();
		
	}
	
	public void setTip(int prec){
		// prec is a whole percentage: setTip(15) with tmpTotal 40 gives 0.15 × 40 = 6.0.
		// continueOnSuccess is not set, so the following checkout reply redraws the list.
		float tprec = prec/100f;
		double subtotal = AppDelegate.order.optDouble("tmpTotal");
		tip = (float)subtotal*tprec;
		refreshScreen();
	}
	
	public void setupList(){
		// Split text goes to the adapter only when the checkout reply carries a split key;
		// otherwise it gets an empty string.
		boolean showSplit = orderResponse!=null && orderResponse.has("split");
		final CheckoutActivity activity = this;
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CheckoutAdapter adapter = (CheckoutAdapter) getListAdapter();
				// Rows are found relative to the adapter's paymentHeader index: one below opens
				// payment methods, two below the split screen, three below promo codes. Other rows
				// do nothing.
				if(position==adapter.paymentHeader+1){
					updatePayment = true;
					Intent intent = new Intent(activity,PaymentMethodActivity.class);
					startActivity(intent);
				}
				else if(position==adapter.paymentHeader+2)	{
					Intent intent = new Intent(CheckoutActivity.this,SelectSplitActivity.class);
					intent.putExtra("splitMessage", splitWarning);
					startActivity(intent);
				}
				else if(position==adapter.paymentHeader+3){
					updatePayment = true;
					Intent intent = new Intent(CheckoutActivity.this,PromoActivity.class);
					startActivity(intent);
				}
			}
		});
		setListAdapter(new CheckoutAdapter(this, orderBreakdown,selectedCardName,showSplit?splitMessage:""));
	}
	
	public void refreshScreen(){
		LoadingUtil.startLoader(this);
		Log.d("klickorder", "Updating checkout screen...update payment is "+updatePayment);
		final JSONObject order = AppDelegate.order;
		try {
			// Order type, pickup location, tip and split request are written into the shared order
			// before every call.
			order.put("orderType", AppDelegate.doDelivery?"delivery":"pickup");
			// In pickup mode getInt throws when tmp_pickupLoc is missing; the catch only logs, and
			// the tip and split fields below are skipped for that call.
			if(AppDelegate.doDelivery)
				order.remove("pickupFrom");
			else 
				order.put("pickupFrom", order.getInt("tmp_pickupLoc"));
			// A tip is written only when it is positive.
			if(tip>0)
				order.put("tip", tip);
			// The requestsSplit key carries its own name as value, next to the splitUsers list.
			if(AppDelegate.splitUsers!=null){
				order.put("requestsSplit", "requestsSplit");
				order.put("splitUsers", AppDelegate.splitUsers);
			}
		} catch (JSONException e) {
			Log.e("klickorder","Problem building order",e);
		}
		
		Log.d("klickorder", "Token is "+AppDelegate.token);
		if(updatePayment){
			// A recognised card reply clears updatePayment and calls back here, so this fetch
			// leads to a checkout call.
			new WebserviceCall(WebserviceCall.Service.PAYMENT_METHOD_SERVICE, this).makeSecure().call();
		}
		else{
			// Checkout is sent with the configured custName and the whole order as body.
			new WebserviceCall(WebserviceCall.Service.CHECKOUT_SERVICE,this,AppDelegate.configurationManager.valueForAppProperty("custName")).setBody(order).makeSecure().call();
		}
		
		
		
	}
	
	public void recieveWebserviceResponse(JSONObject response) {
		// Replies are told apart by comparing responseType with values from the configuration; an
		// unknown type is only logged.
		if(response.optString("responseType").equals(AppDelegate.configurationManager.valueForConnectionProperty("checkoutServiceResponseType"))){
			
			orderResponse = response;
			orderBreakdown = response.optJSONArray("order");
			Log.d("klickorder", "Got order of "+orderBreakdown);
			// Charges are appended after the order items only when both arrays exist, so the
			// adapter receives items followed by charges.
			if(orderBreakdown!=null && response.optJSONArray("charges")!=null){
				for (int x = 0; x < response.optJSONArray("charges").length(); x++) {
					orderBreakdown.put(response.optJSONArray("charges").optJSONObject(x));
				}
			}
			// optBoolean yields false when the key is absent, which stops placeOrder from going
			// on.
			orderComplete = response.optBoolean("orderComplete");
			splitMessage = response.optString("splitShortDisclaimer");
			splitWarning = response.optString("splitDisclaimer");
			splitFinalNotice = response.optString("splitFinalNotice");
			splitFinalNoticeHeader = response.optString("splitFinalNoticeHeader");
			Log.d("klickorder", "Added charges to get "+orderBreakdown);
			// Taken after the tip dialog. The flag is cleared first so a later reply redraws
			// normally, and no list or popup is shown on this path.
			if(continueOnSuccess){
				continueOnSuccess = false;
				LoadingUtil.stopLoader();
				placeOrder();
			}
			else{
				Log.d("klickorder","Displaying list");		
				
				// The popup shows only when the reply has a popup key, before the list is rebuilt.
				if(response.has("popup")){
					new AlertDialog.Builder(this)
					.setTitle(response.optString("popupTitle"))
					.setMessage(response.optString("popupMessage"))
					.setNeutralButton("Dismiss", null).show();
				}
				setupList();
				LoadingUtil.stopLoader();
				
			}
		}
		else if(response.optString("responseType").equals(AppDelegate.configurationManager.valueForConnectionProperty("userCardsServiceResponseType"))){
			paymentResponse = response;
			Log.d("klickorder", "Got payment response "+paymentResponse);
			// A cardIndex of -1 or none means no card has been chosen yet. An index past the end of
			// the returned cards clears the selection instead of failing.
			if(AppDelegate.order.optInt("cardIndex", -1)!=-1){
				try {
					if(paymentResponse.getJSONArray("cards").length()<=AppDelegate.order.getInt("cardIndex")){
						selectedCardName = null;
						Log.d("klickorder","Found no card name - out of bounds");
					}
					else{
						selectedCardName = paymentResponse.getJSONArray("cards").getJSONObject(AppDelegate.order.getInt("cardIndex")).getString("masked");
						Log.d("klickorder","Found a card name through user selection");
					}
				} catch (JSONException e) {
					Log.e("klickorder","Problem finding selected card",e);
				}
			}
			else if(paymentResponse.optJSONArray("cards").length()>0){
				try {
					// With no stored index and at least one card, the first card becomes the
					// default and index 0 is saved into the order.
					AppDelegate.order.put("cardIndex", 0);
					selectedCardName = paymentResponse.getJSONArray("cards").getJSONObject(0).getString("masked");
					Log.d("klickorder","Found a card name through default");
				} catch (JSONException e) {
					Log.e("klickorder","Problem setting default card?",e);
				}
			}
			else{
				selectedCardName = null;
				Log.d("klickorder","Found no card name - no cards");
			}
			Log.d("klickorder","Displaying list");		
					
			setupList();
			LoadingUtil.stopLoader();
			// Cleared before the call below, so refreshScreen takes the checkout branch instead of
			// fetching cards again.
			updatePayment = false;
			refreshScreen();
		}	
		else{
			Log.w("klickorder", "Checkout got response but didn't recognize type "+response);
		}
	}

	public void recieveWebserviceError(JSONObject error) {
		ErrorHelper.showError(this, error);
		
	}
	
	public void recieveWebserviceVersionMismatch(
			JSONObject versionMismatchDetails) {
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId())
	    {
	        // The action-bar back button closes this screen without changing the order.
	        case android.R.id.home:
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

}
