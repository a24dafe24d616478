package com.welrevia.klickorder.webservices;

import android.content.Context;

import org.json.JSONObject;

/**
 * Receives the answer of a WebserviceCall, always on the main thread.
 */
public interface WebserviceDelegate {

	/**
	 * An answer without an errorCode.
	 */
	public void recieveWebserviceResponse(JSONObject response);

	/**
	 * An answer with an errorCode, or an empty object when the server could not be reached.
	 */
	public void recieveWebserviceError(JSONObject error);

	/**
	 * An answer whose responseType is versionMismatch.
	 */
	public void recieveWebserviceVersionMismatch(JSONObject mismatch);

	/**
	 * Activities implementing this interface already provide this method through Context.
	 */
	public Context getApplicationContext();
}
