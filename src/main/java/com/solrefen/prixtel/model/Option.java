/*
 * Serializable offer option with price text, equality by option_id, and a builder for the JSON
 * action that changes it. type (1 OPTIONNEL, 2 MANDATORY, 3 MULTI_MANDATORY) and etat (1 active, 0
 * inactive) are filled in by Ligne and drive getAction.
 */
package com.solrefen.prixtel.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Option implements Serializable {
	
	public static final int MULTI_MANDATORY = 3;
	public static final int MANDATORY = 2;
	public static final int OPTIONNEL = 1;

	public String option_id;
    public String label;
    public String mentions_legales;
    public String prix_ttc;
    public String affichage;
    public String shown;
    @SerializedName("default")
    public String is_default;
    
  //extra info filled in by Ligne
    public int type;
    public int etat;
    
    public String getPrice() {
    	return getPrice("Gratuit");
    }

    /**
     * Examples: "0" or "0.00" give forFreeLabel, "4.99" gives "4.99 €", "abc" fails to parse and
     * is returned as is, and null gives "".
     */
    public String getPrice(String forFreeLabel) {
        String price = "";
        if(prix_ttc != null)
            try {
                if(Double.valueOf(prix_ttc) == 0) {
                    price = forFreeLabel;
                } else {
                    price = prix_ttc + " €";
                }
            } catch (Exception e) {
                price = prix_ttc;
            }
        return price;
    }
    
    @Override
	public boolean equals(Object object) {
    	
    	boolean equals = false;
        // Requires the exact same class, then compares option_id ignoring case, so "Opt1" equals
        // "OPT1".
        if(object != null && object.getClass() == this.getClass()) {
            Option option = (Option) object;
            if(this.option_id.equalsIgnoreCase(option.option_id))
            	equals = true;
        }
        
        return equals;
	}
    
    /**
     * 
     * Builds the Json representation of the OptionAction for this option, or null.
     * MANDATORYS OPTIONS NEVER HAS AN ACTION, it cannot be added or removed.
     * 
     * OPTIONNEL = 1;
	   MULTI_MANDATORY = 3;
     */
    public String getAction(Option optionMultiMandatoryActive, Option optionMultiMandatoryInActive) {
    	// type 0, its value until Ligne fills it, yields no action.
    	if(type > 0) {
    		
    		if(type == Option.MANDATORY)
    			return null;
    		
    		OptionAction optionAction = new OptionAction();
    		if(type == Option.OPTIONNEL) {
    			// An inactive optional option is added and an active one deleted, e.g.
    			// {"option_new":"X","option_action":"add"} for an inactive option X, since Gson
    			// leaves out null fields by default.
    			if(etat == 0) {
    				optionAction.option_action = "add";
    				optionAction.option_new = option_id;
    			} else {
    				optionAction.option_action = "delete";
    				optionAction.option_old = option_id;
    			}
    			Gson gson = new Gson();
    			return gson.toJson(optionAction);
    		}  else if(type == Option.MULTI_MANDATORY) {
    			// Picking the inactive multi-mandatory option replaces the active one, and
    			// deselecting the active one swaps in the inactive one; without the matching
    			// reference no action is built and null is returned.
    			if(etat == 0 && optionMultiMandatoryActive != null) {
                    //we want to replace the last choice by the new option selected. 
    				optionAction.option_action = "replace";
    				optionAction.option_new = option_id;
    				optionAction.option_old = optionMultiMandatoryActive.option_id;
    				
    				Gson gson = new Gson();
        			return gson.toJson(optionAction);
    			} else if(etat == 1 && optionMultiMandatoryInActive != null) {
    				optionAction.option_action = "replace";
    				optionAction.option_new = optionMultiMandatoryInActive.option_id;
    				optionAction.option_old = option_id;
    				
    				Gson gson = new Gson();
        			return gson.toJson(optionAction);
    			}
    		}
    	} 
    	
    	return null;
	}
}
