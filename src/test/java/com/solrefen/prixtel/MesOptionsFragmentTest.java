/*
 * Exercises the options screen reached from the left drawer: listing a line's options, opening one
 * option's details, submitting a change, and the cases where changes are refused. Helpers open the
 * screen and wait for its adapter, turn the list into "label: state" strings, tap an option by its
 * label, and submit and then wait for the refreshed list. assertSent compares the JSON the app
 * sent in the first "option-set" request. Tests log in with different accounts, so the server
 * answers with a line that can be changed, a line that cannot, or an offer outside the catalogue.
 */
package com.solrefen.prixtel;

import android.widget.ListView;

import com.google.gson.JsonParser;

import com.solrefen.prixtel.model.Option;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MesOptionsFragmentTest extends StandInTestCase {

	/** Opens the options screen and waits for its list. */
	private static ListView options(final ContainerActivity home) throws Exception {
		// Drawer position 4 opens this screen. The adapter is only set once the server's answer is
		// processed, so a non-null adapter means the list is filled.
		menu(home, 4);
		waitUntil(() -> ((ListView) home.findViewById(R.id.list_mes_options)).getAdapter() != null);
		return (ListView) home.findViewById(R.id.list_mes_options);
	}

	/** "label: state" of each option listed. */
	private static List<String> states(ContainerActivity home, ListView list) {
		List<String> states = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Option option = (Option) list.getItemAtPosition(i);
			// etat 1 maps to the active label and any other value to the inactive one.
			states.add(option.label + ": " + home.getString(option.etat == 1 ? R.string.adapter_option_active : R.string.adapter_option_inactive));
		}
		return states;
	}

	private static void tap(ListView list, String label) {
		for (int i = 0; i < list.getCount(); i++) {
			if (((Option) list.getItemAtPosition(i)).label.equals(label)) {
				// The row is built by the adapter because performItemClick needs a view. Every
				// option carrying that label is clicked, not only the first one.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		idle();
	}

	private void assertSent(String action) {
		// Both sides are parsed with Gson, so key order, spacing and quote style do not matter.
		// For example, the single-quoted expected text equals the app's double-quoted JSON.
		assertEquals(JsonParser.parseString(action), JsonParser.parseString(server.received("option-set").get(0).get("modif_action")));
	}

	/** Presses the details button, then waits until the list is back with that state. */
	private static void submit(final ContainerActivity home, final String after) throws Exception {
		click(home, R.id.btn_mes_options_details_submit);
		// The refreshed list arrives after the change is answered, so the wait requires the list
		// fragment, its adapter and the expected state together.
		waitUntil(() -> content(home) instanceof MesOptionsFragment && ((ListView) home.findViewById(R.id.list_mes_options)).getAdapter() != null
				&& states(home, (ListView) home.findViewById(R.id.list_mes_options)).contains(after));
		assertEquals(home.getString(R.string.set_option_success), toast());
	}

	@Test
	public void activatingAnOptionSendsItAndListsItActive() throws Exception {
		// loginOnLine picks this line in the line dialog, so the options belong to that number.
		final ContainerActivity home = loginOnLine("jean.dupont@example.com", "Modulo2016", "0612345678");
		ListView list = options(home);
		assertEquals("0612345678", text(home, R.id.text_mes_options_tel));
		assertEquals("Modulo classique", text(home, R.id.text_mes_options_actual_offre));
		assertEquals("12345678", text(home, R.id.text_mes_options_puk_1));
		// The expected order is the order in which the list shows the options.
		assertEquals(Arrays.asList("Accès Internet (3G+/H+): Option active", "Accès Internet 4G: Option inactive", "Option iPhone: Option inactive",
				"Option Europe & DOM: Option inactive"),
				states(home, list));

		tap(list, "Option Europe & DOM");
		assertTrue(content(home) instanceof MesOptionsDetailsFragment);
		assertEquals("Option Europe & DOM", text(home, R.id.text_mes_options_details_option_name));
		// The price is shown with two decimals and the euro sign.
		assertEquals("5.00 €", text(home, R.id.text_mes_options_details_option_price));
		assertEquals("Option inactive", text(home, R.id.text_mes_options_details_option_etat));
		assertEquals("ACTIVER", text(home, R.id.btn_mes_options_details_submit));
		submit(home, "Option Europe & DOM: Option active");
		// An option that replaces no other option is sent as 'add' with only the new code.
		assertSent("{option_action: 'add', option_new: 'OPT_EUROPE'}");
	}

	@Test
	public void activatingAChoiceOfTheOfferReplacesTheOtherOne() throws Exception {
		final ContainerActivity home = loginOnLine("jean.dupont@example.com", "Modulo2016", "0612345678");
		tap(options(home), "Accès Internet 4G");
		submit(home, "Accès Internet 4G: Option active");
		// A choice within the offer is sent as 'replace' with both codes, and after the refresh
		// the old choice is listed as inactive.
		assertSent("{option_action: 'replace', option_new: 'OPT_4G', option_old: 'OPT_3G'}");
		assertTrue(states(home, (ListView) home.findViewById(R.id.list_mes_options)).contains("Accès Internet (3G+/H+): Option inactive"));
	}

	@Test
	public void aSuspendedLineCannotChangeItsOptions() throws Exception {
		final ContainerActivity suspended = login("luc.moreau@example.com", "Premier5");
		tap(options(suspended), "Option iPhone");
		// The refusal happens on the device: a toast, the details screen stays, and no
		// "option-set" request is sent.
		click(suspended, R.id.btn_mes_options_details_submit);
		assertEquals(suspended.getString(R.string.actions_not_authorized), toast());
		assertTrue(content(suspended) instanceof MesOptionsDetailsFragment);
		assertTrue(server.received("option-set").isEmpty());
	}

	@Test
	public void anOfferOutsideTheCatalogueListsTheLineOptionsReadOnly() throws Exception {
		final ContainerActivity home = login("marie.martin@example.com", "Soleil42");
		ListView list = options(home);
		// Only the line's own option is listed, and tapping it shows a toast instead of opening
		// details.
		assertEquals(Arrays.asList("MMS illimités: Option active"), states(home, list));
		tap(list, "MMS illimités");
		assertEquals(home.getString(R.string.mes_options_modification_not_authorized), toast());
		assertTrue(content(home) instanceof MesOptionsFragment);
	}
}
