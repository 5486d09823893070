/*
 * Holds a customer's account details (billing and delivery addresses, birth data, bank details and
 * phone lines) and offers lookups over the lines. Building the set of numbers also stores each
 * line's description through CommonUtilities.
 */
package com.solrefen.prixtel.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.solrefen.prixtel.utilis.CommonUtilities;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PrixtelInfoCompte extends PrixtelData implements Serializable
{
	public String token;
	public String civ;
	public String nom;
	public String pre;
	public String ad1;
	public String ad2;
	public String cpo;
	public String vil;
	public int has_livraison;
	public String liv_civ;
	public String liv_nom;
	public String liv_pre;
	public String liv_soc;
	public String liv_ad1;
	public String liv_ad2;
	public String liv_cpo;
	public String liv_vil;
	public String naissance_date;
	public String naissance_dept;
	public String iban;
	public String bic;
	public String telcontact;
	public String nb_lignes;
	public String sousc_info;
	/**
	 * Gson fills this field from a JSON key that contains spaces.
	 */
	@SerializedName("mode de paiement")
	public String mode_de_paiement;
	
	/**
	 * Puts the family name first, then the given name; a null part prints as "null".
	 */
	public String getFullName(){
		return nom + " " + pre;
	}
	
	public List<Ligne> lignes;
	
	/**
	 * Returns the first line whose tel matches case-insensitively. Returns null when there is no
	 * match or when tel or lignes is null.
	 */
	public Ligne getLigne(String tel)
	{
		Ligne result = null;
		if(tel != null && lignes != null)
		{	
			Ligne tempLigne;
			for(int i=0;i<lignes.size();i++)
			{
				tempLigne = lignes.get(i);
				if(tempLigne.tel.equalsIgnoreCase(tel))
				{
					result = tempLigne;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns null, not an empty set, when there are no lines. Duplicate numbers collapse into one
	 * set entry, but saveData still runs once per line.
	 */
	public Set<String> getListTels(Context context)
	{
		Set<String> setTels = null;
		if(lignes != null && lignes.size()>0)
		{
			setTels = new HashSet<String>();
			for(int i=0;i<lignes.size();i++){
					// Sauvegarder la description de la ligne
				CommonUtilities.saveData(context, "DescriptionTel" + lignes.get(i).tel, lignes.get(i).description);
				
				setTels.add(lignes.get(i).tel);
			}
		}
		
		
		return setTels;
	}
	
}
