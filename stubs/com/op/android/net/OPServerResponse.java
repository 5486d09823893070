// Stand-in for the Ogone (OP) Android SDK's OPServerResponse (SDK not obtainable): the gateway's answer to a payment.
package com.op.android.net;

import android.os.Parcel;
import android.os.Parcelable;

public class OPServerResponse implements Parcelable {
	private final String orderId, amount, currency, payId, acceptance, brand, pm;
	private final String maskedCard, expireDate, cardHolder, alias, htmlAnswer;
	private final int statusId, ncErrorCardNo, ncStatusId;

	public OPServerResponse(String orderId, String amount, String currency, int statusId, int ncErrorCardNo,
			int ncStatusId, String payId, String acceptance, String brand, String pm, String maskedCard,
			String expireDate, String cardHolder, String alias, String htmlAnswer) {
		this.orderId = orderId;
		this.amount = amount;
		this.currency = currency;
		this.statusId = statusId;
		this.ncErrorCardNo = ncErrorCardNo;
		this.ncStatusId = ncStatusId;
		this.payId = payId;
		this.acceptance = acceptance;
		this.brand = brand;
		this.pm = pm;
		this.maskedCard = maskedCard;
		this.expireDate = expireDate;
		this.cardHolder = cardHolder;
		this.alias = alias;
		this.htmlAnswer = htmlAnswer;
	}

	public static final Creator<OPServerResponse> CREATOR = new Creator<OPServerResponse>() {
		@Override
		public OPServerResponse createFromParcel(Parcel in) {
			// Arguments are evaluated left to right: same order as writeToParcel.
			return new OPServerResponse(in.readString(), in.readString(), in.readString(), in.readInt(),
					in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public OPServerResponse[] newArray(int size) {
			return new OPServerResponse[size];
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(orderId);
		out.writeString(amount);
		out.writeString(currency);
		out.writeInt(statusId);
		out.writeInt(ncErrorCardNo);
		out.writeInt(ncStatusId);
		out.writeString(payId);
		out.writeString(acceptance);
		out.writeString(brand);
		out.writeString(pm);
		out.writeString(maskedCard);
		out.writeString(expireDate);
		out.writeString(cardHolder);
		out.writeString(alias);
		out.writeString(htmlAnswer);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getOrderId() { return orderId; }
	public String getAmount() { return amount; }
	public String getCurrency() { return currency; }
	public int getStatusId() { return statusId; }
	public int getNcErrorCardNo() { return ncErrorCardNo; }
	public int getNcStatusId() { return ncStatusId; }
	public String getPayId() { return payId; }
	public String getAcceptance() { return acceptance; }
	public String getBrand() { return brand; }
	public String getPm() { return pm; }
	public String getMaskedCard() { return maskedCard; }
	public String getExpireDate() { return expireDate; }
	public String getCardHolder() { return cardHolder; }
	public String getAlias() { return alias; }
	public String getHtmlAnswer() { return htmlAnswer; }

	@Override
	public String toString() {
		return "OPServerResponse{ORDERID=" + orderId + ", AMOUNT=" + amount + " " + currency + ", STATUS=" + statusId
				+ ", NCERROR=" + ncErrorCardNo + ", NCSTATUS=" + ncStatusId + ", PAYID=" + payId + ", ACCEPTANCE="
				+ acceptance + ", BRAND=" + brand + ", PM=" + pm + ", CARDNO=" + maskedCard + ", ED=" + expireDate
				+ ", ALIAS=" + alias + "}";
	}
}
