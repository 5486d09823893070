/*
 * Wraps a list of NotificationResponse entries under the notifications field.
 */
package com.solrefen.prixtel.model;

import java.util.List;

public class ListNotificationsResponse {
        public List<NotificationResponse> notifications;
}
