package com.solrefen.prixtel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class StandInServerLoginTest extends StandInTestCase {

	@Test
	public void loginReachesHomeWithTheLineAndItsFigures() throws Exception {
		final ContainerActivity home = login("marie.martin@example.com", "Soleil42");
		waitUntil(() -> text(home, R.id.text_accueil_mesconsos_voix).length() > 0);
		assertEquals("0711223344", text(home, R.id.text_accueil_mesconsos_tel));
		assertFalse(server.received("suivi-conso").isEmpty());
		System.out.println(text(home, R.id.text_accueil_mesconsos_voix) + " / " + text(home, R.id.text_accueil_mesconsos_sms_mms) + " / " + text(home, R.id.text_accueil_mesconsos_internet)+ " / " + text(home, R.id.text_accueil_mesconsos_date));
	}
}
