/*
 * Drives the transfer flow under Robolectric. From the main menu it opens the cooperative-account
 * or DOC/TED form and checks the payee spinner and the fields a payee fills in. It then confirms
 * into the security-card screen, executes it, and reads the receipt or the refusal. Navigation is
 * checked by comparing the class name Apoio.destino reports. confirmar chains payee choice, typing
 * and Confirmar, and returns the card screen's intent unopened. Each test logs in afresh; the only
 * shared state is the static DMA formatter.
 */
package br.com.talrirex.unicredapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.talrirex.util.Data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 6: transfers to a cooperative account and by DOC/TED, the security card and the receipt. */
@RunWith(RobolectricTestRunner.class)
public class TransferenciasTest {

	/**
	 * Class names, because Apoio.destino reports the name of the screen a button leads to.
	 */
	private static final String MENU = MenuPrincipal.class.getName(), TRANSFERENCIAS = TransferenciasActivity.class.getName();
	private static final int CONTA = R.id.btnTransferenciaContaCorrentaUnicred, DOC_TED = R.id.btnTransferenciaDocTed;
	/**
	 * Zero-padded dd/MM/yyyy. It formats the dates typed into forms and normalises field text
	 * before comparison.
	 */
	private static final SimpleDateFormat DMA = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * Each spinner starts with a prompt row at position 0, so payees sit at 1 and up. The loop
	 * expects Voltar, 0 and the main-menu button all to lead to MenuPrincipal.
	 */
	@Test
	public void transferMenuListsThePayeesOfEachKindAndNavigates() throws Exception {
		MenuPrincipal menu = Apoio.entrar();
		assertEquals(Arrays.asList("Selecione um favorecido...", "José Carlos Ferreira", "Ana Paula Lima"), favorecidos(form(menu, CONTA)));
		assertEquals(Arrays.asList("Selecione um favorecido...", "Carlos Eduardo Rocha", "Fernanda Costa"), favorecidos(form(menu, DOC_TED)));
		for (int botao : new int[] { R.id.btnVoltar, 0, R.id.btnMenuPrincipal }) {
			assertEquals(MENU, Apoio.destino(Apoio.clicar(menu, R.id.btnTransferencias), botao));
		}
		assertEquals(LoginActivity.class.getName(), Apoio.destino(Apoio.clicar(menu, R.id.btnTransferencias), R.id.btnSair));
	}

	@Test
	public void cooperativeTransferIsConfirmedWithTheCardAndShowsTheReceipt() throws Exception {
		Activity f = form(Apoio.entrar(), CONTA);
		escolher(f, 1);
		assertEquals(Arrays.asList("0305", "654321"), textos(f, R.id.editTextContraSenha, R.id.editTextConta));
		// The field is parsed and formatted again before comparing, so a default date written
		// without padding still matches the padded getDataAtual.
		assertEquals(Data.getDataAtual(), DMA.format(DMA.parse(Apoio.texto(f, R.id.editTextData))));

		// A date a year ahead, picked in the dialog, leaves A's balance as it is.
		LocalDate c = LocalDate.now().plusYears(1);
		Apoio.escolherData(f, R.id.editTextData, c);
		assertEquals(c.getDayOfMonth() + "/" + c.getMonthValue() + "/" + c.getYear(), Apoio.texto(f, R.id.editTextData));
		// The keys 1, 5 and 7 fill in from the right as cents, giving 1,57.
		teclar(f, "157");
		assertEquals("1,57", Apoio.texto(f, R.id.editTextValor));

		f.findViewById(R.id.btnConfirmar).performClick();
		Intent cartao = Apoio.proximaTela(f);
		assertEquals(GeraNumeroCartaoActivity.class.getName(), cartao.getComponent().getClassName());
		assertEquals("1", cartao.getStringExtra("tipoOperacao"));
		Activity r = Apoio.executar(Apoio.abrir(cartao), null);
		// The receipt pads the chosen date to dd/MM/yyyy, unlike the form, and shows today as the
		// emission date. The last three entries describe the logged-in cooperado.
		assertEquals(Arrays.asList("José Carlos Ferreira", "0305", "654321", "1,57", String.format("%02d/%02d/%d", c.getDayOfMonth(), c.getMonthValue(), c.getYear()), Data.getDataAtual(),
				"Maria Aparecida Souza", "0305", "123456"), textos(r, R.id.textComprovanteValorNomeFavorecido,
				R.id.textComprovanteValorAgenciaFavorecido, R.id.textComprovanteValorContaFavorecido,
				R.id.textComprovanteValorTotalDebitado, R.id.textComprovanteValorDataTransferencia, R.id.textComprovanteValorData,
				R.id.textComprovanteValorNomeCooperado, R.id.textComprovanteValorAgenciaCooperado, R.id.textComprovanteValorContaCooperado));
		assertTrue(Apoio.texto(r, R.id.textComprovanteValorHora).matches("\\d\\d:\\d\\d"));
		assertTrue(Apoio.texto(r, R.id.textComprovanteValorCodigoAgendamento).matches("\\d+"));
		// Cooperative transfers hide the bank row; the DOC/TED test expects it visible.
		assertEquals(View.GONE, r.findViewById(R.id.linearNomeBanco).getVisibility());
		assertEquals(MENU, Apoio.destino(r, R.id.btnMenuPrincipal));
	}

