/*
 * Base reply fields shared by subclasses: return value, authentication code and cid.
 */
package com.solrefen.prixtel.model;

public class PrixtelData {

	public String retour;
	public String code_authentification;
	public String cid;
}
