/*
 * Shows the photos passed as a JSON string in the "photos" extra in a grid.
 */
package com.welrevia.pizzaappdemo.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.adapters.GalleryAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class PhotoGalleryActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.portal_photos_gallery);
		JSONArray photos = null;
		try {
			// If the string is not valid JSON, photos stays null and is passed to the adapter as
			// is.
			photos = new JSONArray((String)getIntent().getExtras().get("photos"));
		}
		catch (JSONException e) {
		}
		
		GridView photoGrid = (GridView) findViewById(R.id.photo_grid);
		photoGrid.setAdapter(new GalleryAdapter(this, 1, photos));
	}
}
