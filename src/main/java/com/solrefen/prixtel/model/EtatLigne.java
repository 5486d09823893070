package com.solrefen.prixtel.model;

/**
 * Line state: a display label and a numeric code.
 */
public class EtatLigne {
    public String label;
    public int etatCode;
}
