package com.solrefen.prixtel.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Running charges of one line (getpredetail-by-tel): the period, as yyyyMM, and its items.
 */
public class PrixtelDerniereFacture {

	public String periode;
	public List<Item> items = new ArrayList<Item>();

	public static class Item {
		public String label;
		public String montant_ttc;
	}

	/**
	 * Sum of the items' amounts; an amount that does not parse counts for nothing.
	 */
	public double sommeFacture() {
		double somme = 0;
		for (Item item : items) {
			try {
				somme += Double.parseDouble(item.montant_ttc);
			} catch (NumberFormatException | NullPointerException e) {
			}
		}
		return somme;
	}
}
