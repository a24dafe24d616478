/*
 * Exercises the card, payment-method and promo screens for a user signed in through signIn. Cards
 * are entered on NewCardActivity's form and read back from the payment list, whose rows may not be
 * present when the screen starts, so cards holds until the adapter reports the expected count
 * before taking its rows. Choosing a card stores its index in AppDelegate.order and finishes the
 * screen, a long press removes one after confirmation, a bad field raises an alert titled with
 * that field, and promo results are read as the answer dialog's title and message.
 */
package com.welrevia.pizzaappdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrevia.pizzaappdemo.activities.HamburgerMenuActivity;
import com.welrevia.pizzaappdemo.activities.LoginActivity;
import com.welrevia.pizzaappdemo.activities.NewCardActivity;
import com.welrevia.pizzaappdemo.activities.PaymentMethodActivity;
import com.welrevia.pizzaappdemo.activities.PromoActivity;
import com.welrevia.pizzaappdemo.application.AppDelegate;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PaymentTest extends AppFlow {

	private static String row(ListView list, int position) {
		// Every row type checked here, including the add row and the credit row, shows its text in
		// cardRowText.
		return ((TextView) list.getChildAt(position).findViewById(R.id.cardRowText)).getText().toString();
	}

	/**
	 * Fills each field of the form, with a fixed CVV and zip, and submits; the caller checks
	 * whether the screen finished or raised an alert.
	 */
	private static NewCardActivity addCard(String number, String exp) throws Exception {
		NewCardActivity card = start(NewCardActivity.class, null);
		((EditText) card.findViewById(R.id.newCardNumber)).setText(number);
		((EditText) card.findViewById(R.id.newCardExpMonth)).setText(exp);
		((EditText) card.findViewById(R.id.newCardCVV)).setText("123");
		((EditText) card.findViewById(R.id.newCardZip)).setText("10001");
		menuItem(card, R.id.addCardActionItem).click();
		return card;
	}

	private static ListView cards(final Activity a, final ListView list, final int rows) throws Exception {
		// The condition holds only once an adapter exists with exactly the expected count, so rows
		// are never read from a half-filled list.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
		return rows(list);
	}

	@Test
	public void addsPicksAndDeletesACard() throws Exception {
		signIn("pat@example.com", "secret1");
		final NewCardActivity card = addCard("5555 5555 5555 4444", "12/35");
		// A finishing form means the card was accepted before the payment list is opened.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return card.isFinishing();
			}
		});

		PaymentMethodActivity methods = start(PaymentMethodActivity.class, null);
		// Header, two cards, the add row, credit, loyalty and promo.
		ListView list = cards(methods, methods.getListView(), 7);
		assertEquals("CARD 1111", row(list, 1));
		assertEquals("CARD 4444", row(list, 2));
		assertEquals("ADD A CREDIT CARD", row(list, 3));
		// Position 2, the second card, stores cardIndex 1: the header sits at 0, so index =
		// position - 1.
		list.performItemClick(list.getChildAt(2), 2, 0);
		assertEquals(1, AppDelegate.order.getInt("cardIndex"));
		assertTrue(methods.isFinishing());

		// The long-click listener is called directly on the first card; after confirming, the list
		// drops from 7 to 6 rows and the former second card moves up to row 1.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		AlertDialog confirm = alert();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		list = cards(methods, list, 6);
		assertEquals("CARD 4444", row(list, 1));
	}

	@Test
	public void aBadCardIsRefusedWithTheFieldNamed() throws Exception {
		signIn("pat@example.com", "secret1");
		// The number ending in 2 is refused under Card Number; the retry changes only that digit
		// and uses expiry 01/20, and the alert then names the expiry.
		NewCardActivity card = addCard("4111111111111112", "12/35");
		assertEquals("Card Number", shadowOf(alert()).getTitle());
		assertFalse(card.isFinishing());
		alert().dismiss();
		card = addCard("4111111111111111", "01/20");
		assertEquals("Expiration Date", shadowOf(alert()).getTitle());
		assertFalse(card.isFinishing());
	}

	@Test
	public void thePaymentScreenAsksToSignInFirst() throws Exception {
		// A non-null categories array is set first; with null the home screen starts
		// initialization again instead of showing.
		AppDelegate.categories = new org.json.JSONArray();
		HamburgerMenuActivity home = start(HamburgerMenuActivity.class, null);
		// Drawer row 2 is payment, and signed out it sends the user to login.
		home.onItemClick(null, null, 2, 2);
		assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());

		signIn("pat@example.com", "secret1");
		// Leaving to row 3 and returning reloads payment for the signed-in user; its list lives in
		// the home screen, as the payment screen is a fragment there.
		home.onItemClick(null, null, 3, 3);
		home.onItemClick(null, null, 2, 2);
		ListView list = cards(home, (ListView) home.findViewById(android.R.id.list), 5);
		assertEquals("CARD 1111", row(list, 1));
		assertEquals("Current Credit: $0.00", row(list, 3));
	}

	private static String claim(String code) throws Exception {
		PromoActivity promo = start(PromoActivity.class, null);
		((EditText) promo.findViewById(R.id.promoBox)).setText(code);
		promo.findViewById(R.id.promoSubmitButton).performClick();
		AlertDialog answer = alert();
		answer.dismiss();
		// Both parts come from the dialog that answered the submit.
		return shadowOf(answer).getTitle() + ": " + shadowOf(answer).getMessage();
	}

	@Test
	public void claimsPromoCodesOnceEach() throws Exception {
		signIn("pat@example.com", "secret1");
		// "WELCOME 5" succeeds and "WELCOME5" then counts as already claimed, so codes match with
		// spaces ignored; the user's own code is reported as unknown.
		assertEquals("Success: $5.00 has been added to your account.", claim("WELCOME 5"));
		assertEquals("Already Claimed: You have already claimed WELCOME5.", claim("WELCOME5"));
		assertEquals("Unknown Code: PAT100 is not a valid promo code.", claim("PAT100"));
		// A friend's code credits both of them.
		assertEquals("Success: $5.00 has been added to your account.", claim("SAM200"));
		// The friend now sees the $5.00 credit in the credit row.
		signIn("sam@example.com", "secret2");
		PaymentMethodActivity methods = start(PaymentMethodActivity.class, null);
		ListView list = cards(methods, methods.getListView(), 6);
		assertEquals("Current Credit: $5.00", row(list, 3));
	}
}
