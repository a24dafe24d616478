/*
 * Lists the delivery addresses saved in the local database and puts the one the user taps into the
 * shared AppDelegate order. onStart reloads the list through DeliveryAddressOpenHelper each time
 * the screen becomes visible, so additions and edits made in NewAddressActivity show on return. A
 * tap writes deliverTo and zipCode, then either returns result 1 to the caller (finishOnSelection
 * extra) or goes on to login, checkout or customer choice. A long press opens an edit and delete
 * menu that works on the adapter's cursor, and this class closes that cursor whenever it replaces
 * the adapter.
 */
package com.welrevia.pizzaappdemo.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welrevia.klickorder.webservices.WebserviceDelegate;
import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.adapters.PreviousAddressAdapter;
import com.welrevia.pizzaappdemo.application.AppDelegate;
import com.welrevia.pizzaappdemo.dao.DeliveryAddressOpenHelper;
import com.welrevia.pizzaappdemo.util.ActionBarUtil;
import com.welrevia.pizzaappdemo.util.ErrorHelper;
import com.welrevia.pizzaappdemo.util.LoadingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a list of the customer's previous delivery addresses
 */

public class PreviousAddressActivity extends ListActivity implements WebserviceDelegate {
	
	/**
	 * Set when an empty list sent the user to add an address. It is never cleared, so any later
	 * start with no addresses finishes the screen instead of opening the form again.
	 */
	boolean didMoveForward;
	boolean shouldFinishOnSelection;
	boolean shouldGoToCheckout;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		didMoveForward = false;
		// Only the presence of these extras matters, not their values.
		shouldFinishOnSelection = getIntent().hasExtra("finishOnSelection");
		shouldGoToCheckout = getIntent().hasExtra("gotoCheckout");
		
		setContentView(R.layout.activity_previous_addresses);
		ActionBarUtil.setTitle(this, "Your Address");
		ActionBarUtil.displayBackButton(this);

        final PreviousAddressActivity activity = this;

