/*
 * Plain data holder for a communication item's screen id, title, subtitle, image and link.
 */
package com.solrefen.prixtel.model;

public class BackOfficeCommunication {
    public String screen_id;
    public String title;
    public String subtitle;
    public String image;
    public String link;
}
