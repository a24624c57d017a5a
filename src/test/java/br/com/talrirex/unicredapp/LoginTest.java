package br.com.talrirex.unicredapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue: login, main menu, logout and credits, from LoginActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginOpensTheMenuWithTheHoldersName() throws Exception {
		MenuPrincipal menu = Apoio.entrar();
		assertEquals("Maria Aparecida Souza", Apoio.texto(menu, R.id.txtNomeCorrentista));
		assertTrue(Sessao.getToken(menu).length() > 0);
	}
}
