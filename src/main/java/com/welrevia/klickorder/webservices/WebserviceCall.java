/*
 * Builds one request to the ordering web service, runs it on a new background thread and hands the
 * parsed JSON answer to a WebserviceDelegate on the main thread. A caller creates the call with
 * its path parameters, may chain setBody and makeSecure, and then calls call(). call() builds the
 * URL on the calling thread, request() does the HTTP exchange in the worker thread, and deliver()
 * posts the result to the main looper. Every failure becomes an empty JSONObject, which deliver()
 * routes to the error callback.
 */
package com.welrevia.klickorder.webservices;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welrevia.pizzaappdemo.application.AppDelegate;
import com.welrevia.pizzaappdemo.application.ConfigurationManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the ordering web service. The connection configuration holds, under the
 * service's key, the path template (the params fill its %s in order) and, under key +
 * "ResponseType", the responseType of its answers. The request runs off the main thread and the
 * answer is handed to the delegate on the main thread.
 */
public class WebserviceCall {

	public enum Service {
		CATEGORIES_SERVICE("categoriesService"),
		LOGIN_SERVICE("loginService"),
		NEW_USER_SERVICE("newUserService"),
		FORGOT_PASSWORD_SERVICE("forgotPasswordService"),
		CUSTOMER_SERVICE("customerService"),
		CUSTOMER_INFO_SERVICE("customerInfoService"),
		DELIVERY_LOCATION_SERVICE("deliveryLocationService"),
		LOCATION_SERVICE("locationService"),
		FOURSQUARE_SERVICE("foursquareService"),
		MENU_SERVICE("menuService"),
		PAYMENT_METHOD_SERVICE("userCardsService"),
		ADD_CARD_SERVICE("addCardService"),
		REMOVE_CARD_SERVICE("removeCardService"),
		CLAIM_PROMO_SERVICE("claimPromoService"),
		CHECKOUT_SERVICE("checkoutService"),
		CONFIRM_ORDER_SERVICE("confirmOrderService");

		private final String key;

		Service(String key) {
			this.key = key;
		}

		@Override
		public String toString() {
			return key;
		}
	}

	/**
	 * The enum this call was built for; its key selects the path template in the connection
	 * configuration.
	 */
	private final Service service;
	private final WebserviceDelegate delegate;
	private final String[] params;
	private String body;
	private boolean secure;

	public WebserviceCall(Service service, WebserviceDelegate delegate, String... params) {
		this.service = service;
		this.delegate = delegate;
		// A null varargs array becomes an empty one, so url() can loop over it without a null
		// check.
		this.params = params == null ? new String[0] : params;
	}

	/**
	 * Any non-null body turns the request into a POST in request(); without one the connection
	 * keeps its default method.
	 */
	public WebserviceCall setBody(JSONObject body) {
		this.body = body.toString();
		return this;
	}

	public WebserviceCall setBody(String body) {
		this.body = body;
		return this;
	}

	/**
	 * Makes url() start from "secureBaseURL" instead of "baseURL".
	 */
	public WebserviceCall makeSecure() {
		secure = true;
		return this;
	}

	/**
	 * If encoding fails, no thread is started and the delegate gets an empty object, which
	 * deliver() treats as an error.
	 */
	public void call() {
		final String url;
		try {
			url = url();
		} catch (UnsupportedEncodingException e) {
			deliver(new JSONObject());
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				JSONObject answer;
				try {
					answer = new JSONObject(request(url));
				} catch (IOException e) {
					Log.e("klickorder", "Problem calling " + url, e);
					answer = new JSONObject();
				} catch (JSONException e) {
					Log.e("klickorder", "Problem reading the answer of " + url, e);
					answer = new JSONObject();
				}
				deliver(answer);
			}
		}).start();
	}

	/**
	 * Each parameter is UTF-8 form-encoded and a null one becomes "", then the parameters fill the
	 * template's %s in order. For example, the parameter "Joe's Pizza" with the template
	 * "/menu/%s" gives the base URL followed by "/menu/Joe%27s+Pizza".
	 */
	private String url() throws UnsupportedEncodingException {
		ConfigurationManager conf = AppDelegate.configurationManager;
		Object[] encoded = new Object[params.length];
		for (int i = 0; i < params.length; i++) {
			encoded[i] = URLEncoder.encode(params[i] == null ? "" : params[i], "UTF-8");
		}
		return conf.valueForConnectionProperty(secure ? "secureBaseURL" : "baseURL")
				+ String.format(conf.valueForConnectionProperty(service.toString()), encoded);
	}

	private String request(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The session token is sent as a "token" header only while AppDelegate holds one.
		if (AppDelegate.token != null) {
			conn.setRequestProperty("token", AppDelegate.token);
		}
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		// Status 400 and above is read from the error stream, so a JSON error body still reaches
		// the delegate.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0;) {
			buf.write(chunk, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}

	private void deliver(final JSONObject answer) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// The checks run in this order, so an empty answer or one with an errorCode is an
				// error even if its responseType is versionMismatch.
				if (answer.length() == 0 || answer.has("errorCode")) {
					delegate.recieveWebserviceError(answer);
				} else if ("versionMismatch".equals(answer.optString("responseType"))) {
					delegate.recieveWebserviceVersionMismatch(answer);
				} else {
					delegate.recieveWebserviceResponse(answer);
				}
			}
		});
	}
}
