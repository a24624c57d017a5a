/*
 * Robolectric tests of login and its session against the local server: success and the stored
 * session, the keyboard action, refusals and network failures, logout by Sair or Back, a token the
 * server no longer accepts, the menu's buttons, and the two-finger gesture on the logo that opens
 * the credits. A fresh LoginActivity is built before each test, and Apoio's helpers wait for the
 * background requests to finish.
 */
package br.com.talrirex.unicredapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import br.com.talrirex.httpclient.HttpFactory;
import br.com.talrirex.httpclient.Url;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Login, main menu, logout and credits, from LoginActivity against the bank stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private LoginActivity login;

	@Before
	public void abrirLogin() throws Exception {
		// Runs before each test, since a test may be the first in the JVM to need the server.
		Apoio.iniciarServidor();
		login = Robolectric.setupActivity(LoginActivity.class);
	}

	private void preencher(String senha) {
		Apoio.digitar(login, R.id.editLoginAgencia, Apoio.AGENCIA);
		Apoio.digitar(login, R.id.editLoginConta, Apoio.CONTA);
		Apoio.digitar(login, R.id.editLoginSenha, senha);
	}

	@Test
	public void loginOpensTheMenuWithTheHoldersName() throws Exception {
		MenuPrincipal menu = Apoio.entrar();
		assertEquals("Maria Aparecida Souza", Apoio.texto(menu, R.id.txtNomeCorrentista));
		assertTrue(Sessao.getToken(menu).length() > 0);
		// The session is the holder's name followed by the token.
		assertEquals(Arrays.asList("Maria Aparecida Souza", Sessao.getToken(menu)), Sessao.getSession(menu));
		Sessao.deleteSession(menu);
		// After deleteSession the token reads as an empty string, and the whole session reads as
		// null.
		assertEquals("", Sessao.getToken(menu));
		assertNull(Sessao.getSession(menu));
	}

	@Test
	public void keyboardActionOnThePasswordLogsIn() {
		preencher(Apoio.SENHA);
		((EditText) login.findViewById(R.id.editLoginSenha)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(MenuPrincipal.class.getName(), Apoio.proximaTela(login).getComponent().getClassName());
	}

	@Test
	public void refusedLoginsAlertAndStayOnTheLoginScreen() throws Exception {
		preencher("0000");
		login.findViewById(R.id.btnLogar).performClick();
		// A wrong password shows the server's refusal text, and the screen stays open.
		assertEquals("Agência, conta ou senha inválida.", Apoio.alerta());

		Apoio.digitar(login, R.id.editLoginAgencia, Apoio.AGENCIA);
		login.findViewById(R.id.btnLogar).performClick();
		// With only the agency typed again, the app reports missing fields rather than sending a
		// request.
		assertEquals("Todos os campos requeridos", Apoio.alerta());

		// A redirect with no Location fails inside HttpClient as a protocol error.
		preencher(Apoio.SENHA);
		// A 303 with an empty body and no Location header is shown as the same offline message as
		// a missing network.
		Apoio.comServidor(303, "", () -> {
			login.findViewById(R.id.btnLogar).performClick();
			assertEquals("Internet indisponível", Apoio.alerta());
		});

		ConnectivityManager rede = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the alert appears, and no screen is started or finished.
		shadowOf(rede).setActiveNetworkInfo(null);
		preencher(Apoio.SENHA);
		login.findViewById(R.id.btnLogar).performClick();
		assertEquals("Internet indisponível", Apoio.alerta());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void sairAndBackLogOutAndClearTheSession() throws Exception {
		MenuPrincipal menu = Apoio.entrar();
		String token = Sessao.getToken(menu);
		LoginActivity deNovo = Apoio.clicar(menu, R.id.btnSair);
		assertEquals("", Sessao.getToken(deNovo));
		// Sair clears both the token and the holder's name.
		assertEquals("", Sessao.getNomeCorrentista(deNovo));

		menu = Apoio.entrar();
		menu.onBackPressed();
		assertTrue(Apoio.abrir(Apoio.proximaTela(menu)) instanceof LoginActivity);
		// The token left after Back is not the first session's.
		assertFalse(token.equals(Sessao.getToken(menu)));
	}

	@Test
	public void rejectedTokenAlertsAndReturnsToLogin() throws Exception {
		MenuPrincipal menu = Apoio.entrar();
		// Posting Url.sair directly ends the token on the server while the app still holds it.
		assertEquals(200, HttpFactory.makeRequest(menu, Url.sair, null).getStatusLine().getStatusCode());
		ConsultasActivity consultas = Apoio.clicar(menu, R.id.btnConsultas);
		consultas.findViewById(R.id.btnSaldo).performClick();
		// The server's rejection text is shown, and then login opens.
		assertEquals("Invalid indentity or client.", Apoio.alerta());
		assertTrue(Apoio.abrir(Apoio.proximaTela(consultas)) instanceof LoginActivity);
	}

	@Test
	public void menuButtonsOpenTheirScreens() throws Exception {
		MenuPrincipal menu = Apoio.entrar();
		int[] botoes = { R.id.btnConsultas, R.id.btnTransferencias, R.id.btnPagamentos };
		Class<?>[] telas = { ConsultasActivity.class, TransferenciasActivity.class, PagamentosActivity.class };
		for (int i = 0; i < botoes.length; i++) {
			menu.findViewById(botoes[i]).performClick();
			// getNextStartedActivity consumes each intent, so every loop pass sees only the screen
			// its own click started.
			assertEquals(telas[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Two fingers, with pointer ids primeiro and primeiro + 1, go down and up on the logo. */
	private static void tocar(View logo, int primeiro, float x0, float x1, float y1) {
		MotionEvent.PointerProperties[] dedos = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] pontos = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			dedos[i].id = primeiro + i;
			dedos[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
		}
		pontos[0].x = x0;
		pontos[0].y = 20;
		pontos[1].x = x1;
		pontos[1].y = y1;
		// The down event has one pointer. The pointer-down and pointer-up events carry index 1
		// with both pointers, and the final up has one pointer. Finger one is at (x0, 20) and
		// finger two is at (x1, y1).
		logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, dedos, pontos, 0, 0, 1, 1, 0, 0, 0, 0));
		logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, dedos, pontos, 0, 0, 1, 1, 0, 0, 0, 0));
		logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, dedos, pontos, 0, 0, 1, 1, 0, 0, 0, 0));
		logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, dedos, pontos, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void twoFingersAcrossTheLogoOpenTheCredits() {
		View logo = ((LinearLayout) login.findViewById(R.id.logoLayout)).getChildAt(0);
		int largura = logo.getWidth();
		// The x positions below need a logo wider than 80 pixels.
		assertTrue(largura > 80);
		tocar(logo, 0, 5, 5 + largura / 2, 20);
		tocar(logo, 0, 5, largura - 20, 100);
		// Neither a second finger halfway across nor one at a different height starts anything.
		assertNull(shadowOf(login).getNextStartedActivity());

		// As after earlier fingers were lifted: ids 1 and 2.
		tocar(logo, 1, 5, largura - 40, 20);
		CreditosActivity creditos = Apoio.abrir(Apoio.proximaTela(login));
		// Login finishes when the credits screen opens.
		assertTrue(login.isFinishing());
		Activity voltou = Apoio.clicar(creditos, R.id.btnVoltar);
		assertTrue(voltou instanceof LoginActivity);
		creditos.onBackPressed();
		// Both Voltar and Back on the credits screen go back to login.
		assertEquals(LoginActivity.class.getName(), shadowOf(creditos).getNextStartedActivity().getComponent().getClassName());
	}
}
