/*
 * Holds the reply to an account creation: return value, authentication code and cid.
 */
package com.solrefen.prixtel.model;

public class PrixtelCreationCompte {

	public String retour;
	public String code_authentification;
	public String cid;
}
