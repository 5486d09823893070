/*
 * Wraps a list of OffreResponse entries under the offres field.
 */
package com.solrefen.prixtel.model;

import java.util.List;

public class ListOffreResponse {
        public List<OffreResponse> offres;
}
