/*
 * Serializable offer whose options are grouped into packages by type. getMandatoryOptions collects
 * the ids of options in "mandatory" packages, and getMandatoryAndDefaultMultiMandatoryOptions also
 * adds "multi-mandatory" options whose default is "1". getAllOptions flattens every package, while
 * getAllOptionsShown keeps only options with shown "1" and caches them in listAllOptionsShown.
 * getPrixMinAndPrixMax formats the price range in French.
 */
package com.solrefen.prixtel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Offre implements Serializable {
	
	public String offer_id;
    public String type_offre;
    public String label;
    public String prix_min_ttc;
    public String  prix_max_ttc;

    public String offer_parent;

    public List<Package> packages;

    /**
     * Cache for getAllOptionsShown; once set, it is returned without recomputing.
     */
    public List<Option> listAllOptionsShown;
    public String guide;
    public String carrier;
    public String family;
    
public List<String> getMandatoryOptions() {
    	
    	List<String> listMandatoryOptions = new ArrayList<String>();
    	if(packages != null) {
    		for (int i = 0; i < packages.size(); i++) {
    			Package tempPackage = packages.get(i);
    			// Package types are compared ignoring case, so "MANDATORY" also matches.
    			if(tempPackage.type.equalsIgnoreCase("mandatory")) {
    	    		if(tempPackage != null && tempPackage.options != null) {
    	    			
    	    			for (int j = 0; j < tempPackage.options.size(); j++) {
    	    				listMandatoryOptions.add(tempPackage.options.get(j).option_id);
    					}
    	    		}
    			}
    		}
    	}
		return listMandatoryOptions;
	}
    
    public List<String> getMandatoryAndDefaultMultiMandatoryOptions() {
    	
    	List<String> listMandatoryOptions = new ArrayList<String>();
    	if(packages != null) {
    		for (int i = 0; i < packages.size(); i++) {
    			Package tempPackage = packages.get(i);
    			if(tempPackage.type.equalsIgnoreCase("mandatory")) {
    	    		if(tempPackage != null && tempPackage.options != null) {
    	    			
    	    			for (int j = 0; j < tempPackage.options.size(); j++) {
    	    				listMandatoryOptions.add(tempPackage.options.get(j).option_id);
    					}
    	    		}
    			} else if(tempPackage.type.equalsIgnoreCase("multi-mandatory")) {
    	    		if(tempPackage != null && tempPackage.options != null) {
    	    			
    	    			for (int j = 0; j < tempPackage.options.size(); j++) {
    	    				// is_default comes from the JSON key "default". A multi-mandatory
    	    				// package with A (default "1") and B (default "0") contributes only A.
    	    				if(tempPackage.options.get(j).is_default != null && 
    	    						tempPackage.options.get(j).is_default.equalsIgnoreCase("1"))
    	    					listMandatoryOptions.add(tempPackage.options.get(j).option_id);
    	    			}
    	    		}
    			}
    		}
    	}
		return listMandatoryOptions;
	}

    public List<Option> getAllOptions() {
        List<Option> listAllOptions = new ArrayList<Option>();
        if(packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                Package tempPackage = packages.get(i);
                if(tempPackage.options != null) {
                    // Options appearing in several packages are added once per package.
                    listAllOptions.addAll(tempPackage.options);
                }
            }
        }
        return listAllOptions;
    }

    public List<Option> getAllOptionsShown() {
    	if(listAllOptionsShown != null)
    		return listAllOptionsShown;
    	else {
    		List<Option> listAllOptions = new ArrayList<Option>();
    		if(packages != null) {
    			for (int i = 0; i < packages.size(); i++) {
    				Package tempPackage = packages.get(i);
    				if(tempPackage.options != null) {
    					for (int j = 0; j < tempPackage.options.size(); j++) {
    						Option tempOption = tempPackage.options.get(j);
    						if(tempOption.shown != null && tempOption.shown.equalsIgnoreCase("1"))
    							listAllOptions.add(tempOption);
    					}
    				}
    			}
    		}
    		// An empty list is cached too, so an offer without packages keeps returning it even if
    		// packages are set later.
    		listAllOptionsShown = listAllOptions;
    		return listAllOptionsShown;
    	}
    }
    
    public String getPrixMinAndPrixMax() {
    	String prices = "";
    	// Examples: min 10 and max 20 give "de 10 €  à  20 €", only min gives "de 10 €", only max
    	// gives "jusqu'à  20 €", neither gives "".
    	if(prix_min_ttc != null && prix_max_ttc != null) 
    		prices = "de " + prix_min_ttc + " € " + " à " + " " + prix_max_ttc + " €";
    	else if(prix_min_ttc != null && 
        		prix_max_ttc == null) 
    		prices = "de " + prix_min_ttc + " €";
    	else if(prix_min_ttc == null && 
        		prix_max_ttc != null)
    		prices = "jusqu'à "  + " " + prix_max_ttc + " €";
    	
    	return prices;
    	
    }
}
