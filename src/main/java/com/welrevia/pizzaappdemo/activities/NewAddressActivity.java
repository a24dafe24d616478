/*
 * Form for a delivery address that saves it to the local database and closes. When started with an
 * "id" extra it updates that row, and without one it inserts a new row. The fields are filled in
 * from the matching string extras.
 */
package com.welrevia.pizzaappdemo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.dao.DeliveryAddressOpenHelper;
import com.welrevia.pizzaappdemo.util.ActionBarUtil;

/**
 * Adds a delivery address, or edits the one whose "id" extra it is given (with its fields as
 * extras), then returns to the list.
 */
public class NewAddressActivity extends Activity {

	/**
	 * FIELDS and EXTRAS are parallel arrays: index x links a form field to its intent extra and
	 * gives its position in the values passed to the database.
	 */
	private static final int[] FIELDS = { R.id.locationName, R.id.streetAddress, R.id.aptNo, R.id.city, R.id.state, R.id.zip };
	private static final String[] EXTRAS = { "addrName", "street", "apt", "city", "state", "zip" };

	private int id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_address);
		ActionBarUtil.setTitle(this, "Delivery Address");
		ActionBarUtil.displayBackButton(this);

		// -1 marks a new address, because getIntExtra returns the default when the extra is
		// missing.
		id = getIntent().getIntExtra("id", -1);
		for (int x = 0; x < FIELDS.length; x++) {
			((EditText) findViewById(FIELDS[x])).setText(getIntent().getStringExtra(EXTRAS[x]));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.new_address_menu, menu);
		return true;
	}

	public void saveAddress(MenuItem item) {
		String[] values = new String[FIELDS.length];
		for (int x = 0; x < FIELDS.length; x++) {
			// Values are checked in form order, so the first empty required field stops the save.
			// For example, if the name is "Home" and the street is empty, the alert shows at x = 1
			// and nothing is written.
			values[x] = ((EditText) findViewById(FIELDS[x])).getText().toString().trim();
			// Only the apartment may stay empty.
			if (values[x].isEmpty() && FIELDS[x] != R.id.aptNo) {
				new AlertDialog.Builder(this)
				.setTitle("Error")
				.setMessage("Please fill in the name, street, city, state and zip.")
				.setNeutralButton("Okay", null)
				.show();
				return;
			}
		}
		DeliveryAddressOpenHelper dbh = new DeliveryAddressOpenHelper(this);
		if (id >= 0) {
			// The id is passed as a string, after the six values in FIELDS order.
			dbh.updateRow(values[0], values[1], values[2], values[3], values[4], values[5], String.valueOf(id));
		} else {
			dbh.insertRow(values);
		}
		dbh.close();
		finish();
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
