/*
 * Shows a place returned by the foursquare service for the configured customer: name, address,
 * description, hours, rating, phone, up to three reviews and a map marker. The request starts in
 * onCreate, and recieveWebserviceResponse fills the whole screen from the one answer. The phone
 * button opens the dialer with the number.
 */
package com.welrevia.pizzaappdemo.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welrevia.klickorder.webservices.WebserviceCall;
import com.welrevia.klickorder.webservices.WebserviceDelegate;
import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.application.AppDelegate;
import com.welrevia.pizzaappdemo.util.ActionBarUtil;
import com.welrevia.pizzaappdemo.util.ErrorHelper;
import com.welrevia.pizzaappdemo.util.LoadingUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A place outside the ordering network (an "sp" entry of the restaurant list): its address, phone,
 * description, hours, rating, up to three reviews and its place on the map.
 */
public class PortalFourSquareInfoActivity extends Activity implements WebserviceDelegate {

	/**
	 * Each row holds the view IDs for one review slot: its container, which is made visible, then
	 * the user and text views. The number of rows caps how many reviews are shown.
	 */
	private static final int[][] REVIEWS = {
		{ R.id.review_1, R.id.review_1_user, R.id.review_1_text },
		{ R.id.review_2, R.id.review_2_user, R.id.review_2_text },
		{ R.id.review_3, R.id.review_3_user, R.id.review_3_text } };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.portal_foursquare_info);
		// The title stays empty until the answer supplies the place's name.
		ActionBarUtil.setTitle(this, "");
		ActionBarUtil.displayBackButton(this);

		LoadingUtil.startLoader(this);
		new WebserviceCall(WebserviceCall.Service.FOURSQUARE_SERVICE, this,
				AppDelegate.configurationManager.valueForAppProperty("custName")).call();
	}

	@Override
	public void recieveWebserviceResponse(JSONObject response) {
		ActionBarUtil.setTitle(this, response.optString("name"));
		((TextView) findViewById(R.id.foursquare_address)).setText(response.optString("address"));
		((TextView) findViewById(R.id.foursquare_desc)).setText(response.optString("desc"));
		((TextView) findViewById(R.id.foursquare_hours)).setText(response.optString("hours"));
		((TextView) findViewById(R.id.foursquare_rating)).setText("Rating: " + response.optInt("rating") + " / 10");

		// final so that the click listener can use it after this method has returned.
		final String phone = response.optString("phone");
		Button phoneBut = (Button) findViewById(R.id.foursquare_phone);
		phoneBut.setText(phone);
		phoneBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_DIAL);
				i.setData(Uri.parse("tel:" + phone));
				startActivity(i);
			}
		});

		JSONArray reviews = response.optJSONArray("reviews");
		int count = reviews == null ? 0 : reviews.length();
		// The loop stops at the smaller of the review count and the three slots; slots without a
		// review stay as the layout defines them.
		for (int x = 0; x < count && x < REVIEWS.length; x++) {
			findViewById(REVIEWS[x][0]).setVisibility(View.VISIBLE);
			((TextView) findViewById(REVIEWS[x][1])).setText(reviews.optJSONObject(x).optString("user"));
			((TextView) findViewById(REVIEWS[x][2])).setText(reviews.optJSONObject(x).optString("text"));
		}
		// With 5 reviews, 3 are shown and the note reads "and 2 more reviews"; with 3 or fewer
		// there is no note.
		if (count > REVIEWS.length) {
			TextView more = (TextView) findViewById(R.id.foursquare_more_reviews);
			more.setText("and " + (count - REVIEWS.length) + " more reviews");
			more.setVisibility(View.VISIBLE);
		}

		GoogleMap map = ((MapFragment) getFragmentManager().findFragmentById(R.id.foursquare_map)).getMap();
		// getMap() can return null, in which case the map gets no marker and no camera move, but
		// the rest of the screen is still filled.
		if (map != null) {
			LatLng point = new LatLng(response.optDouble("latitude"), response.optDouble("longitude"));
			map.addMarker(new MarkerOptions().position(point).title(response.optString("name")));
			// Zoom level 15 centres the camera on the marker, close in.
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
		}
		LoadingUtil.stopLoader();
	}

	@Override
	public void recieveWebserviceError(JSONObject error) {
		ErrorHelper.showError(this, error);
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
