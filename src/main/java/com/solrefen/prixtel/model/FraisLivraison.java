/*
 * Pairs a product type with its price TTC, both as strings.
 */
package com.solrefen.prixtel.model;

public class FraisLivraison {
    public String type_produit;
    public String prix_ttc;
}