	@Test
	public void docTedTransferShowsTheBankOnTheReceipt() throws Exception {
		Activity f = form(Apoio.entrar(), DOC_TED);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, 1);
		// Here the date is typed, already padded by DMA, rather than picked in the dialog.
		Apoio.digitar(f, R.id.editTextData, DMA.format(c.getTime()));
		Intent cartao = confirmar(f, "25");
		// Bank, agency and account are read from the form after confirming, filled in from the
		// chosen DOC/TED payee.
		assertEquals(Arrays.asList("Banco Alfa", "1234-5", "98765-4"),
				textos(f, R.id.editTextNomeBanco, R.id.editTextAgencia, R.id.editTextConta));

		Activity r = Apoio.executar(Apoio.abrir(cartao), null);
		assertEquals(View.VISIBLE, r.findViewById(R.id.linearNomeBanco).getVisibility());
		assertEquals(Arrays.asList("Carlos Eduardo Rocha", "Banco Alfa", "1234-5", "98765-4", "0,25"),
				textos(r, R.id.textComprovanteValorNomeFavorecido, R.id.textComprovanteValorBanco,
						R.id.textComprovanteValorAgenciaFavorecido, R.id.textComprovanteValorContaFavorecido,
						R.id.textComprovanteValorTotalDebitado));
		assertEquals(MENU, Apoio.destino(r, 0));
	}

	/**
	 * The prompt must name a single card position between 1 and 20; no fixed number is expected.
	 * Executing with nothing typed is refused. Voltar, and 0 on a second screen opened from the
	 * same intent, both lead back to the transfers menu.
	 */
	@Test
	public void securityCardAsksForAPositionAndGoesBackToTransfers() throws Exception {
		Intent intent = confirmar(form(Apoio.entrar(), CONTA), "1");
		Activity cartao = Apoio.abrir(intent);
		Matcher m = Pattern.compile("Digite o código da posição (\\d+) do seu cartão\\.")
				.matcher(Apoio.texto(cartao, R.id.txtInfromarPosicao));
		assertTrue(m.matches());
		int n = Integer.parseInt(m.group(1));
		assertTrue(n >= 1 && n <= 20);
		cartao.findViewById(R.id.btnExecutar).performClick();
		assertEquals("Preencha todos os campos", Apoio.alerta());
		assertEquals(TRANSFERENCIAS, Apoio.destino(cartao, R.id.btnVoltar));
		assertEquals(TRANSFERENCIAS, Apoio.destino(Apoio.abrir(intent), 0));
	}

	@Test
	public void refusedTransferHidesItAndShowsTheServersMessage() throws Exception {
		MenuPrincipal menu = Apoio.entrar();
		// A wrong card code, "0000", gets the server's refusal.
		assertRecusa(Apoio.executar(Apoio.abrir(confirmar(form(menu, CONTA), "1")), "0000"), "Contra-senha inválida.");
		// Eight 9s typed as cents give 99999999 cents, 999.999,99, which is refused for balance.
		Intent grande = confirmar(form(menu, CONTA), "99999999");
		assertEquals("999.999,99", grande.getStringExtra("valorPagamento"));
		assertRecusa(Apoio.executar(Apoio.abrir(grande), null), "Saldo insuficiente.");
	}

	@Test
	public void payeeListThatIsNoListIsShownAsAnError() throws Exception {
		TransferenciasActivity transferencias = Apoio.clicar(Apoio.entrar(), R.id.btnTransferencias);
		// For the duration of the lambda, the payee request is answered with status 200 and the
		// body {}, an object where a list is expected. The transfers screen must alert and must
		// not finish.
		Apoio.comServidor(200, "{}", () -> {
			transferencias.findViewById(CONTA).performClick();
			assertEquals("Erro no servidor", Apoio.alerta());
		});
		assertFalse(transferencias.isFinishing());
	}

	@Test
	public void formRefusesMissingPayeeZeroValueAndPastDate() throws Exception {
		MenuPrincipal menu = Apoio.entrar();
		for (int botao : new int[] { CONTA, DOC_TED }) {
			formRefuses(form(menu, botao));
		}
	}

	/**
	 * Three refusals in order, each reached by filling what the previous one lacked: no payee;
	 * then payee 2 with no value; then 5 cents (0,05) with yesterday's date. The past date is also
	 * cleared from the field.
	 */
	private static void formRefuses(Activity f) {
		f.findViewById(R.id.btnConfirmar).performClick();
		assertEquals("Preencha todos os campos", Apoio.alerta());

		escolher(f, 2);
		f.findViewById(R.id.btnConfirmar).performClick();
		assertEquals("Não é possivel agendar valores iguais a R$ 0,00", Apoio.alerta());

		teclar(f, "5");
		Calendar ontem = Calendar.getInstance();
		ontem.add(Calendar.DAY_OF_MONTH, -1);
		Apoio.digitar(f, R.id.editTextData, DMA.format(ontem.getTime()));
		f.findViewById(R.id.btnConfirmar).performClick();
		assertEquals("Data menor que o dia atual", Apoio.alerta());
		assertEquals("", Apoio.texto(f, R.id.editTextData));
	}

	/** MenuPrincipal → Transferências → the form that the button opens. */
	private static Activity form(MenuPrincipal menu, int botao) {
		return Apoio.clicar(Apoio.clicar(menu, R.id.btnTransferencias), botao);
	}

	/**
	 * Keeps the order of the ids, so a failing list comparison shows which field differs.
	 */
	private static List<String> textos(Activity tela, int... ids) {
		List<String> t = new ArrayList<>();
		for (int id : ids) {
			t.add(Apoio.texto(tela, id));
		}
		return t;
	}

	/**
	 * Reads every row, the prompt at 0 included; each item is cast to String.
	 */
	private static List<String> favorecidos(Activity tela) {
		Spinner s = tela.findViewById(R.id.spnTranferenciaFavorecidosUnicred);
		List<String> nomes = new ArrayList<>();
		for (int i = 0; i < s.getCount(); i++) {
			nomes.add((String) s.getItemAtPosition(i));
		}
		return nomes;
	}

	private static void escolher(Activity form, int posicao) {
		((Spinner) form.findViewById(R.id.spnTranferenciaFavorecidosUnicred)).setSelection(posicao);
		// Idles so the work the selection posts has run before the test reads the fields it fills.
		Apoio.idle();
	}

	/** Types the digits one keystroke at a time, each appended to the field's text. */
	private static void teclar(Activity tela, String digitos) {
		EditText valor = tela.findViewById(R.id.editTextValor);
		for (char d : digitos.toCharArray()) {
			valor.append(String.valueOf(d));
		}
	}

	/** Picks the first payee, types the value, confirms; returns the card screen's intent. */
	private static Intent confirmar(Activity form, String digitos) {
		escolher(form, 1);
		teclar(form, digitos);
		form.findViewById(R.id.btnConfirmar).performClick();
		// Returns the intent without opening it; callers open it with Apoio.abrir when needed.
		return Apoio.proximaTela(form);
	}

	/**
	 * A refusal hides the transfer receipt block and shows the status layout with the server's
	 * message.
	 */
	private static void assertRecusa(Activity r, String mensagem) {
		assertEquals(View.GONE, r.findViewById(R.id.layoutTransferencias).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.layoutStatusFORBIDEN).getVisibility());
		assertEquals(mensagem, Apoio.texto(r, R.id.textComprovanteAviso));
	}
}
