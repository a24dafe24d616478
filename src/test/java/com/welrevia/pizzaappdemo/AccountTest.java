/*
 * Robolectric tests of sign-in, account creation, password reset, automatic sign-in at start and
 * sign-out, run against the stub server through the AppFlow helpers. Each test types into an
 * activity's fields and triggers its button or handler. It then lets the main looper run through
 * until, dialog or next before checking AppDelegate's static fields, the KLICKORDER_PREFS
 * preferences or the dialog on show. The private helpers wrap the common steps: typing, reading an
 * alert's message and waiting for an activity to finish.
 */
package com.welrevia.pizzaappdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.welrevia.pizzaappdemo.activities.ForgotPasswordActivity;
import com.welrevia.pizzaappdemo.activities.HamburgerMenuActivity;
import com.welrevia.pizzaappdemo.activities.LoginActivity;
import com.welrevia.pizzaappdemo.activities.NewUserActivity;
import com.welrevia.pizzaappdemo.application.AppDelegate;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends AppFlow {

	/**
	 * Sets the field's text directly; no key events are sent.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * dialog() waits for a showing dialog that is not the progress loader, and the latest
	 * AlertDialog is then read as that dialog.
	 */
	private static String message() throws Exception {
		dialog();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Polls isFinishing with the main looper idled between checks, failing after until's 15 second
	 * limit.
	 */
	private static void finished(final Activity a) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	@Test
	public void signsInAndReturnsToItsCaller() throws Exception {
		// In login-only mode a successful sign-in finishes with RESULT_OK rather than opening
		// checkout, which the next test shows for the default mode.
		AppDelegate.loginOnlyMode = true;
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.loginEmailAddress, "pat@example.com");
		type(login, R.id.loginPassword, "secret1");
		login.findViewById(R.id.loginButton).performClick();
		finished(login);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("Pat Diner", AppDelegate.userName);
		assertEquals("PAT100", AppDelegate.promoCode);
		// After a successful sign-in the password is kept in the KLICKORDER_PREFS preferences
		// under previousPassword.
		assertEquals("secret1", RuntimeEnvironment.getApplication()
				.getSharedPreferences("KLICKORDER_PREFS", Context.MODE_PRIVATE).getString("previousPassword", null));
	}

	@Test
	public void signInGoesOnToCheckoutOutsideLoginOnlyMode() throws Exception {
		// AppFlow's setup resets loginOnlyMode to false before each test, so this sign-in moves on
		// to CheckoutActivity.
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.loginEmailAddress, "pat@example.com");
		type(login, R.id.loginPassword, "secret1");
		login.findViewById(R.id.loginButton).performClick();
		assertEquals("com.welrevia.pizzaappdemo.activities.CheckoutActivity", next(login).getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordShowsTheServersErrorAndStays() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.loginEmailAddress, "pat@example.com");
		type(login, R.id.loginPassword, "wrong");
		login.findViewById(R.id.loginButton).performClick();
		// The alert shows the server's own error text, the screen stays open and no token is
		// stored.
		assertEquals("The email or password is not right.", message());
		assertFalse(login.isFinishing());
		assertNull(AppDelegate.token);
	}

	@Test
	public void createsAnAccountAfterRefusingAMismatchedPassword() throws Exception {
		NewUserActivity create = start(NewUserActivity.class, null);
		type(create, R.id.newUserName, "Lee New");
		type(create, R.id.newUserPhone, "2125550123");
		type(create, R.id.newUserEmail, "lee@example.com");
		type(create, R.id.newUserEmailConf, "lee@example.com");
		type(create, R.id.newUserPassword, "pw1");
		type(create, R.id.newUserPasswordConf, "pw2");
		// Called directly with a null view instead of through a button click.
		create.saveUser(null);
		assertEquals("The passwords do not match.", message());
		// The mismatch is caught before any request reaches the stub server.
		assertTrue(server.requests.isEmpty());

		type(create, R.id.newUserPasswordConf, "pw1");
		create.saveUser(null);
		// Creating the account finishes the screen with RESULT_OK and records the email as
		// previousUser along with the name.
		finished(create);
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
		assertEquals("lee@example.com", AppDelegate.previousUser);
		assertEquals("Lee New", AppDelegate.userName);

		// The account now exists: signing in with it works, creating it again does not.
		signIn("lee@example.com", "pw1");
		// A second account with the same email must be refused by the server; the name and phone
		// only need some value.
		NewUserActivity again = start(NewUserActivity.class, null);
		for (int id : new int[] { R.id.newUserName, R.id.newUserPhone }) {
			type(again, id, "x");
		}
		type(again, R.id.newUserEmail, "lee@example.com");
		type(again, R.id.newUserEmailConf, "lee@example.com");
		type(again, R.id.newUserPassword, "pw1");
		type(again, R.id.newUserPasswordConf, "pw1");
		again.saveUser(null);
		assertEquals("An account with lee@example.com already exists.", message());
	}

	@Test
	public void forgotPasswordForAKnownAndAnUnknownEmail() throws Exception {
		ForgotPasswordActivity known = start(ForgotPasswordActivity.class, null);
		type(known, R.id.forgotPasswordEmail, "pat@example.com");
		known.findViewById(R.id.forgotPasswordSubmit).performClick();
		dialog();
		assertEquals("Password Reset Sent!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Dismissed so that dialog() on the second screen waits for the new alert instead of
		// returning this one at once.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		ForgotPasswordActivity unknown = start(ForgotPasswordActivity.class, null);
		type(unknown, R.id.forgotPasswordEmail, "nobody@example.com");
		unknown.findViewById(R.id.forgotPasswordSubmit).performClick();
		// An unknown email gets an error alert naming the address.
		assertEquals("No account uses nobody@example.com.", message());
	}

	@Test
	public void signsInAtStartFromSavedCredentials() throws Exception {
		// saveUser stores the credentials, and rerunning the application's onCreate signs in from
		// them in the background; the test waits until a token appears.
		AppDelegate app = (AppDelegate) RuntimeEnvironment.getApplication();
		app.saveUser("pat@example.com", "secret1");
		app.onCreate();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return AppDelegate.token != null;
			}
		});
		assertEquals("Pat Diner", AppDelegate.userName);
	}

	@Test
	public void signOutForgetsThePassword() throws Exception {
		// signIn sets the token before the screen opens, so the profile shows the signed-in email.
		signIn("pat@example.com", "secret1");
		HamburgerMenuActivity home = start(HamburgerMenuActivity.class, null);
		// Clicking row 1 of the drawer list brings up the profile fields checked below; the looper
		// is idled so they are filled in.
		home.onItemClick(null, null, 1, 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("pat@example.com", ((TextView) home.findViewById(R.id.prof_email)).getText().toString());
		home.findViewById(R.id.prof_signOut).performClick();
		// Sign-out sets the in-memory password to an empty string and removes the preference key
		// altogether, and the button's label goes back to the sign-in text.
		assertEquals("", AppDelegate.previousPassword);
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("KLICKORDER_PREFS", Context.MODE_PRIVATE)
				.contains("previousPassword"));
		assertEquals("Sign In or Create Account", ((TextView) home.findViewById(R.id.prof_signOut)).getText().toString());
	}
}
