/*
 * Generic reply envelope: a numeric code, a label, error fields and a payload of type D. Error
 * field names are mapped to display text, one per line, in HashMap order.
 */
package com.solrefen.prixtel.model;

import com.solrefen.prixtel.utilis.MappingUtilities;

import java.util.HashMap;
import java.util.Map;

public class PrixtelWSResponse<D> {

	public int returnCode;
	public String returnLabel;
	public HashMap<String, String> returnErrorFields;
	
	public D data;
	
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
