/*
 * Helpers for Robolectric tests of the app's screens. A local Python server started once per JVM,
 * or a temporary one from comServidor, answers the app through the url.servidor property.
 * Navigation helpers click a view and then poll the main looper, sleeping between tries, until the
 * app's background request has posted its result and a new activity or alert appears. abrir builds
 * that next activity from its intent.
 */
package br.com.talrirex.unicredapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test support: starts the bank stand-in once for the test run and drives the screens as the app
 * joins them (a click, HttpFactory's worker thread, the main looper, the next activity).
 */
final class Apoio {

	/** Account A of stubs/dados.json. */
	static final String AGENCIA = "0305", CONTA = "123456", SENHA = "1357";

	private Apoio() {
	}

	/** Starts stubs/servidor.py on a free port and points url.servidor at it. */
	static synchronized void iniciarServidor() throws IOException {
		// The property doubles as the started flag, so later calls reuse the first server.
		if (System.getProperty("url.servidor") != null) {
			return;
		}
		// The argument 0 asks for a free port, and the script's first output line is read as the
		// port it got.
		final Process servidor = new ProcessBuilder("python3", "stubs/servidor.py", "0")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Blocks until the script prints that line, so the server is listening before any test
		// uses it.
		String porta = new BufferedReader(new InputStreamReader(servidor.getInputStream())).readLine();
		// The hook stops the Python process when the JVM exits, since no test stops it.
		Runtime.getRuntime().addShutdownHook(new Thread(servidor::destroy));
		System.setProperty("url.servidor", "http://127.0.0.1:" + porta + "/ws/api/");
	}

	/**
	 * Runs the steps with url.servidor pointed at a server that answers every post with this
	 * status and body, as a failing bank might.
	 */
	static void comServidor(int status, String corpo, Runnable passos) throws IOException {
		// Port 0 lets the system choose a free port, read back through getAddress below.
		HttpServer outro = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		outro.createContext("/", troca -> {
			byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpServer there is no body, which an empty reply needs.
			troca.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			troca.getResponseBody().write(bytes);
			troca.close();
		});
		outro.start();
		// The previous address is kept and restored in finally, so later steps in the same test go
		// back to the usual server.
		String url = System.getProperty("url.servidor");
		System.setProperty("url.servidor", "http://127.0.0.1:" + outro.getAddress().getPort() + "/ws/api/");
		try {
			passos.run();
		} finally {
			System.setProperty("url.servidor", url);
			outro.stop(0);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the activity starts another one, and returns its intent. */
	static Intent proximaTela(Activity atual) {
		// 500 tries at 20 ms each wait about ten seconds for the request thread before failing.
		for (int i = 0; i < 500; i++) {
			idle();
			Intent intent = shadowOf(atual).getNextStartedActivity();
			if (intent != null) {
				// One more idle runs anything posted together with the start, such as the old
				// screen's finishing.
				idle();
				return intent;
			}
			dormir();
		}
		fail("no screen was started from " + atual.getClass().getSimpleName());
		return null;
	}

	/** Runs the main looper until an alert other than a progress dialog shows, and returns its text. */
	static String alerta() {
		for (int i = 0; i < 500; i++) {
			idle();
			AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog extends AlertDialog, so the busy dialog shown during a request has to
			// be skipped.
			if (dialogo != null && !(dialogo instanceof ProgressDialog) && dialogo.isShowing()) {
				// Dismissing it makes isShowing false, so the next call cannot return the same
				// alert again.
				dialogo.dismiss();
				return shadowOf(dialogo).getMessage().toString();
			}
			dormir();
		}
		fail("no alert was shown");
		return null;
	}

	private static void dormir() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Builds the activity that an intent names, as Android would start it. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T abrir(Intent intent) {
		try {
			Class<T> classe = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup takes the activity through create, start, post-create, resume and visible, as
			// a real launch would.
			return Robolectric.buildActivity(classe, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Clicks a view and opens the screen that this starts. */
	static <T extends Activity> T clicar(Activity atual, int id) {
		atual.findViewById(id).performClick();
		return abrir(proximaTela(atual));
	}

	/** Clicks a button (0: Back) and returns the class of the screen it starts. */
	static String destino(Activity tela, int botao) {
		// 0 stands for the Back key, which has no view id.
		if (botao == 0) {
			tela.onBackPressed();
		} else {
			tela.findViewById(botao).performClick();
		}
		return proximaTela(tela).getComponent().getClassName();
	}

	/** Taps a date field and picks the day in the DatePickerDialog it opens. */
	static void escolherData(Activity tela, int campo, LocalDate dia) {
		tela.findViewById(campo).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog takes a 0-based month, and LocalDate's month is 1-based.
		picker.updateDate(dia.getYear(), dia.getMonthValue() - 1, dia.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Account A's code, from stubs/dados.json, for the position that the card screen asks for. */
	static String codigoDoCartao(Activity cartao) throws Exception {
		// Keeps only the digits of the prompt, so the position matches the card's string keys in
		// dados.json.
		String posicao = texto(cartao, R.id.txtInfromarPosicao).replaceAll("\\D", "");
		String dados = new String(Files.readAllBytes(Paths.get("stubs/dados.json")), StandardCharsets.UTF_8);
		return new JSONObject(dados).getJSONArray("contas").getJSONObject(0).getJSONObject("cartao").getString(posicao);
	}

	/** Types the code (null: account A's card code for the position shown) and runs the order. */
	static <T extends Activity> T executar(Activity cartao, String codigo) throws Exception {
		digitar(cartao, R.id.editTextContraSenha, codigo == null ? codigoDoCartao(cartao) : codigo);
		return clicar(cartao, R.id.btnExecutar);
	}

	static String texto(Activity tela, int id) {
		return ((TextView) tela.findViewById(id)).getText().toString();
	}

	/** A row of a query screen's table, its texts joined by " | ". */
	static String linha(Activity tela, int i) {
		// Row index i counts every child of the table, the first row included.
		TableRow row = (TableRow) ((TableLayout) tela.findViewById(R.id.tablePeriodoExtrato)).getChildAt(i);
		StringBuilder s = new StringBuilder();
		for (int c = 0; c < row.getChildCount(); c++) {
			s.append(c > 0 ? " | " : "").append(((TextView) row.getChildAt(c)).getText());
		}
		return s.toString();
	}

	static void digitar(Activity tela, int id, String texto) {
		((TextView) tela.findViewById(id)).setText(texto);
	}

	/** Logs in to account A from the app's start, LoginActivity, and returns the main menu. */
	static MenuPrincipal entrar() throws IOException {
		return entrar(AGENCIA, CONTA, SENHA);
	}

	/**
	 * Starts the server first, since this can be the first server use in a test class.
	 */
	static MenuPrincipal entrar(String agencia, String conta, String senha) throws IOException {
		iniciarServidor();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		digitar(login, R.id.editLoginAgencia, agencia);
		digitar(login, R.id.editLoginConta, conta);
		digitar(login, R.id.editLoginSenha, senha);
		MenuPrincipal menu = clicar(login, R.id.btnLogar);
		assertNotNull(menu);
		return menu;
	}
}
