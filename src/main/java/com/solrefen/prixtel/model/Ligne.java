/*
 * Serializable phone line that merges its offer's package options with the line's own options.
 * getAllShownOptionsWithExtraInfo walks every package option of objectOffre, sets etat to 1 when
 * the option is among options (matched by Option.equals on option_id), sets type from the package
 * type, records the active and inactive multi-mandatory options, and caches the options whose
 * shown is "1". The two multi-mandatory getters run that pass when their field is null.
 * getShownOptions separately returns the line's own options flagged affichage "1" and marks them
 * active.
 */
package com.solrefen.prixtel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Ligne implements Serializable {
	
    public String tel;
    public String puk1;
    public String puk2;

    public String offre_id;
    public String offre;
    public Offre objectOffre;
    public List<Option> options;

    public EtatLigne etat;

    public String description;
    
    /**
     * Once non-null, the list is returned as is, so later changes to options or objectOffre are
     * not reflected.
     */
    private List<Option> mListAllOptionsWithExtraInfo;
    private Option optionMultiMandatoryActive;
    private Option optionMultiMandatoryInActive;
    
    public List<Option> getAllShownOptionsWithExtraInfo() {
    	if(mListAllOptionsWithExtraInfo != null)
    		return mListAllOptionsWithExtraInfo;
    	else {
    		optionMultiMandatoryActive = null;
    		List<Option> listAllOptionsWithExtraInfo = null;
    		// With either input null the result is null and null is cached, so the next call tries
    		// again.
    		if(objectOffre != null && options != null) {
    			
    			listAllOptionsWithExtraInfo = new ArrayList<Option>();
    			if(objectOffre.packages != null) {
    				for (int i = 0; i < objectOffre.packages.size(); i++) {
    					//from objectOffre
    					Package tempPackage = objectOffre.packages.get(i);
    					if(tempPackage.options != null) {
    						for (int j = 0; j < tempPackage.options.size(); j++) {
    							Option tempOption = tempPackage.options.get(j);
    							// Options with a null shown are skipped entirely: no etat or type
    							// is set and they never become multi-mandatory references.
    							if(tempOption.shown != null) {
    								// contains relies on Option.equals, so an option is active
    								// when the line holds one with the same option_id, ignoring
    								// case.
    								if(options.contains(tempOption)) 
    									tempOption.etat = 1; 
    								else 
    									tempOption.etat = 0;
    								
    								if(tempPackage.type.equalsIgnoreCase("mandatory"))
    									tempOption.type = Option.MANDATORY;
    								else if(tempPackage.type.equalsIgnoreCase("optionnel"))
    									tempOption.type = Option.OPTIONNEL;
							      else if(tempPackage.type.equalsIgnoreCase("multi-mandatory")) {
	    									tempOption.type = Option.MULTI_MANDATORY;
	    									// With several multi-mandatory options in the same
	    									// state, the last one visited is kept.
	    									if(tempOption.etat == 1)
	    										optionMultiMandatoryActive = tempOption;
	    									else
	    										optionMultiMandatoryInActive = tempOption;
    								}
    								
    								// Hidden options still got their etat and type above, and may
    								// be the multi-mandatory references, but only "1" ones are
    								// listed.
    								if(tempOption.shown.equalsIgnoreCase("1"))
    									listAllOptionsWithExtraInfo.add(tempOption);
    							}
    						}
    					}
    				}
    			}
    		}
    		mListAllOptionsWithExtraInfo = listAllOptionsWithExtraInfo;
    		return listAllOptionsWithExtraInfo;
    	}
	}
    
    /**
     * If the list is already cached and no active multi-mandatory option was found, the call
     * returns the cache without a new pass and this stays null.
     */
    public Option getOptionMultiMandatoryActive() {
    	//sync all
        if(optionMultiMandatoryActive == null)
    		getAllShownOptionsWithExtraInfo();
		
    		return optionMultiMandatoryActive;
	}
    
    public Option getOptionMultiMandatoryInActive() {
    	//sync all
        if(optionMultiMandatoryInActive == null)
    		getAllShownOptionsWithExtraInfo();
		
    		return optionMultiMandatoryInActive;
	}
    
    public List<Option> getShownOptions() {
    	List<Option> listShownOptions = null;
    	
    	if(options != null) {
    		listShownOptions = new ArrayList<Option>();
    	
    		for (int i = 0; i < options.size(); i++) {
				Option option = options.get(i);
				if(option.affichage != null && option.affichage.equalsIgnoreCase("1")) {
                    // Sets etat on the shared Option objects held in options, not on copies.
                    option.etat = 1; //this options are actives, 
					listShownOptions.add(option);
			   }
			}
    	}
		
		return listShownOptions;
	}
}
