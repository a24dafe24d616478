package com.welrevia.pizzaappdemo.activities;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

import com.welrevia.pizzaappdemo.R;

/**
 * Lists device contacts whose display name matches a LIKE pattern, loaded through a CursorLoader.
 */
public class SelectAContactActivity extends ListActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    long mContactID;
    String mContactKey;
    Uri mContactURI;

    // The column index for the _ID column
    private static final int CONTACT_ID_INDEX = 0;
    // The column index for the LOOKUP_KEY column
    private static final int LOOKUP_KEY_INDEX = 1;
    // Defines the text expression
    @SuppressLint("InlinedApi")
    private static final String SELECTION =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                    ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " LIKE ?" :
                    ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?";
    // Defines a variable for the search string; empty, so every contact matches
    private String mSearchString = "";
    // Defines the array to hold values that replace the ?
    private String[] mSelectionArgs = { mSearchString };

    // Defines the columns to query
    @SuppressLint("InlinedApi")
    private static final String[] PROJECTION =
            {
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.LOOKUP_KEY,
                    Build.VERSION.SDK_INT
                            >= Build.VERSION_CODES.HONEYCOMB ?
                            ContactsContract.Contacts.DISPLAY_NAME_PRIMARY :
                            ContactsContract.Contacts.DISPLAY_NAME
            } ;

    // Defines a SimpleCursorAdapter for the ListView
    private SimpleCursorAdapter mCursorAdapter;

    // Defines a list of columns to retrieve from the Cursor and load into an output row
    @SuppressLint("InlinedApi")
    private static final String[] FROM_COLUMNS =
            { Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.HONEYCOMB ?
                    ContactsContract.Contacts.DISPLAY_NAME_PRIMARY :
                    ContactsContract.Contacts.DISPLAY_NAME
            } ;
    // Defines a list of View IDs that will receive the Cursor columns for each row
    private static final int[] TO_IDS =
            { R.id.checkout_lt_label } ;


	/**
	 * The layout and row views reused here are the checkout screen's; TO_IDS points at its label
	 * view.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);


		// Initializes the adapter for the contact list
        mCursorAdapter = new SimpleCursorAdapter(
                this,
                R.layout.checkout_label_desc_row,
                null,
                FROM_COLUMNS, TO_IDS,
                0);

        getListView().setAdapter(mCursorAdapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowID) {

                // Get the Cursor
                Cursor cursor = mCursorAdapter.getCursor();

                // Move to the selected contact
                cursor.moveToPosition(position);

                // Get the _ID value
                mContactID = cursor.getLong(CONTACT_ID_INDEX);

                // Get the selected LOOKUP KEY
                mContactKey = cursor.getString(LOOKUP_KEY_INDEX);

                // Create the contact's content Uri
                mContactURI = ContactsContract.Contacts.getLookupUri(mContactID, mContactKey);


            }

        });

        Log.d("klickorder","Done setup");

	}

    public void onStart() {
        super.onStart();
        // Loader id 0 is reused; initLoader only creates the loader once and reuses an existing
        // one on later starts.
        getLoaderManager().initLoader(0,  null,  this);
        Log.d("klickorder", "On Start");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d("klickorder", "Creating loader");
        // The search string is wrapped in % for a substring match; the empty search gives "%%",
        // which lists every contact.
        mSelectionArgs[0] = "%" + mSearchString + "%";
        // Starts the query
        return new CursorLoader(
                this,
                ContactsContract.Contacts.CONTENT_URI,
                PROJECTION,
                SELECTION,
                mSelectionArgs,
                null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // swapCursor does not close the old cursor; the loader owns and closes it.
        mCursorAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the cursor reference before the loader closes it.
        mCursorAdapter.swapCursor(null);
    }

}
