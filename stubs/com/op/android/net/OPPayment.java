// Stand-in for the Ogone (OP) payment gateway: refuses every payment unless a test called setAcceptForTest(true).
package com.op.android.net;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class OPPayment {
	/** Ogone STATUS: 0 invalid or incomplete, 5 authorised. */
	private static final int STATUS_INVALID = 0, STATUS_AUTHORISED = 5;
	/** NCERROR of a refusal; its first digit is the NCSTATUS. */
	private static final int NCERROR_REFUSED = 50001111;

	private static volatile boolean acceptForTest;
	private static final AtomicLong lastPayId = new AtomicLong(System.currentTimeMillis() / 1000);
	private static final Random random = new Random();

	public static void setAcceptForTest(boolean accept) {
		acceptForTest = accept;
	}

	/**
	 * Card types as the app numbers them: 1 MasterCard, 2 Visa (and CB), 3 American Express.
	 * The expiry is MMYY.
	 */
	public static OPServerResponse pay(String orderId, String amount, String cardNumber, String expiryDate, String cvc,
			int cardType, String cardHolder, String alias, boolean saveAlias) {
		String digits = cardNumber.replaceAll("\\D", "");
		String masked = "XXXXXXXXXXXX" + digits.substring(Math.max(0, digits.length() - 4));
		String brand = cardType == 1 ? "MasterCard" : cardType == 3 ? "American Express" : "VISA";
		if (!acceptForTest)
			return new OPServerResponse(orderId, amount, "EUR", STATUS_INVALID, NCERROR_REFUSED, NCERROR_REFUSED / 10000000,
					"0", "", brand, "CreditCard", masked, expiryDate, cardHolder, "", "");
		String acceptance = String.format("%06d", random.nextInt(1000000));
		return new OPServerResponse(orderId, amount, "EUR", STATUS_AUTHORISED, 0, 0,
				String.valueOf(lastPayId.incrementAndGet()), acceptance, brand, "CreditCard", masked, expiryDate,
				cardHolder, saveAlias ? alias : "", "");
	}
}
