/*
 * Loads two property sets from the app's assets and answers lookups from them. The first is
 * appInfo.properties; the second is the connection file named by that file's
 * connectionConfiguration entry. The custName lookup can be overridden at run time.
 */
package com.welrevia.pizzaappdemo.application;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigurationManager {
	private Properties connectionInfo;
	private Properties applicationInfo;
	private String custNameOverride = null;

	public ConfigurationManager(AppDelegate app) {
		// Reads assets through AppDelegate.context rather than the app argument, so that static
		// must already be set.
		AssetManager am = AppDelegate.context.getAssets();

		connectionInfo = new Properties();
		applicationInfo = new Properties();

		try {
			InputStream in = am.open("appInfo.properties");
			if (in == null) {
				throw new RuntimeException("Could not load application properties!");
			}

			applicationInfo.load(in);
			in.close();

			in = am.open(this.valueForAppProperty("connectionConfiguration"));
			if (in == null) {
				throw new RuntimeException("Could not load connection properties!");
			}

			connectionInfo.load(in);
			in.close();
		} catch (IOException e) {
			// On a read failure the sets stay empty or partly loaded, and later lookups of missing
			// keys return null.
			Log.e("klickorder", "Problem loading connection info!");
		}
	}

	public String valueForConnectionProperty(String property) {
		return connectionInfo.getProperty(property);
	}

	public String valueForAppProperty(String property) {
		if (custNameOverride != null && property.equals("custName")) {
			return custNameOverride;
		} else {
			return applicationInfo.getProperty(property);
		}
	}

	public void setCustNameOveride(String custName) {
		// Passing null makes custName come from appInfo.properties again.
		this.custNameOverride = custName;
	}
}
