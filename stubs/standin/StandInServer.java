// Stands in for the operator's web services and back office: JSON answers over HTTP GET, invoice PDFs and home images.
// State lives in memory, seeded from /standin/data.json. Test accounts (mail / plain password):
//   jean.dupont@example.com / Modulo2016 (lines 0612345678 active, 0612345679 blocked), marie.martin@example.com / Soleil42
//   (line 0711223344), paul.durand@example.com / Attente7 (inactive, code 4821), sophie.bernard@example.com / Bienvenue1 (no line),
//   luc.moreau@example.com / Premier5 (line 0698765432 suspended, no invoice).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class StandInServer {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String KO_SOUSC = "KO_sousc_en_cours";

	private final HttpServer server;
	private final JsonArray accounts;
	private final JsonObject catalogue;
	private final JsonObject porta;
	private final Map<String, JsonObject> tokens = new HashMap<>();
	private final Map<String, List<Map<String, String>>> received = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int orders;

	private StandInServer(int port) throws IOException {
		InputStream in = StandInServer.class.getResourceAsStream("/standin/data.json");
		if (in == null)
			in = new FileInputStream("stubs/standin/data.json");
		JsonObject seed;
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(reader).getAsJsonObject();
		}
		accounts = seed.getAsJsonArray("accounts");
		catalogue = seed.getAsJsonObject("catalogue");
		porta = seed.getAsJsonObject("porta");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static StandInServer start(int port) {
		try {
			return new StandInServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The query parameters of every call received on that endpoint (last path segment), oldest first. */
	public synchronized List<Map<String, String>> received(String endpoint) {
		List<Map<String, String>> list = received.get(endpoint);
		return list == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<>(list);
	}

	public static void main(String[] args) {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8089).address());
	}

	// ---------------------------------------------------------------- transport

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		while (path.length() > 1 && path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		String name = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
		String type = "application/json; charset=utf-8";
		int status = 200;
		byte[] body;
		synchronized (this) {
			if (!received.containsKey(name))
				received.put(name, new ArrayList<Map<String, String>>());
			received.get(name).add(p);
			if (name.equals("images")) {
				body = png(p.get("cle"));
				type = "image/png";
			} else {
				Object answer = answer(name, p);
				if (answer instanceof byte[]) {
					body = (byte[]) answer;
					type = "application/pdf";
				} else {
					body = answer == null ? new byte[0] : GSON.toJson((JsonObject) answer).getBytes(StandardCharsets.UTF_8);
					status = answer == null ? 404 : 200;
				}
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Cache-Control", "no-store");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Query parsing; "null" counts as absent. */
	static Map<String, String> parse(String query) {
		Map<String, String> map = new LinkedHashMap<>();
		if (query == null)
			return map;
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			String key = decode(i < 0 ? pair : pair.substring(0, i));
			String value = i < 0 ? "" : decode(pair.substring(i + 1));
			if (!key.isEmpty() && !value.equals("null"))
				map.put(key, value);
		}
		return map;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static JsonObject reply(int code, String label, JsonObject data, Map<String, String> errors) {
		JsonObject r = new JsonObject();
		r.addProperty("returnCode", code);
		r.addProperty("returnLabel", label);
		r.add("data", data);
		if (errors != null && !errors.isEmpty())
			r.add("returnErrorFields", GSON.toJsonTree(errors));
		return r;
	}

	private static JsonObject reply(int code, String label, JsonObject data) {
		return reply(code, label, data, null);
	}

	private static JsonObject obj(String... keyValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < keyValues.length; i += 2)
			o.addProperty(keyValues[i], keyValues[i + 1]);
		return o;
	}

	private static Map<String, String> errors(String... keyValues) {
		Map<String, String> map = new LinkedHashMap<>();
		for (int i = 0; i + 1 < keyValues.length; i += 2)
			map.put(keyValues[i], keyValues[i + 1]);
		return map;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	// ---------------------------------------------------------------- services

	private Object answer(String name, Map<String, String> p) {
		switch (name) {
		case "infocompte":
			return p.containsKey("token") ? withAccount(name, p) : login(p.get("mail"), p.get("motdepasse"));
		case "creation-compte":
			return creerCompte(p);
		case "activation-compte":
			return activerCompte(p);
		case "envoi-code-authentification":
			return envoiCode(p);
		case "get-porta-dates":
			return reply(0, "OK", portaDates());
		case "storeTokenDevice":
			return backOffice(p, "device_token", "customerId", "platform");
		case "statusNotification":
			return backOffice(p, "notification_id", "customerId", "platform");
		case "disableNotifications":
			return backOffice(p, "customerId", "platform");
		case "suivi-conso": case "get-factures": case "getpredetail-by-tel": case "get-facture-pdf": case "option-set":
		case "catalogue-offre": case "commande-offre": case "deconnexion": case "notifications":
			return withAccount(name, p);
		default:
			return null;
		}
	}

	/** Services behind a session: an unknown or ended token gets returnCode 4. */
	private Object withAccount(String name, Map<String, String> p) {
		JsonObject a = tokens.get(p.get("token"));
		if (a == null)
			return reply(4, "token invalide", new JsonObject(), errors("token", "invalide"));
		switch (name) {
		case "infocompte":
			return reply(0, "OK", info(a, p.get("token")));
		case "deconnexion":
			tokens.remove(p.get("token"));
			return reply(0, "OK", new JsonObject());
		case "notifications":
			JsonArray list = new JsonArray();
			for (JsonElement n : a.getAsJsonArray("notifications")) {
				String tel = str(n.getAsJsonObject(), "tel");
				if (tel == null || tel.equals(p.get("msisdn")))
					list.add(n.deepCopy());
			}
			JsonObject notifications = new JsonObject();
			notifications.add("notifications", list);
			return reply(0, "OK", notifications);
		case "get-factures":
			return factures(a, p.get("nb"));
		case "get-facture-pdf":
			for (JsonElement f : a.getAsJsonArray("factures"))
				if (str(f.getAsJsonObject(), "pdf").equals(p.get("pdf")) && str(f.getAsJsonObject(), "periode").equals(p.get("periode")))
					return pdf(f.getAsJsonObject());
			return reply(1, "facture inconnue", obj("retour", "KO_facture_inconnue"));
		case "catalogue-offre":
			return reply(0, "OK", catalogue.deepCopy());
		case "commande-offre":
			return commande(a, p);
		}
		JsonObject ligne = ligne(a, p.get("msisdn"));
		if (ligne == null)
			return reply(1, "ligne inconnue", obj("retour", "KO_ligne_inconnue"), errors("msisdn", "inconnu"));
		switch (name) {
		case "suivi-conso":
			return reply(0, "OK", conso(a, ligne));
		case "getpredetail-by-tel":
			JsonObject pre = obj("retour", "OK", "periode", new SimpleDateFormat("yyyyMM").format(new Date()));
			JsonElement items = a.getAsJsonObject("predetail").get(str(ligne, "tel"));
			pre.add("items", items == null ? new JsonArray() : items.deepCopy());
			return reply(0, "OK", pre);
		default:
			return optionSet(ligne, p.get("modif_action"));
		}
	}

	private JsonObject account(String key, String value) {
		for (JsonElement e : accounts)
			if (value != null && value.equalsIgnoreCase(str(e.getAsJsonObject(), key)))
				return e.getAsJsonObject();
		return null;
	}

	private static JsonObject ligne(JsonObject a, String tel) {
		JsonArray lignes = a.getAsJsonObject("info").getAsJsonArray("lignes");
		for (JsonElement l : lignes == null ? new JsonArray() : lignes)
			if (str(l.getAsJsonObject(), "tel").equals(tel))
				return l.getAsJsonObject();
		return null;
	}

	private static boolean samePassword(JsonObject a, String sha1) {
		return sha1 != null && sha1.equalsIgnoreCase(str(a, "motdepasse"));
	}

	private JsonObject login(String mail, String motdepasse) {
		JsonObject a = account("mail", mail);
		if (a == null || !samePassword(a, motdepasse))
			return reply(1, "compte inexistant", obj("retour", "KO_compte_inexistant"));
		if (!a.get("actif").getAsBoolean())
			return reply(1, "compte non actif", obj("retour", "KO_compte_non_actif", "cid", str(a, "cid")));
		String token = String.format("%032x", new java.math.BigInteger(128, random));
		tokens.put(token, a);
		return reply(0, "OK", info(a, token));
	}

	private static JsonObject info(JsonObject a, String token) {
		JsonObject d = a.getAsJsonObject("info").deepCopy();
		d.addProperty("retour", "OK");
		d.addProperty("cid", str(a, "cid"));
		d.addProperty("token", token);
		return d;
	}

	private JsonObject creerCompte(Map<String, String> p) {
		Map<String, String> errors = errors();
		if (p.containsKey("civilite") && !p.get("civilite").matches("Mr|Mme"))
			errors.put("civilite", "invalide");
		if (empty(p.get("nom")))
			errors.put("nom", "obligatoire");
		checkMail(p.get("mail"), errors);
		if (p.get("motdepasse") == null || !p.get("motdepasse").matches("[0-9a-fA-F]{40}"))
			errors.put("motdepasse", "invalide");
		checkMsisdn(p.get("msisdn"), errors);
		if (!errors.isEmpty())
			return reply(2, "données invalides", new JsonObject(), errors);
		if (account("mail", p.get("mail")) != null)
			return reply(1, "mail existant", obj("retour", "KO_mail_deja_existant"), errors("mail", "existant"));
		int cid = 0;
		for (JsonElement e : accounts)
			cid = Math.max(cid, Integer.parseInt(str(e.getAsJsonObject(), "cid")));
		JsonObject a = obj("cid", String.valueOf(cid + 1), "mail", p.get("mail"), "motdepasse", p.get("motdepasse").toLowerCase(),
				"code_authentification", newCode());
		a.addProperty("actif", false);
		JsonObject info = obj("civ", "", "nom", "", "pre", "", "ad1", "", "ad2", "", "cpo", "", "vil", "", "liv_civ", "", "liv_nom", "",
				"liv_pre", "", "liv_soc", "", "liv_ad1", "", "liv_ad2", "", "liv_cpo", "", "liv_vil", "", "naissance_date", "",
				"naissance_dept", "", "iban", "", "bic", "", "telcontact", "", "sousc_info", "OK", "mode de paiement", "");
		for (String[] k : new String[][] {{"civilite", "civ"}, {"nom", "nom"}, {"prenom", "pre"}, {"msisdn", "telcontact"}})
			if (p.containsKey(k[0]))
				info.addProperty(k[1], p.get(k[0]));
		info.addProperty("has_livraison", 0);
		info.add("lignes", new JsonArray());
		a.add("info", info);
		a.add("consos", new JsonObject());
		a.add("predetail", new JsonObject());
		a.add("factures", new JsonArray());
		a.add("notifications", new JsonArray());
		accounts.add(a);
		return reply(0, "OK", obj("retour", "OK", "cid", str(a, "cid"), "code_authentification", str(a, "code_authentification")));
	}

	private JsonObject activerCompte(Map<String, String> p) {
		JsonObject a = account("cid", p.get("cid"));
		Map<String, String> errors = errors();
		if (a == null)
			errors.put("cid", "inconnu");
		else if (!samePassword(a, p.get("motdepasse")))
			errors.put("motdepasse", "incorrect");
		else if (p.get("code_authentification") == null || !p.get("code_authentification").equalsIgnoreCase(str(a, "code_authentification")))
			errors.put("code_authentification", "incorrect");
		checkMsisdn(p.get("msisdn"), errors);
		if (!errors.isEmpty())
			return reply(2, "données invalides", obj("retour", "KO_donnees"), errors);
		a.addProperty("actif", true);
		if (p.containsKey("msisdn"))
			a.getAsJsonObject("info").addProperty("telcontact", p.get("msisdn"));
		return reply(0, "OK", obj("retour", "OK", "cid", str(a, "cid")));
	}

	private JsonObject envoiCode(Map<String, String> p) {
		JsonObject a = account("cid", p.get("cid"));
		Map<String, String> errors = errors();
		if (a == null)
			errors.put("cid", "inconnu");
		else if (!samePassword(a, p.get("motdepasse")))
			errors.put("motdepasse", "incorrect");
		if (p.containsKey("mail"))
			checkMail(p.get("mail"), errors);
		checkMsisdn(p.get("msisdn"), errors);
		if (!errors.isEmpty())
			return reply(2, "données invalides", obj("retour", "KO_donnees"), errors);
		JsonObject other = account("mail", p.get("mail"));
		if (other != null && other != a)
			return reply(1, "mail existant", obj("retour", "KO_mail_deja_existant"), errors("mail", "existant"));
		if (p.containsKey("mail"))
			a.addProperty("mail", p.get("mail"));
		if (p.containsKey("msisdn"))
			a.getAsJsonObject("info").addProperty("telcontact", p.get("msisdn"));
		a.addProperty("code_authentification", newCode());
		return reply(0, "OK", obj("retour", "OK", "cid", str(a, "cid"), "code_authentification", str(a, "code_authentification")));
	}

	private String newCode() {
		return String.format("%04d", random.nextInt(10000));
	}

	private static void checkMail(String mail, Map<String, String> errors) {
		if (mail == null || !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			errors.put("mail", "format invalide");
	}

	private static void checkMsisdn(String msisdn, Map<String, String> errors) {
		if (msisdn != null && !msisdn.matches("0[67]\\d{8}"))
			errors.put("msisdn", "invalide");
	}

	private JsonObject backOffice(Map<String, String> p, String... required) {
		Map<String, String> errors = errors();
		for (String key : required)
			if (empty(p.get(key)))
				errors.put(key, "obligatoire");
		return errors.isEmpty() ? reply(0, "OK", new JsonObject()) : reply(1, "paramètres manquants", new JsonObject(), errors);
	}

	/** Working days (Monday to Friday, fixed public holidays excluded) from today + offset, as many as the seed says, yyyy-MM-dd. */
	private JsonObject portaDates() {
		JsonObject d = new JsonObject();
		String[][] keys = {{"immediate", "date_porta_execution_immediate"}, {"attente", "date_porta_attente_execution"}};
		for (String[] key : keys) {
			JsonArray range = porta.getAsJsonArray(key[0]), dates = new JsonArray();
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, range.get(0).getAsInt());
			while (dates.size() < range.get(1).getAsInt()) {
				int day = c.get(Calendar.DAY_OF_WEEK);
				String monthDay = new SimpleDateFormat("MM-dd").format(c.getTime());
				if (day != Calendar.SATURDAY && day != Calendar.SUNDAY && !"01-01 05-01 05-08 07-14 08-15 11-01 11-11 12-25".contains(monthDay))
					dates.add(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
			d.add(key[1], dates);
		}
		return d;
	}

	private static JsonObject conso(JsonObject a, JsonObject ligne) {
		JsonElement seeded = a.getAsJsonObject("consos").get(str(ligne, "tel"));
		JsonObject c = seeded == null ? new JsonObject() : seeded.getAsJsonObject().deepCopy();
		c.addProperty("retour", "OK");
		if (seeded == null)
			c.add("details", new JsonArray());
		return c;
	}

	/** Newest first, at most nb. */
	private static JsonObject factures(JsonObject a, String nb) {
		List<JsonObject> all = new ArrayList<>();
		for (JsonElement f : a.getAsJsonArray("factures"))
			all.add(f.getAsJsonObject());
		Collections.sort(all, (x, y) -> str(y, "periode").compareTo(str(x, "periode")));
		int max = nb == null || !nb.matches("\\d+") ? all.size() : Math.min(all.size(), Integer.parseInt(nb));
		JsonArray items = new JsonArray();
		for (JsonObject f : all.subList(0, max))
			items.add(f.deepCopy());
		JsonObject d = obj("retour", "OK", "nb_factures_total", String.valueOf(all.size()));
		d.add("items", items);
		return reply(0, "OK", d);
	}

	private JsonObject offre(String offerId) {
		for (JsonElement e : catalogue.getAsJsonArray("offres"))
			if (str(e.getAsJsonObject(), "offer_id").equalsIgnoreCase(offerId))
				return e.getAsJsonObject();
		return null;
	}

	/** {package type, option} of the catalogue for that offer and option, or null. */
	private JsonObject[] catalogueOption(String offerId, String optionId) {
		JsonObject offre = offre(offerId);
		if (offre != null && optionId != null)
			for (JsonElement pkg : offre.getAsJsonArray("packages"))
				for (JsonElement o : pkg.getAsJsonObject().getAsJsonArray("options"))
					if (optionId.equalsIgnoreCase(str(o.getAsJsonObject(), "option_id")))
						return new JsonObject[] {pkg.getAsJsonObject(), o.getAsJsonObject()};
		return null;
	}

	private static int indexOf(JsonArray options, String optionId) {
		for (int i = 0; i < options.size(); i++)
			if (str(options.get(i).getAsJsonObject(), "option_id").equalsIgnoreCase(optionId))
				return i;
		return -1;
	}

	/** add/delete an "optionnel" option, replace one "multi-mandatory" option by another; a blocked line (etatCode 1) is refused. */
	private JsonObject optionSet(JsonObject ligne, String modifAction) {
		if (ligne.getAsJsonObject("etat").get("etatCode").getAsInt() == 1)
			return reply(1, "ligne bloquée", obj("retour", "KO_ligne_bloquee"));
		JsonObject action;
		try {
			action = GSON.fromJson(modifAction, JsonObject.class);
		} catch (RuntimeException e) {
			action = null;
		}
		String kind = str(action, "option_action"), newId = str(action, "option_new"), oldId = str(action, "option_old");
		JsonArray options = ligne.getAsJsonArray("options");
		JsonObject[] added = catalogueOption(str(ligne, "offre_id"), newId), removed = catalogueOption(str(ligne, "offre_id"), oldId);
		boolean ok;
		if ("add".equals(kind))
			ok = added != null && "optionnel".equals(str(added[0], "type")) && indexOf(options, newId) < 0;
		else if ("delete".equals(kind))
			ok = removed != null && "optionnel".equals(str(removed[0], "type")) && indexOf(options, oldId) >= 0;
		else
			ok = "replace".equals(kind) && added != null && removed != null && "multi-mandatory".equals(str(added[0], "type"))
					&& "multi-mandatory".equals(str(removed[0], "type")) && indexOf(options, oldId) >= 0 && indexOf(options, newId) < 0;
		if (!ok)
			return reply(2, "action invalide", obj("retour", "KO"), errors("modif_action", "invalide"));
		if (removed != null)
			options.remove(indexOf(options, oldId));
		if (added != null)
			options.add(obj("option_id", str(added[1], "option_id"), "label", str(added[1], "label"), "prix_ttc", str(added[1], "prix_ttc"),
					"affichage", str(added[1], "shown"), "mentions_legales", str(added[1], "mentions_legales")));
		return reply(0, "OK", new JsonObject());
	}

	/** test: validates and opens an order awaiting payment; run: records it when the payment STATUS is accepted (5). */
	private JsonObject commande(JsonObject a, Map<String, String> p) {
		JsonObject info = a.getAsJsonObject("info");
		if (!a.has("commandes"))
			a.add("commandes", new JsonArray());
		if ("run".equals(p.get("ws_action"))) {
			JsonObject order = null;
			for (JsonElement e : a.getAsJsonArray("commandes"))
				if (str(e.getAsJsonObject(), "ogone_ref_marchand").equals(p.get("ogone_reference_marchand")))
					order = e.getAsJsonObject();
			if (order == null)
				return reply(2, "commande inconnue", obj("retour", "KO"), errors("ogone_reference_marchand", "inconnue"));
			if (!"payee".equals(str(order, "statut"))) {
				if (!"5".equals(p.get("STATUS")))
					return reply(3, "paiement refusé", obj("retour", "KO_paiement_refuse"));
				order.addProperty("statut", "payee");
				info.addProperty("sousc_info", KO_SOUSC);
			}
			return reply(0, "OK", obj("retour", "OK"));
		}
		if (!"test".equals(p.get("ws_action")))
			return reply(2, "action inconnue", obj("retour", "KO"), errors("ws_action", "inconnue"));
		if (str(info, "sousc_info").startsWith(KO_SOUSC))
			return reply(1, "souscription en cours", obj("retour", str(info, "sousc_info")));
		Map<String, String> errors = validate(p, a);
		if (!errors.isEmpty())
			return reply(2, "données invalides", obj("retour", "KO"), errors);
		String ref = String.format("CMD-%s-%04d", str(a, "cid"), ++orders);
		JsonObject order = obj("ogone_ref_marchand", ref, "statut", "a_payer");
		a.getAsJsonArray("commandes").add(order);
		return reply(0, "OK", obj("retour", "OK", "ogone_ref_marchand", ref));
	}

	private Map<String, String> validate(Map<String, String> p, JsonObject a) {
		Map<String, String> errors = errors();
		if (!str(a, "cid").equals(p.get("cid")))
			errors.put("cid", "incorrect");
		if (p.get("civilite") == null || !p.get("civilite").matches("Mr|Mme"))
			errors.put("civilite", "invalide");
		List<String> required = new ArrayList<>();
		Collections.addAll(required, "nom", "prenom", "ad1", "vil", "naissance_dept");
		if ("1".equals(p.get("has_livraison")))
			Collections.addAll(required, "liv_nom", "liv_pre", "liv_ad1", "liv_vil");
		for (String key : required)
			if (empty(p.get(key)))
				errors.put(key, "obligatoire");
		for (String key : new String[] {"cpo", "liv_cpo"})
			if ((key.equals("cpo") || "1".equals(p.get("has_livraison"))) && (p.get(key) == null || !p.get(key).matches("\\d{5}")))
				errors.put(key, "invalide");
		checkMail(p.get("mail"), errors);
		if (p.containsKey("iban") && !p.get("iban").replace(" ", "").toUpperCase().matches("[A-Z]{2}\\d{2}[A-Z0-9]{11,30}"))
			errors.put("iban", "invalide");
		try {
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
			format.setLenient(false);
			if (format.parse(p.get("naissance_date")).after(new Date()))
				errors.put("naissance_date", "invalide");
		} catch (Exception e) {
			errors.put("naissance_date", "invalide");
		}
		try {
			JsonArray offres = GSON.fromJson(p.get("offres"), JsonObject.class).getAsJsonObject("data").getAsJsonArray("offres");
			for (JsonElement e : offres) {
				JsonObject o = e.getAsJsonObject();
				if (offre(str(o, "gsm_offer")) == null)
					errors.put("offres", "offre inconnue");
				if (o.has("porta_tel") && !str(o, "porta_tel").matches("0[67]\\d{8}"))
					errors.put("porta_tel", "invalide");
				if (o.has("porta_rio") && !str(o, "porta_rio").matches("[0-9A-Za-z]{12}"))
					errors.put("porta_rio", "invalide");
			}
			if (offres.size() == 0)
				errors.put("offres", "obligatoire");
		} catch (RuntimeException e) {
			errors.put("offres", "invalide");
		}
		return errors;
	}

	// ---------------------------------------------------------------- binary answers

	/** A one-page PDF written by hand (Helvetica, WinAnsi), with its xref offsets computed. */
	static byte[] pdf(JsonObject facture) {
		String periode = str(facture, "periode");
		String text = "BT /F1 20 Tf 60 760 Td (Facture " + str(facture, "numero_facture") + ") Tj ET\n"
				+ "BT /F1 12 Tf 60 720 Td (P\\351riode : " + periode.substring(4) + "/" + periode.substring(0, 4) + ") Tj ET\n"
				+ "BT /F1 12 Tf 60 700 Td (Montant TTC : " + str(facture, "montant_ttc") + " EUR) Tj ET\n";
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "endstream"};
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** A 120x60 PNG: two horizontal bands in a colour derived from the key. */
	static byte[] png(String cle) {
		int rgb = (cle == null ? 0 : cle.hashCode()) & 0x7f7f7f | 0x404040;
		BufferedImage image = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 60; y++)
			for (int x = 0; x < 120; x++)
				image.setRGB(x, y, y < 40 ? rgb : 0xffffff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
