/*
 * Holds the offer catalogue (offers, SIM cards, delivery fees and a terms URL) and answers lookups
 * over it by linear scans of the lists. Every string comparison is case-insensitive. A null list
 * gives an empty result, null or the default fee rather than an error. Filtered results are fresh
 * ArrayLists that callers may change without touching the catalogue.
 */
package com.solrefen.prixtel.model;

import java.util.ArrayList;
import java.util.List;

public class PrixtelCatalogueOffre
{
	public List<Offre> offres;
	public String cgv_url;
	public List<Sim> sims;
	public List<FraisLivraison> frais_de_livraison;
	
	/**
	 * Returns, in catalogue order, the offers of type classique that are either the given parent
	 * itself (matched on offer_id) or its children (matched on offer_parent). A null id gives an
	 * empty list.
	 */
	public List<Offre> getOffresClassiques(String offer_parent_id)
	{
		List<Offre> listOffres = new ArrayList<Offre>();
		if(offer_parent_id != null && offres != null)
		{
			Offre tempOffre;
			
			for(int i=0;i<offres.size();i++)
			{
				tempOffre = offres.get(i);
				if(tempOffre.type_offre.equalsIgnoreCase("classique") && (tempOffre.offer_parent.equalsIgnoreCase(offer_parent_id) || tempOffre.offer_id.equalsIgnoreCase(offer_parent_id)))
				{
					listOffres.add(tempOffre);
				}
			}
		}
		
		return listOffres;
	}
	
	/**
	 * Same selection as getOffresClassiques, but for offers of type bloque.
	 */
	public List<Offre> getOffresBloquees(String offer_parent_id)
	{
		List<Offre> listOffres = new ArrayList<Offre>();
		if(offer_parent_id != null && offres != null)
		{
			Offre tempOffre;
			
			for(int i=0;i<offres.size();i++)
			{
				tempOffre = offres.get(i);
				if(tempOffre.type_offre.equalsIgnoreCase("bloque") &&  (tempOffre.offer_parent.equalsIgnoreCase(offer_parent_id) || tempOffre.offer_id.equalsIgnoreCase(offer_parent_id)))
				{
					listOffres.add(tempOffre);
				}
			}
		}
		
		return listOffres;
	}
	
	/**
	 * Returns the first offer whose offer_id matches, or null when none matches or the id is null.
	 */
	public Offre getOffre(String offer_id)
	{
		Offre result = null;
		if(offer_id != null && offres != null)
		{
			Offre tempOffre;
			
			for(int i=0;i<offres.size();i++)
			{
				tempOffre = offres.get(i);
				if(tempOffre.offer_id.equalsIgnoreCase(offer_id))
				{
					result = tempOffre;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the price of the first delivery fee whose type_produit is Gsm, exactly as the
	 * catalogue string gives it. Falls back to "5.00" when the list is null or has no such entry.
	 */
	public String getFraisLivraisonGSM(){
		String result = "5.00";
		if(frais_de_livraison != null){
			FraisLivraison tempFraisLivraison;
			
			for(int i=0;i<frais_de_livraison.size();i++)
			{
				tempFraisLivraison = frais_de_livraison.get(i);
				if(tempFraisLivraison.type_produit.equalsIgnoreCase("Gsm"))
				{
					result = tempFraisLivraison.prix_ttc;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns children only: the parent's own entry is not included and any type is accepted. A
	 * null id matches nothing, so the list comes back empty.
	 */
	public List<Offre> getOffers(String offer_parent_id)
	{
		List<Offre> result = new ArrayList<Offre>();
	
		if(offres != null)
		{
			Offre tempOffre;
			
			for(int i=0;i<offres.size();i++)
			{
				tempOffre = offres.get(i);
				if(tempOffre.offer_parent.equalsIgnoreCase(offer_parent_id))
				{
					result.add(tempOffre);
				}
			}
		}
		
		return result;
	}
}
