/*
 * Groups options under a type string matched against "mandatory", "optionnel" and
 * "multi-mandatory".
 */
package com.solrefen.prixtel.model;

import java.io.Serializable;
import java.util.List;

public class Package implements Serializable {
	
	public String type;
    public List<Option> options;
}
