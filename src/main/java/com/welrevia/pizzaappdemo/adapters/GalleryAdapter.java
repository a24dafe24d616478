/*
 * Shows one image per element of a JSON photo array, each loaded from a URL built from the
 * element's prefix and suffix with a fixed 200x200 size between them.
 */
package com.welrevia.pizzaappdemo.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.welrevia.pizzaappdemo.util.ImageViewManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryAdapter extends ArrayAdapter<JSONArray> {

	  Context context;
	  JSONArray values;
	  
	  public GalleryAdapter(Context context, int resource, JSONArray objects) {
		super(context, resource);
		this.context = context;
		values = objects;
	}
	  
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		  ImageView v = new ImageView(context);
		  // optJSONObject yields null for a missing or non-object element, which leaves an empty
		  // ImageView. For example, prefix "p/" and suffix ".jpg" give "p/200x200.jpg".
		  JSONObject cur = values.optJSONObject(position);
		  if (cur != null) {
			String imgURL = cur.optString("prefix")+"200x200"+cur.optString("suffix");
			ImageViewManager.populateImage(v, imgURL, "foursquare");
		  }
		
		return v;
	}

	@Override
	  public int getCount() {
		  if (values == null)
			  return 0;
		  else
			  return values.length();
	  }
	}
