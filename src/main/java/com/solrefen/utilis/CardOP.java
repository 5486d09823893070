package com.solrefen.utilis;

import java.io.Serializable;

/**
 * Card and order data handed to OgonePaymentActivity in the "CardOP" extra.
 * Serializable only: being Parcelable too would make putExtra ambiguous.
 */
public class CardOP implements Serializable
{
	public String mCardHolder;
	public String mCardNumber;
	/** MMYY, e.g. "0527". */
	public String mExpiryDate;
	public String mCVC;
	public String orderId;
	/** e.g. "5.00". */
	public String amount;
	/** MasterCard=1, Visa=2 (CB too), AMEX=3. */
	public int mCardType;
	public String alias;
	public boolean newPaymentWithSaveAlias;
}
