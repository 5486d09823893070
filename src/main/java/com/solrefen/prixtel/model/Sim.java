/*
 * Describes a SIM card: reference, label, image and description.
 */
package com.solrefen.prixtel.model;

import java.io.Serializable;

public class Sim implements Serializable
{
	public String reference_sim;
	public String label;
	public String visuel;
	public String description;

}
