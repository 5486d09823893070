/*
 * Holds a line's usage figures, grouped by title such as Voix, Messages or Data. National volumes
 * are read out of them by title and then by label.
 */
package com.solrefen.prixtel.model;

import java.util.Collections;
import java.util.List;

public class PrixtelConsos extends PrixtelData
{
	public String date_last_conso;
	public String image_palier;
	public List<DetailsConsos> details;
	
	public long getConsoVoixNat()
	{
		return getVolumeOfLibelle("Voix", "conso_voix_nat");
	}
	
	public long getConsoSMSNat()
	{
		return getVolumeOfLibelle("Messages", "conso_sms_nat");
	}
	
	public long getConsoDataNat()
	{
		return getVolumeOfLibelle("Data", "conso_data_nat");
	}
	
	public Consomation getConsomationDataNat()
	{
		return getConsomationObject("Data", "conso_data_nat");
	}
	
	/**
	 * Parses the matched entry's volume as a long. A null or unparsable volume, such as "1.5",
	 * leaves the result at 0.
	 */
	private long getVolumeOfLibelle(String titre, String libelle)
	{
		long result = 0;
		
		Consomation conso = getConsomationObject(titre, libelle);
		
		if(conso.volume != null)
		{
			try {
				result = Long.valueOf(conso.volume);
			} catch (Exception e) {
			}
		}
		
		return result;
	}
	
	/**
	 * Searches only the first group whose titre matches, then stops even if no label matched
	 * there. Returns a new empty Consomation instead of null, so callers can read its fields
	 * without a null check.
	 */
	private Consomation getConsomationObject(String titre, String libelle)
	{
		Consomation result = new Consomation();
		if(details != null)
		{
			for(int i=0;i<details.size();i++)
			{
				if(details.get(i).titre.equalsIgnoreCase(titre))
				{
					if(details.get(i).consos != null)
					{
						for(int j=0;j<details.get(i).consos.size();j++)
						{
							if(details.get(i).consos.get(j).libelle.equalsIgnoreCase(libelle))
							{
								result = details.get(i).consos.get(j);
								break;
							}
						}
					}
					break;
				}
			}
		}
		
		return result;
	}
	
	public class DetailsConsos
	{
		public String titre;
		public List<Consomation> consos;
	
		/**
		 * Sorts the consos list itself by Consomation's natural order and returns that same list,
		 * so every holder of it sees the new order.
		 */
		public List<Consomation> getConsosOrdered(){
			List<Consomation> resultList = this.consos;
			Collections.sort(resultList);
			return resultList;
		}
	}
	
}
