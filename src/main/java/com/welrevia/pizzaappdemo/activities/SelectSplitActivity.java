/*
 * Manages the list of people the payment is split with, kept in the shared AppDelegate.splitUsers
 * array so it outlives this screen. Clicking the row after the last person opens the contacts
 * phone picker. The chosen contact's name and number are appended as a JSON object and the list is
 * refreshed.
 */
package com.welrevia.pizzaappdemo.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.adapters.SelectSplitAdapter;
import com.welrevia.pizzaappdemo.application.AppDelegate;
import com.welrevia.pizzaappdemo.util.ActionBarUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The people the order is split with (AppDelegate.splitUsers); "INVITE TO SPLIT" adds one from the
 * phone's contacts. The "splitMessage" extra explains the split.
 */
public class SelectSplitActivity extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout);
		ActionBarUtil.setTitle(this, "Split Payment");
		ActionBarUtil.displayBackButton(this);

		// The array is created on first visit and reused afterwards, so people added earlier are
		// still there on return.
		if (AppDelegate.splitUsers == null) {
			AppDelegate.splitUsers = new JSONArray();
		}
		setListAdapter(new SelectSplitAdapter(this, AppDelegate.splitUsers, getIntent().getStringExtra("splitMessage")));
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's row right after the people is the invite row; with 2 people it is
				// at position 2. Clicks on people do nothing.
				if (position == AppDelegate.splitUsers.length()) {
					Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
					startActivityForResult(pick, 0);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or one without a contact URI leaves the list unchanged.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		// Only the display name and number columns are read, from the first row of the picked
		// phone entry.
		Cursor c = getContentResolver().query(data.getData(), new String[] {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
				null, null, null);
		try {
			if (c != null && c.moveToFirst()) {
				AppDelegate.splitUsers.put(new JSONObject().put("name", c.getString(0)).put("phone", c.getString(1)));
			}
		} catch (JSONException e) {
			Log.e("klickorder", "Problem adding the contact", e);
		} finally {
			if (c != null) {
				// The cursor is closed in finally, so it is released even when building the JSON
				// fails.
				c.close();
			}
		}
		((SelectSplitAdapter) getListAdapter()).notifyDataSetChanged();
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