		getListView().setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// The delivery address is the row's address1 and address2 text joined by a
				// newline. The zip code is the last five characters of address2, e.g.
				// "Springfield, IL 62701" gives "62701". An address2 shorter than five characters
				// makes substring throw, which the JSONException handler does not catch.
				try {
					
					//Put the address as the selection
					AppDelegate.order.put("deliverTo",
							((TextView)row.findViewById(R.id.address1)).getText().toString()+"\n"+
							((TextView)row.findViewById(R.id.address2)).getText().toString());
					
					//Grab the zip code
					AppDelegate.order.put("zipCode",
							((TextView)row.findViewById(R.id.address2)).getText().toString().substring(
							((TextView)row.findViewById(R.id.address2)).getText().toString().length()-5));

                    // Any coordinates already in the order are dropped so they are not sent along
                    // with the newly chosen address; both keys are removed together.
                    if (AppDelegate.order.opt("lat") != null) {
                        AppDelegate.order.remove("lat");
                        AppDelegate.order.remove("lon");
                    }

					// Result 1 is the code PortalRRInfoActivity.onActivityResult treats as a new
					// delivery address.
					if (shouldFinishOnSelection) {
						//Go back to the order address screen
						setResult(1);
						finish();
			
					} else {
						
						AppDelegate.order.put("orderType", "decideLater");

                        if (shouldGoToCheckout) {
                            // A null or empty token means no signed-in user, so login is shown
                            // instead of checkout.
                            if (AppDelegate.token == null || AppDelegate.token.isEmpty()) {
                                Intent i = new Intent(activity, LoginActivity.class);
                                startActivity(i);
                            } else {
                                Intent i = new Intent(activity, CheckoutActivity.class);
                                startActivity(i);
                            }

                        } else {
                            Intent i = new Intent(activity, ChooseCustomerActivity.class);
                            startActivity(i);
                        }
					}
					
				} catch (JSONException e) {
					Log.e("klickorder", "Probelm JSON order address!", e);
				}
			}
			
		});
        registerForContextMenu(getListView());
	}
	
	/**
	 * Runs on first show and on every return from another screen. An empty table opens
	 * NewAddressActivity once, and if the table is still empty when the user comes back, the
	 * screen finishes. Otherwise the old adapter's cursor is closed before a new adapter takes the
	 * new cursor, because each getAddresses call opens another one.
	 */
	public void onStart() {
		super.onStart();
		DeliveryAddressOpenHelper dbh = new DeliveryAddressOpenHelper(this);
		Cursor c = dbh.getAddresses();
		if (c.getCount() == 0) {
			c.close();
			if (didMoveForward) {
				finish();
			} else {
				didMoveForward = true;
				addNewAddress(null);
			}
		} else {
			if (getListAdapter() != null) ((PreviousAddressAdapter) getListAdapter()).values.close();
			setListAdapter(new PreviousAddressAdapter(this, c));
		}
	}

	//*********************************************************
	// ACTION BAR 
	//*********************************************************
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.delivery_addresses_menu, menu);
		return true;
	}
	
	//*********************************************************
	// ACTION METHODS 
	//*********************************************************
	
	public boolean addNewAddress(MenuItem item) {
		// Takes a MenuItem so a menu entry can call it; onStart passes null, which the body never
		// reads.
		Intent i = new Intent(this, NewAddressActivity.class);
		startActivity(i);
		return true;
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

	@Override
	public void recieveWebserviceResponse(JSONObject response) {

        // Stores the location ID from the reply and opens the menu. The menu opens even when the
        // ID is missing, with only a log entry written.
        try {
            AppDelegate.order.put("locationID", response.getInt("locationID"));
        } catch (JSONException e) {
            Log.e("klickorder", "Problem!", e);
        }
        LoadingUtil.stopLoader();

        Intent i = new Intent(this, MenuActivity.class);
        startActivity(i);
	}

	@Override
	public void recieveWebserviceError(JSONObject error) {
		ErrorHelper.showError(this, error);

	}

	@Override
	public void recieveWebserviceVersionMismatch(JSONObject mismatch) {
		//No-op

    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only list rows get the context menu; the cursor is moved to the pressed row for the
        // title, and the edit and delete actions below move it there again.
        if (v.getId() != android.R.id.list) return;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        PreviousAddressAdapter adp = (PreviousAddressAdapter) getListAdapter();
        Cursor c = adp.values;
        c.moveToPosition(info.position);

        // Column 1 holds the address name, the same value sent as the addrName extra on edit.
        menu.setHeaderTitle("Editing " + c.getString(1));

        menu.add(0, 0, 0, "Edit");
        menu.add(0, 1, 1, "Delete");
    }

    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The list may have drawn other rows since the menu opened, so the pressed row is read again.
        ((PreviousAddressAdapter) getListAdapter()).values.moveToPosition(menuInfo.position);
        Log.i("KlickOrder", "Selected "+item.getItemId());

        // IDs 0 and 1 are the Edit and Delete entries added in onCreateContextMenu. Any other ID
        // returns false.
        if (item.getItemId() == 0) {
            PreviousAddressAdapter adp = (PreviousAddressAdapter) getListAdapter();
            Cursor c = adp.values;

            Intent i = new Intent(this, NewAddressActivity.class);
            // Columns 0 to 6 are passed as id, name, street, apartment, city, state and zip, and
            // the list reloads in onStart when the form closes.
            i.putExtra("id", c.getInt(0));
            i.putExtra("addrName", c.getString(1));
            i.putExtra("street", c.getString(2));
            i.putExtra("apt", c.getString(3));
            i.putExtra("city", c.getString(4));
            i.putExtra("state", c.getString(5));
            i.putExtra("zip", c.getString(6));

            startActivity(i);
            return true;
        } else if (item.getItemId() == 1) {
            DeliveryAddressOpenHelper dbh = new DeliveryAddressOpenHelper(this);

            PreviousAddressAdapter adp = (PreviousAddressAdapter) getListAdapter();
            Cursor c = adp.values;

            String name = c.getString(1);
            Log.i("KlickOrder", "Use deleting address "+name);

            // Rows are deleted by address name, not by the id in column 0. The old cursor is then
            // closed and a new adapter is built from a fresh query. This path skips onStart's
            // empty check, so deleting the last address leaves an empty list.
            dbh.deleteRow(name);
            c.close();

            setListAdapter(new PreviousAddressAdapter(this, dbh.getAddresses()));
            return true;
        }

        return false;
    }
}
