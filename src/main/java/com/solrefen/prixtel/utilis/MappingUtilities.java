/*
 * Translates raw field keys into French display labels and display positions, using two lookup
 * tables built once when the class loads. Neither table can change after that, so every call reads
 * the same data. Each lookup falls back to a fixed value when a key is missing.
 */
package com.solrefen.prixtel.utilis;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MappingUtilities {

	/**
	 * Built before MY_POS_MAP because static fields initialize in text order; neither builder
	 * reads the other map, so the order doesn't matter here.
	 */
	private static final Map<String, String> MY_MAP = createMap();
	private static final Map<String, Integer> MY_POS_MAP = createPosMap();

	private static Map<String, String> createMap() {
        Map<String, String> result = new HashMap<String, String>();
        
        result.put("token", "Votre session a expiré");
        // Keys mapped to "" return an empty label from getMappingValue, not the key itself, since
        // only a null lookup triggers the fallback.
        result.put("cid", "");
        result.put("distributeur", "");
        result.put("ws_action", "");
        result.put("civilite", "Votre civilité");
        result.put("nom", "Votre nom");
        result.put("prenom", "Votre prénom");
        result.put("ad1", "Votre adresse de facturation" );
        result.put("ad2", "Votre complément dans adresse de facturation" );
        result.put("cpo", "Votre code postal dans adresse de facturation");
        result.put("vil", "Votre ville dans adresse de facturation");
        result.put("liv_civ", "Votre civilité dans adresse de livraison");
        result.put("liv_nom", "Votre nom dans adresse de livraison");
        result.put("liv_pre", "Votre prénom dans adresse de livraison" );
        result.put("liv_soc", "Votre societé dans adresse de livraison" );
        result.put("liv_ad1", "Votre adresse dans adresse de livraison");
        result.put("liv_ad2", "Votre complément d'adresse dans adresse de livraison");
        result.put("liv_cpo", "Votre code postal dans adresse de livraison");
        result.put("liv_vil", "Votre ville dans adresse de livraison");
        result.put("mail", "Votre mail");
        result.put("iban", "Votre code IBAN");
        result.put("bic", "Votre code BIC");
        result.put("naissance_date", "Votre date de naissance");
        result.put("naissance_dept", "Votre département de naissance");
        result.put("naissance_dept_name", "");
        result.put("offres", "Votre forfait");
        result.put("motdepasse", "Votre mot de passe");
        result.put("porta_rio", "Votre RIO");
        result.put("porta_tel", "Votre numéro actuel");
        result.put("conso_voix_nat", "Voix");
        result.put("conso_sms_nat", "SMS / MMS");
        result.put("conso_data_nat", "Internet");
        result.put("conso_voix_depuis_europe_dom", "Voix depuis Europe/DOM");
        result.put("conso_sms_depuis_europe_dom", "SMS depuis Europe/DOM");
        result.put("conso_data_depuis_europe_dom", "Internet depuis Europe/DOM");
        result.put("conso_voix_international", "Voix vers International");
        result.put("conso_hors_forfait", "Autres");
 
        // Wrapping makes any later put or remove throw UnsupportedOperationException, so all
        // entries must be added above this line.
        return Collections.unmodifiableMap(result);
    }

    /**
     * Positions for consumption categories only; other keys get the default in getPosMappingValue.
     */
    private static Map<String, Integer> createPosMap() {
        Map<String, Integer> result = new HashMap<String, Integer>();
        
        result.put("conso_voix_nat", 1);
        result.put("conso_sms_nat", 4);
        result.put("conso_data_nat", 6);
        result.put("conso_voix_depuis_europe_dom", 2);
        result.put("conso_sms_depuis_europe_dom", 5);
        result.put("conso_data_depuis_europe_dom", 7);
        result.put("conso_voix_international", 3);
        // 99 is above the unknown-key default of 98, which is above every other value here (1 to
        // 7).
        result.put("conso_hors_forfait", 99);
 
        return Collections.unmodifiableMap(result);
    }
    
    /**
     * Returns the label, or the key unchanged when there is no entry. For example "nom" gives
     * "Votre nom", "xyz" gives "xyz", "cid" gives "", and a null key gives null.
     */
    public static String getMappingValue(String correspondance) {
    	String result = MY_MAP.get(correspondance);
    	if(result == null) {
    		result = correspondance;
    	}
        return result;
    }
    
    /**
     * Returns the stored position, or 98 for any key without an entry. For example "conso_sms_nat"
     * gives 4 and "foo" gives 98.
     */
    public static int getPosMappingValue(String correspondance) {
    	Integer result = MY_POS_MAP.get(correspondance);
    	if(result == null) {
    		result = 98;
    	}    	
    	// The Integer is never null here, so unboxing it to int cannot throw.
    	return result;
    }
    
}
