/*
 * Holds a single public string, home_modulo_image_url.
 */
package com.solrefen.prixtel.model;

public class BackOfficeHome {
    public String home_modulo_image_url;
}
