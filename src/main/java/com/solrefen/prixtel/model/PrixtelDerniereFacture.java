package com.solrefen.prixtel.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Running charges of one line (getpredetail-by-tel): the period, as yyyyMM, and its items.
 */
public class PrixtelDerniereFacture {

	public String periode;
	public List<Facture> items = new ArrayList<Facture>();

	/**
	 * Sum of the items' amounts; an amount that does not parse counts for nothing.
	 */
	public double sommeFacture() {
		double somme = 0;
		for (Facture item : items) {
			try {
				somme += Double.parseDouble(item.montant_ttc);
			} catch (NumberFormatException | NullPointerException e) {
			}
		}
		return somme;
	}
}
