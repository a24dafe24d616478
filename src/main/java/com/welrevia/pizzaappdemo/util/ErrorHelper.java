/*
 * Shows a server error to the user in a modal dialog after stopping any running loader. The title
 * and message come from the error JSON, with fixed fallbacks, and dismissing the dialog can also
 * finish the calling activity.
 */
package com.welrevia.pizzaappdemo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorHelper {

    public static void showError(final Context context, JSONObject error) {
        showError(context, error, true);
    }

    public static void showError(final Context context, JSONObject error, final boolean dismissOnExit) {
        String errorTitle = null;
        String errorMessage = null;
        // The title is read first, so if errorTitle is present but errorMessage is missing, the
        // title is kept and only the message falls back to the default.
        if (error != null) {
            try {
                errorTitle = error.getString("errorTitle");
                errorMessage = error.getString("errorMessage");
            } catch (JSONException e) {
                Log.e("klickorder", "Problem getting erorr message");
            }
        }
        if (errorTitle == null) errorTitle = "Error";
        if (errorMessage == null) errorMessage = "Problem connecting to servers.  Is your internet connection stable?";

        Log.e("klickorder", errorTitle + ":" + errorMessage);
        LoadingUtil.stopLoader();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(errorTitle)
                .setMessage(errorMessage)
                .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // The context must be an Activity whenever dismissOnExit is true, because
                        // it is cast here.
                        if (dismissOnExit)
                            ((Activity) context).finish();
                    }
                }).show();


    }

}
