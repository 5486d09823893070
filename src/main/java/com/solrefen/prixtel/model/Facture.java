/*
 * Plain holder for one invoice: period, number, amount TTC and PDF reference, all strings.
 */
package com.solrefen.prixtel.model;

public class Facture {
    public String periode;
    public String numero_facture;
    public String montant_ttc;
    public String pdf;
}
