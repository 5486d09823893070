/*
 * Serializable line status made of a label and an integer code.
 */
package com.solrefen.prixtel.model;

import java.io.Serializable;

public class EtatLigne implements Serializable {
    public String label;
    public int etatCode;
}
