/*
 * Collects what a subscription form gathers: identity, billing and delivery addresses, bank
 * details, birth data, the chosen SIM and offer, and payment settings. From these it builds
 * display strings and the flat parameter map sent with a request. setOffres must run before
 * getParams, or the offres parameter goes out as null. Birth departments are checked against a
 * fixed list of code|label entries, rebuilt on each lookup.
 */
package com.solrefen.prixtel.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Souscription implements Serializable
{
	/**
	 * setOffres does not set this field; it only fills the offres string.
	 */
	public OffreResponse offreResponse;

	public boolean isNonModifiable_civ; // Civilite
	public boolean isNonModifiable_nom;
	public boolean isNonModifiable_prenom;
	public boolean isNonModifiable_ad1;
	public boolean isNonModifiable_ad2;
	public boolean isNonModifiable_cpo;
	public boolean isNonModifiable_vil;
	public boolean isNonModifiable_naissance_date;
	public boolean isNonModifiable_naissance_dept;

	/** The token. */
	public String token;
	
	/** The cid. */
	public String cid;
	
	/** The distributeur. */
	public String distributeur = "APP";

	/** The ws_action. */
	public String ws_action = "test";
	
	/** The civilite. */
	public String civilite;

	/** The prenom. */
	public String prenom;

	/** The nom. */
	public String nom;

	/** The ad1. */
	public String ad1;

	/** The ad2. */
	public String ad2;

	/** The cpo. */
	public String cpo;

	/** The vil. */
	public String vil;
	
	/** The has_livraison. */
	public int has_livraison;
	
	/** The liv_civ. */
	public String liv_civ;
	
	/** The liv_nom. */
	public String liv_nom;
	
	/** The liv_pre. */
	public String liv_pre;
	
	/** The liv_soc. */
	public String liv_soc;
	
	/** The liv_ad1. */
	public String liv_ad1;
	
	/** The liv_ad2. */
	public String liv_ad2;
	
	/** The liv_cpo. */
	public String liv_cpo;
	
	/** The liv_vil. */
	public String liv_vil;
	
	/** The mail. */
	public String mail;
	
	/** The iban. */
	public String iban;
	
	/** The bic. */
	public String bic;
	
	/** The naissance_date. */
	public String naissance_date;
	
	/** The naissance_dept name. */
	public String naissance_dept_name;
	
	/** The naissance_dept. */
	public String naissance_dept;
	
	/** The offres. */
	public String offres;
	
	/** The sim. */
	public Sim sim;
	
	/** The card type. */
	public int cardType;

	/** The ogone_payment. */
	public String ogone_payment = "oui";
	
	/** The ogone_amount. */
	public String ogone_amount;
	
	/** The ogone_reference_marchand. */
	public String ogone_reference_marchand;
	
	/** The offre. */
	public Offre offre;
	
	/**
	 * Prefixes "M. " for civilite Mr and "Mme " for Mme, matched case-insensitively; any other
	 * title gives just prenom and nom. For example, civilite "mr" with prenom P and nom N gives
	 * "M. P N". civilite must not be null.
	 */
	public String getFullName(){
		if (civilite.equalsIgnoreCase("Mr")){
			return "M. "+prenom+" "+nom;
		}else if(civilite.equalsIgnoreCase("Mme")){
			return "Mme "+prenom+" "+nom;
		}else{
			return prenom+" "+nom;
		}
	}
	
	/**
	 * Works like getFullName on the liv_ fields, except that the Mme title is written "Mme." with
	 * a period.
	 */
	public String getDeliveryFullName(){
		if (liv_civ.equalsIgnoreCase("Mr")){
			return "M. "+liv_pre+" "+liv_nom;
		}else if(liv_civ.equalsIgnoreCase("Mme")){
			return "Mme. "+liv_pre+" "+liv_nom;
		}else{
			return liv_pre+" "+liv_nom;
		}
	}
	
	
	/**
	 * Gives two lines when ad2 is null or empty: ad1 A, cpo C and vil V give "A\nC V". Otherwise
	 * ad2 becomes a middle line. Nothing is trimmed.
	 */
	public String getFullBillingAddress() {
		String fullAddress = "";

			if (ad2 == null || ad2.equalsIgnoreCase("")) {
				fullAddress = ad1+"\n"+cpo+" "+vil;
			} else {
				fullAddress = ad1+"\n"+ad2+"\n"+cpo+" "+vil;
			}

		
		return fullAddress;
	}
	
	/**
	 * Starts with the delivery name line and adds liv_soc as its own line only when it is
	 * non-empty. The address lines then follow in the same layout as the billing address.
	 */
	public String getFullDeliveryAddress() {
		String fullAddress = "";

		fullAddress = getDeliveryFullName();
		
		if (liv_soc != null && !liv_soc.equalsIgnoreCase("")) {
			fullAddress += "\n"+liv_soc;
		}

		if (liv_ad2 == null || liv_ad2.equalsIgnoreCase("")) {
			fullAddress += "\n"+liv_ad1+"\n"+liv_cpo+" "+liv_vil;
		} else {
			fullAddress += "\n"+liv_ad1+"\n"+liv_ad2+"\n"+liv_cpo+" "+liv_vil;
		}

		
		return fullAddress;
	}
	
	/**
	 * Wraps this single offer in a ListOffreResponse, puts that in the data of a PrixtelWSResponse
	 * (the shape the service uses for offer lists), and stores the Gson JSON of it in offres. The
	 * other envelope fields keep returnCode 0 and a null label and null error fields. By default
	 * Gson leaves the null fields out of the output.
	 */
	public void setOffres(OffreResponse offreResponse){
		PrixtelWSResponse<ListOffreResponse> object = new PrixtelWSResponse<ListOffreResponse>();
		ListOffreResponse listOffreResponse = new ListOffreResponse();
		List<OffreResponse> mListOffres = new ArrayList<OffreResponse>();
		mListOffres.add(offreResponse);
		
		listOffreResponse.offres = mListOffres;
		object.data = listOffreResponse;
		
		Gson gson = new Gson();
		
		this.offres = gson.toJson(object);
	}
	
	/**
	 * Sends the ws_action argument, not the ws_action field, so the field's "test" default never
	 * goes out. Mandatory keys are put even when null, since HashMap accepts null values. ad2,
	 * liv_soc, liv_ad2, iban and bic are added only when non-null, and the delivery keys only when
	 * has_livraison is exactly 1. sim, offre, cardType, naissance_dept_name and
	 * ogone_reference_marchand are not sent.
	 */
	public Map<String, String> getParams(String ws_action){
		Map<String, String> params = new HashMap<>();
		params.put("token", this.token);
		params.put("cid", this.cid);
		params.put("distributeur", this.distributeur);
		params.put("ws_action", ws_action);
		params.put("civilite", this.civilite);
		params.put("nom", this.nom);
		params.put("prenom", this.prenom);
		params.put("ad1", this.ad1);
		
		if(this.ad2 != null){
			params.put("ad2", this.ad2);
		}
		
		params.put("cpo", this.cpo);
		params.put("vil", this.vil);
		// Sent as a string, for example "0" or "1".
		params.put("has_livraison", String.valueOf(this.has_livraison));

		if(this.has_livraison == 1){
			params.put("liv_civ", this.liv_civ);
			params.put("liv_nom", this.liv_nom);
			params.put("liv_pre", this.liv_pre);
	
			if(this.liv_soc != null){
				params.put("liv_soc", this.liv_soc);
			}
			
			params.put("liv_ad1", this.liv_ad1);
			
			if(this.liv_ad2 != null){
				params.put("liv_ad2", this.liv_ad2);
			}
			
			params.put("liv_cpo", this.liv_cpo);
			params.put("liv_vil", this.liv_vil);
		}
		
		params.put("mail", this.mail);
		
		if(this.iban != null){
			params.put("iban", this.iban);	
		}
		
		if(this.bic != null){
			params.put("bic", this.bic);
		}
		

		params.put("naissance_date", this.naissance_date);
		params.put("naissance_dept", this.naissance_dept);
		params.put("offres", this.offres);
		params.put("ogone_payment", this.ogone_payment);
		params.put("ogone_amount", this.ogone_amount);
		
		return params;
	}
	
	/**
	 * Matches the argument against department codes: "75" passes, and "" fails because no entry
	 * has an empty code. The placeholder code "-1" sits at position 0, so an argument of "-1" also
	 * passes.
	 */
	public boolean isValidNaissanceDept(String naissance_date){
		return naissance_date != null && getDepartmentPosition(naissance_date) != -1;
	}
	
	
	/**
	 * Builds a new list on every call, each entry written as code|label. Positions count from the
	 * placeholder at 0, and code 20 appears twice, so from code 21 on each code n sits at position
	 * n + 1; for example, 75 is at 76.
	 */
	private List<String> getDepartments(){
		List<String> listDepartments = new ArrayList<String>();

		// Ne pas supprimer cette entrée ci, ou alors gérer la position.
		listDepartments.add("-1|");
		listDepartments.add("01|01 - Ain");
		listDepartments.add("02|02 - Aisne");
		listDepartments.add("03|03 - Allier");
		listDepartments.add("04|04 - Alpes-de-Haute-Provence");
		listDepartments.add("05|05 - Hautes-Alpes");
		listDepartments.add("06|06 - Alpes-Maritimes");
		listDepartments.add("07|07 - Ardèche");
		listDepartments.add("08|08 - Ardennes");
		listDepartments.add("09|09 - Ariège");
		listDepartments.add("10|10 - Aube");
		listDepartments.add("11|11 - Aude");
		listDepartments.add("12|12 - Aveyron");
		listDepartments.add("13|13 - Bouches-du-Rhône");
		listDepartments.add("14|14 - Calvados");
		listDepartments.add("15|15 - Cantal");
		listDepartments.add("16|16 - Charente");
		listDepartments.add("17|17 - Charente-Maritime");
		listDepartments.add("18|18 - Cher");
		listDepartments.add("19|19 - Corrèze");
		listDepartments.add("20|20 - Corse-du-Sud");
		// Shares code 20 with the entry above; lookups by code stop at the first match, position
		// 20.
		listDepartments.add("20|20 - Haute-Corse");
		listDepartments.add("21|21 - Côte-d'Or");
		listDepartments.add("22|22 - Côtes-d'Armor");
		listDepartments.add("23|23 - Creuse");
		listDepartments.add("24|24 - Dordogne");
		listDepartments.add("25|25 - Doubs");
		listDepartments.add("26|26 - Drôme");
		listDepartments.add("27|27 - Eure");
		listDepartments.add("28|28 - Eure-et-Loir");
		listDepartments.add("29|29 - Finistère");
		listDepartments.add("30|30 - Gard");
		listDepartments.add("31|31 - Haute-Garonne");
		listDepartments.add("32|32 - Gers");
		listDepartments.add("33|33 - Gironde");
		listDepartments.add("34|34 - Hérault");
		listDepartments.add("35|35 - Ille-et-Vilaine");
		listDepartments.add("36|36 - Indre");
		listDepartments.add("37|37 - Indre-et-Loire");
		listDepartments.add("38|38 - Isère");
		listDepartments.add("39|39 - Jura");
		listDepartments.add("40|40 - Landes");
		listDepartments.add("41|41 - Loir-et-Cher");
		listDepartments.add("42|42 - Loire");
		listDepartments.add("43|43 - Haute-Loire");
		listDepartments.add("44|44 - Loire-Atlantique");
		listDepartments.add("45|45 - Loiret");
		listDepartments.add("46|46 - Lot");
		listDepartments.add("47|47 - Lot-et-Garonne");
		listDepartments.add("48|48 - Lozère");
		listDepartments.add("49|49 - Maine-et-Loire");
		listDepartments.add("50|50 - Manche");
		listDepartments.add("51|51 - Marne");
		listDepartments.add("52|52 - Haute-Marne");
		listDepartments.add("53|53 - Mayenne");
		listDepartments.add("54|54 - Meurthe-et-Moselle");
		listDepartments.add("55|55 - Meuse");
		listDepartments.add("56|56 - Morbihan");
		listDepartments.add("57|57 - Moselle");
		listDepartments.add("58|58 - Nièvre");
		listDepartments.add("59|59 - Nord");
		listDepartments.add("60|60 - Oise");
		listDepartments.add("61|61 - Orne");
		listDepartments.add("62|62 - Pas-de-Calais");
		listDepartments.add("63|63 - Puy-de-Dôme");
		listDepartments.add("64|64 - Pyrénées-Atlantiques");
		listDepartments.add("65|65 - Hautes-Pyrénées");
		listDepartments.add("66|66 - Pyrénées-Orientales");
		listDepartments.add("67|67 - Bas-Rhin");
		listDepartments.add("68|68 - Haut-Rhin");
		listDepartments.add("69|69 - Rhône");
		listDepartments.add("70|70 - Haute-Saône");
		listDepartments.add("71|71 - Saône-et-Loire");
		listDepartments.add("72|72 - Sarthe");
		listDepartments.add("73|73 - Savoie");
		listDepartments.add("74|74 - Haute-Savoie");
		listDepartments.add("75|75 - Paris");
		listDepartments.add("76|76 - Seine-Maritime");
		listDepartments.add("77|77 - Seine-et-Marne");
		listDepartments.add("78|78 - Yvelines");
		listDepartments.add("79|79 - Deux-Sèvres");
		listDepartments.add("80|80 - Somme");
		listDepartments.add("81|81 - Tarn");
		listDepartments.add("82|82 - Tarn-et-Garonne");
		listDepartments.add("83|83 - Var");
		listDepartments.add("84|84 - Vaucluse");
		listDepartments.add("85|85 - Vendée");
		listDepartments.add("86|86 - Vienne");
		listDepartments.add("87|87 - Haute-Vienne");
		listDepartments.add("88|88 - Vosges");
		listDepartments.add("89|89 - Yonne");
		listDepartments.add("90|90 - Territoire de Belfort");
		listDepartments.add("91|91 - Essonne");
		listDepartments.add("92|92 - Hauts-de-Seine");
		listDepartments.add("93|93 - Seine-Saint-Denis");
		listDepartments.add("94|94 - Val-de-Marne");
		listDepartments.add("95|95 - Val-d'Oise");
		// Overseas codes have three digits and come after 95, so 971 is at position 97.
		listDepartments.add("971|971 - Guadeloupe");
		listDepartments.add("972|972 - Martinique");
		listDepartments.add("973|973 - Guyane");
		listDepartments.add("974|974 - La Réunion");
		listDepartments.add("976|976 - Mayotte");
		// Code 99 comes last, after the overseas codes, at position 102.
		listDepartments.add("99|99 - Autre");
		
		return listDepartments;
	}
	
	/**
	 * Splits each entry at its first pipe, escaped because split takes a regex, with a limit of 2
	 * so any later pipe stays in the label. Compares the code part case-insensitively and returns
	 * the first matching index, or -1. A null id matches nothing and gives -1.
	 */
	private int getDepartmentPosition(String id)
	{
		int position = -1;
		
		List<String> listDepartments = getDepartments();
		
		for(int i = 0; i<listDepartments.size(); i++)
		{
			String[] separated = listDepartments.get(i).split("\\|", 2);
			
			if(separated[0].equalsIgnoreCase(id))
			{
				position = i;
				break;
			}
		}
		
		return position;
	}



}
