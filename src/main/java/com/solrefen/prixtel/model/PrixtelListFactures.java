/*
 * Holds a page of invoices with its own count and the overall total count.
 */
package com.solrefen.prixtel.model;

import java.util.List;

public class PrixtelListFactures {
    public String retour;
    public String nb_factures;
    public String nb_factures_total;
    public List<Facture> items;
}
