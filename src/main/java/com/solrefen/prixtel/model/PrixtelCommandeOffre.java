/*
 * Holds the reply to an order submission, and turns its error field names into display text.
 */
package com.solrefen.prixtel.model;

import com.solrefen.prixtel.utilis.MappingUtilities;

import java.util.HashMap;
import java.util.Map;

public class PrixtelCommandeOffre {
	public String retour;
	public HashMap<String, String> returnErrorFields;
	public String ogone_ref_marchand;
	
	/**
	 * Only the keys are used, each mapped and followed by " \n"; their order follows HashMap
	 * iteration.
	 */
	public String returnErrorFieldsToString(){
		String result = "";
		
		if(returnErrorFields != null){
			
			for (Map.Entry<String, String> entry : returnErrorFields.entrySet())
			{
			    result += MappingUtilities.getMappingValue(entry.getKey()) + " \n";
			}			
		}
		
		return result;
	}
}
