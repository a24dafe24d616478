/*
 * Shows the photos passed as a JSON string in the "photos" extra as swipeable pages, one image per
 * page. The inner adapter reads the outer images array to count pages and to build each page's
 * image URL.
 */
package com.welrevia.pizzaappdemo.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrevia.pizzaappdemo.R;
import com.welrevia.pizzaappdemo.util.ImageViewManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoSliderActivity extends Activity {
	
	/**
	 * Shared with MyPagerAdapter; null when the extra could not be parsed.
	 */
	JSONArray images;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("KlickOrder","Reached the slider");
		
		setContentView(R.layout.portal_photos_slider);
		
		try {
			images = new JSONArray(getIntent().getStringExtra("photos"));
		}
		catch (JSONException e) {
			images = null;
		}
		Log.d("KlickOrder","In photo slide, photos are :" + images);
		
		ViewPager pager = (ViewPager) findViewById(R.id.photo_slide);
		pager.setAdapter(new MyPagerAdapter());
		
	}
	
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A null array gives zero pages, so instantiateItem is never asked for a page.
			if (images == null) {
				return 0;
			}
			Log.d("KlickOrder","There are " + images.length() + " pages");
			return images.length();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    LinearLayout ret = (LinearLayout) inflater.inflate(R.layout.wrapped_photo, null);

		    ImageView v = (ImageView) ret.findViewById(R.id.photo_photo);
		    
		    JSONObject cur = images.optJSONObject(position);
		    
		    String url = "";
		    
		    if (cur != null) {
		    	// The URL is the photo's prefix, then a fixed 700x450 size, then its suffix, e.g.
		    	// prefix "a/" and suffix "/b.jpg" give "a/700x450/b.jpg"; a missing entry leaves
		    	// the URL empty.
		    	url = cur.optString("prefix") + "700x450" + cur.optString("suffix");
		    }
		    
		    Log.d("KlickOrder", "URL being sent to IVM is " + url);
		    
		    ImageViewManager.populateImage(v, url, "foursquare");
		    
		    // The inflated page is both added to the container and returned as the key object,
		    // which isViewFromObject compares by identity and destroyItem removes.
		    container.addView(ret);
		    return ret;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
