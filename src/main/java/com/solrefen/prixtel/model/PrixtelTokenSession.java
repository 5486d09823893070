/*
 * A reply that carries a session token on top of the base reply fields.
 */
package com.solrefen.prixtel.model;

public class PrixtelTokenSession extends PrixtelData {
	public String token;
}
