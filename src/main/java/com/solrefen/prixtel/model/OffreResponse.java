/*
 * Serializable order payload for a GSM offer and its option ids, defaulting type_cus to "Res" and
 * the shipping and VAT ids to "1", with portability and activation fields.
 */
package com.solrefen.prixtel.model;

import java.io.Serializable;
import java.util.List;

public class OffreResponse implements Serializable {
    public String gsm_offer;
    public List<String> gsm_options;
    public String type_cus= "Res";
    public String type_sim;
    public String frais_port_id= "1";
    public String tva_id = "1";
    public String porta_tel;
    public String porta_rio;
    public String porta_date;
    
    public String delai_activation;
}
