/*
 * String-only holder for one notification's type, id, text, scope and date.
 */
package com.solrefen.prixtel.model;

public class NotificationResponse {
        public String type;
        public String id;
        public String texte;
        public String perimetre;
        public String date_notif;
}
