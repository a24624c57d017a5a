/*
 * Drives the payment screens under Robolectric. Each test logs in, walks from the main menu to the
 * títulos or convênios screen, types or scans a line, then checks the mask, the locked field, the
 * values and dates, the refusal alerts, and the receipt after the security-card step. The helpers
 * share no state: they read fields back through Apoio.texto and the last alert through
 * Apoio.alerta, so an alert assertion must follow the click that raised it. Scanning tests set the
 * camera feature before opening a screen. Convênio tests poll until the cedente field fills before
 * reading it.
 */
package br.com.talrirex.unicredapp;

import static br.com.talrirex.unicredapp.Apoio.alerta;
import static br.com.talrirex.unicredapp.Apoio.clicar;
import static br.com.talrirex.unicredapp.Apoio.texto;
import static br.com.talrirex.util.BarCodeExtrator.calcularLinhaDigitavelTitulos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import br.com.talrirex.util.Data;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.ITFWriter;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Issue 7: títulos and convênios, typed or scanned, paid with the security card. */
@RunWith(RobolectricTestRunner.class)
public class PagamentosTest {

	/** Hand-checked barcodes: 47,21 with no due date (factor 0000), and 350,00 due on 21/02/2025. */
	static final String TITULO = "00199000000000047210000001234567890123456789",
			EXEMPLO = "34192999900000350001234567890123456789012345";
	/** Convênio lines of 123,45: company 0133, and 0999, which dados.json lacks. */
	static final String CONVENIO = "836700000018234501332022603150000009000000000125",
			DESCONHECIDO = "836000000015234509992025603150000009000000000125";

	/**
	 * Logs in, opens the payments menu and clicks the given button. The caller's variable type
	 * fixes T, so each test binds the result to the screen class it expects.
	 */
	private static <T extends Activity> T tela(int botao) throws Exception {
		return clicar(clicar(Apoio.entrar(), R.id.btnPagamentos), botao);
	}

	/** Types the digits one keystroke at a time, then moves the focus on. */
	private static void digitarLinha(Activity tela, String linha) {
		EditText campo = tela.findViewById(R.id.editTextCodigoDigitavel);
		campo.requestFocus();
		// Non-digits are stripped first, so a masked line such as calcularLinhaDigitavelTitulos
		// returns can be fed back key by key. Appending one character at a time lets anything
		// listening on the field see each keystroke as it would from a user.
		for (char d : linha.replaceAll("\\D", "").toCharArray()) {
			campo.append(String.valueOf(d));
		}
		// Every caller next reads the validated line, the value or the dates. The screen therefore
		// has to have seen both the last digit and the focus loss before Apoio.idle runs its
		// pending work.
		tela.findViewById(R.id.editTextDescricao).requestFocus();
		Apoio.idle();
	}

	/** Waits for the obterconvenio answer. */
	private static void esperarCedente(Activity tela) throws InterruptedException {
		// Polls at most 500 times with a 20 ms sleep, about ten seconds, and idles each round so a
		// posted reply can land. On timeout it returns quietly, and the caller's assertion on the
		// cedente text is what fails.
		for (int i = 0; i < 500 && texto(tela, R.id.editTextCedente).isEmpty(); i++) {
			Apoio.idle();
			Thread.sleep(20);
		}
	}

	/**
	 * A locked line cannot take focus and is drawn in the cinza colour. scanRefusals later expects
	 * a failed scan to make the field touch-focusable again.
	 */
	private static void assertTravada(Activity tela) {
		TextView campo = tela.findViewById(R.id.editTextCodigoDigitavel);
		assertFalse(campo.isFocusable());
		assertEquals(tela.getColor(R.color.cinza), campo.getCurrentTextColor());
	}

	/**
	 * Sets the discount in one go, then leaves the field. Digits are read as cents: "1000" is
	 * 10,00, which is how 47,21 becomes 37,21 in the typed-título test.
	 */
	private static void descontar(Activity tela, String digitos) {
		EditText desconto = tela.findViewById(R.id.editTextDesconto);
		desconto.requestFocus();
		desconto.setText(digitos);
		tela.findViewById(R.id.editTextDescricao).requestFocus();
	}

	/**
	 * Calendar.MONTH counts from 0, so 1 is added for LocalDate. The field must then show d/M/yyyy
	 * without zero padding, so day 5 with month index 2 reads 5/3/ followed by the year. Only then
	 * is Confirmar clicked and the alert text returned.
	 */
	private static String confirmarComData(Activity tela, Calendar c) {
		Apoio.escolherData(tela, R.id.editTextDataPagamento, LocalDate.of(c.get(Calendar.YEAR),
				c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
		assertEquals(new SimpleDateFormat("d/M/yyyy").format(c.getTime()), texto(tela, R.id.editTextDataPagamento));
		tela.findViewById(R.id.btnConfirmar).performClick();
		return alerta();
	}

	/**
	 * Changes what the shadow package manager reports for the camera feature. scanRefusals
	 * switches it off partway, before opening the convênios screen.
	 */
	private static void camera(boolean existe) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, existe);
	}

	/**
	 * Checks every exit from the payments menu. Voltar from each payment screen leads back to it,
	 * and both Voltar and MenuPrincipal from it lead to the main menu. Sair ends on login with the
	 * session token read back as an empty string.
	 */
	@Test
	public void paymentsMenuOpensBothScreensAndLeaves() throws Exception {
		PagamentoTitulosActivity titulos = tela(R.id.btnPagamentoTitulos);
		PagamentosActivity pagamentos = clicar(titulos, R.id.btnVoltar);
		PagamentoConveniosActivity convenios = clicar(pagamentos, R.id.btnPagamentoConvenios);
		pagamentos = clicar(convenios, R.id.btnVoltar);
		MenuPrincipal menu = clicar(pagamentos, R.id.btnVoltar);
		menu = clicar(clicar(menu, R.id.btnPagamentos), R.id.btnMenuPrincipal);
		pagamentos = clicar(menu, R.id.btnPagamentos);
		// The back key only records the next intent, which is fetched and opened by hand to reach
		// the menu again.
		pagamentos.onBackPressed();
		menu = Apoio.abrir(Apoio.proximaTela(pagamentos));
		LoginActivity login = clicar(clicar(menu, R.id.btnPagamentos), R.id.btnSair);
		assertEquals("", Sessao.getToken(login));
	}

	/**
	 * The check digits come from calcularLinhaDigitavelTitulos, so typed input stays in step with
	 * the extractor. The empty due date matches the 0000 factor, and the payment date defaults to
	 * today.
	 */
	@Test
	public void typedTituloIsMaskedLockedAndFilled() throws Exception {
		PagamentoTitulosActivity titulos = tela(R.id.btnPagamentoTitulos);
		digitarLinha(titulos, calcularLinhaDigitavelTitulos(TITULO));
		assertEquals("00190.00009 01234.567897 01234.567897 9 00000000004721",
				texto(titulos, R.id.editTextCodigoDigitavel));
		assertTravada(titulos);
		assertEquals("", texto(titulos, R.id.editTextDataVencimento));
		assertEquals("47,21", texto(titulos, R.id.editTextValor));
		assertEquals("47,21", texto(titulos, R.id.editTextValorPagar));
		assertEquals(Data.getDataAtual(), texto(titulos, R.id.editTextDataPagamento));
		descontar(titulos, "1000");
		assertEquals("37,21", texto(titulos, R.id.editTextValorPagar));
		// 9999 is 99,99, more than the 47,21 bill, so it is refused and both the discount and the
		// amount to pay go back to their earlier values.
		descontar(titulos, "9999");
		assertEquals("Desconto inválido", alerta());
		assertEquals("0,00", texto(titulos, R.id.editTextDesconto));
		assertEquals("47,21", texto(titulos, R.id.editTextValorPagar));
	}

	@Test
	public void tituloRefusals() throws Exception {
		PagamentoTitulosActivity titulos = tela(R.id.btnPagamentoTitulos);
		titulos.findViewById(R.id.btnConfirmar).performClick();
		assertEquals("Preencha todos os campos", alerta());
		// Replacing the trailing 1 turns the value 4721 into 4722. The general check digit 9 no
		// longer fits, so the line is refused and cleared along with the value.
		digitarLinha(titulos, calcularLinhaDigitavelTitulos(TITULO).replaceAll("1$", "2"));
		assertEquals("Codigo de barras inválido", alerta());
		assertEquals("", texto(titulos, R.id.editTextCodigoDigitavel));
		assertEquals("0,00", texto(titulos, R.id.editTextValor));
		String exemplo = calcularLinhaDigitavelTitulos(EXEMPLO);
		assertEquals("34191.23454 67890.123457 67890.123457 2 99990000035000", exemplo);
		digitarLinha(titulos, exemplo);
		// With a due date in the line, the payment date starts on that due date.
		String vencimento = texto(titulos, R.id.editTextDataVencimento);
		assertEquals(vencimento, texto(titulos, R.id.editTextDataPagamento));
		assertEquals("350,00", texto(titulos, R.id.editTextValorPagar));
		// Yesterday is refused first, as before today.
		Calendar data = Calendar.getInstance();
		data.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals("Data do Pagamento menor que o dia atual", confirmarComData(titulos, data));
		// The day after the due date should be refused as late. If that day is already past, today
		// is used instead, so the before-today rule cannot answer first.
		data.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(vencimento));
		data.add(Calendar.DAY_OF_MONTH, 1);
		if (data.before(Calendar.getInstance())) {
			data = Calendar.getInstance();
		}
		assertEquals("Data do Pagamento maior que Vencimento", confirmarComData(titulos, data));
	}

	/**
	 * The convênio mask splits the 48 digits into four blocks of 11, each followed by a hyphen and
	 * its check digit. The value comes from the line, and the company name from the lookup the
	 * test waits for.
	 */
	@Test
	public void typedConvenioIsLockedAndLookedUp() throws Exception {
		PagamentoConveniosActivity convenios = tela(R.id.btnPagamentoConvenios);
		digitarLinha(convenios, CONVENIO);
		assertEquals("83670000001-8 23450133202-2 60315000000-9 00000000012-5",
				texto(convenios, R.id.editTextCodigoDigitavel));
		assertTravada(convenios);
		esperarCedente(convenios);
		assertEquals("123,45", texto(convenios, R.id.editTextValorPagar));
		assertEquals("Telefonia Brasil Fixa", texto(convenios, R.id.editTextCedente));
	}

	@Test
	public void convenioRefusals() throws Exception {
		PagamentoConveniosActivity convenios = tela(R.id.btnPagamentoConvenios);
		// Turning the final 5 into 6 breaks the last block's check digit, so the line is refused
		// and cleared. DESCONHECIDO gets further and receives the not-registered answer.
		digitarLinha(convenios, CONVENIO.replaceAll("5$", "6"));
		assertEquals("Código de Barras Inválido", alerta());
		assertEquals("", texto(convenios, R.id.editTextCodigoDigitavel));
		digitarLinha(convenios, DESCONHECIDO);
		assertEquals("Convênio não cadastrado.", alerta());
	}

	/** Confirms, types account A's code for the position asked, executes; returns the receipt. */
	private static Activity pagar(Activity tela, String tipo, String valor) throws Exception {
		GeraNumeroCartaoActivity cartao = clicar(tela, R.id.btnConfirmar);
		// The card screen is told which operation it confirms: these tests pass "2" for títulos
		// and "3" for convênios, while transfers pass "1".
		assertEquals(tipo, cartao.getIntent().getStringExtra("tipoOperacao"));
		Activity recibo = Apoio.executar(cartao, null);
		assertEquals(View.VISIBLE, recibo.findViewById(R.id.layoutPagamentos).getVisibility());
		String hoje = Data.getDataAtual();
		assertEquals("Pagamento efetuado com sucesso.", texto(recibo, R.id.textComprovantePagamentoMesage));
		// The scheduling code must be all digits and the time HH:mm. Both receipt dates are
		// compared with today, read after executing.
		assertTrue(texto(recibo, R.id.textComprovantePagamentoValorCodigoAgendamento).matches("\\d+"));
		assertEquals(hoje, texto(recibo, R.id.textComprovantePagamentoValorData));
		assertTrue(texto(recibo, R.id.textComprovanteComprovanteValorHora).matches("\\d\\d:\\d\\d"));
		assertEquals(hoje, texto(recibo, R.id.textComprovantePagamentoValorDataPagamento));
		assertEquals(valor, texto(recibo, R.id.textComprovantePagamentoValorValor));
		// Leaves by the main-menu button; callers cast the returned screen to MenuPrincipal.
		return clicar(recibo, R.id.btnMenuPrincipal);
	}

	/**
	 * Pays the 47,21 título and then the 123,45 convênio. Each screen reopened afterwards is
	 * checked to start empty. The consultation's period screen gets tipo 3, and both payments must
	 * appear among the table rows as today's Efetivado debits, marked by a trailing minus.
	 */
	@Test
	public void paidTituloAndConvenioShowReceiptsAndJoinTheConsultation() throws Exception {
		PagamentoTitulosActivity titulos = tela(R.id.btnPagamentoTitulos);
		digitarLinha(titulos, calcularLinhaDigitavelTitulos(TITULO));
		MenuPrincipal menu = (MenuPrincipal) pagar(titulos, "2", "47,21");
		// A screen opened after a payment starts with no line.
		titulos = clicar(clicar(menu, R.id.btnPagamentos), R.id.btnPagamentoTitulos);
		titulos.findViewById(R.id.btnConfirmar).performClick();
		assertEquals("Preencha todos os campos", alerta());
		PagamentoConveniosActivity convenios = clicar(clicar(titulos, R.id.btnVoltar), R.id.btnPagamentoConvenios);
		digitarLinha(convenios, CONVENIO);
		esperarCedente(convenios);
		menu = (MenuPrincipal) pagar(convenios, "3", "123,45");
		convenios = clicar(clicar(menu, R.id.btnPagamentos), R.id.btnPagamentoConvenios);
		convenios.findViewById(R.id.btnConfirmar).performClick();
		// The convênios screen words its empty-form alert differently from the títulos screen.
		assertEquals("Todos os campos requeridos", alerta());
		PeriodoActivity periodo = clicar(clicar(clicar(convenios, R.id.btnMenuPrincipal), R.id.btnConsultas), R.id.btnPagamentos);
		assertEquals(3, periodo.getIntent().getIntExtra("tipo", 0));
		ConsultaPagamentosActivity consulta = clicar(periodo, R.id.btnAvancar);
		List<String> linhas = new ArrayList<>();
		// Starts at 1, skipping the table's first child.
		for (int i = 1; i < ((ViewGroup) consulta.findViewById(R.id.tablePeriodoExtrato)).getChildCount(); i++) {
			linhas.add(Apoio.linha(consulta, i));
		}
		String hoje = Data.getDataAtual();
		assertTrue(linhas.toString(), linhas.contains(hoje + " | Efetivado | 47,21-"));
		assertTrue(linhas.toString(), linhas.contains(hoje + " | Efetivado | 123,45-"));
	}

	@Test
	public void scannedTituloIsComputedAndValidated() throws Exception {
		camera(true);
		PagamentoTitulosActivity titulos = tela(R.id.btnPagamentoTitulos);
		titulos.findViewById(R.id.btnCodigoBarras).performClick();
		Intent pedido = shadowOf(titulos).getNextStartedActivityForResult().intent;
		// The scanner is built from the very intent the títulos screen requested, so it starts
		// with the extras the screen sent.
		ZBarScannerActivity scanner = Robolectric.buildActivity(ZBarScannerActivity.class, pedido).setup().get();
		// The private camera field is read by reflection to learn the preview size the frame must
		// match.
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Size tamanho = camera.getParameters().getPreviewSize();
		int w = tamanho.width, h = tamanho.height;
		// Draws TITULO as an ITF barcode that fills the whole w by h preview.
		BitMatrix barras = new ITFWriter().encode(TITULO, BarcodeFormat.ITF, w, h);
		// A frame in the default NV21 preview format holds w*h luma bytes followed by w*h/2 chroma
		// bytes. A 640 by 480 preview, for instance, needs 460800 bytes.
		byte[] quadro = new byte[w * h * 3 / 2];
		// The frame starts all white (255). Only the luma bytes under a bar, indexed row by row as
		// x = i % w and y = i / w, are blackened.
		Arrays.fill(quadro, (byte) 255);
		for (int i = 0; i < w * h; i++) {
			if (barras.get(i % w, i / w)) {
				quadro[i] = 0;
			}
		}
		// Feeding the frame through the shadow's preview callback makes the scanner decode it,
		// finish, and return RESULT_OK with the digits.
		shadowOf(camera).invokePreviewCallback(quadro);
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		Intent resultado = shadowOf(scanner).getResultIntent();
		assertEquals(TITULO, resultado.getStringExtra(ZBarConstants.SCAN_RESULT));
		// The result has to be handed to the waiting títulos screen by hand, paired with the
		// original request intent.
		shadowOf(titulos).receiveResult(pedido, Activity.RESULT_OK, resultado);
		// The scanned barcode is shown in the same masked form the extractor gives for typed
		// input.
		assertEquals(calcularLinhaDigitavelTitulos(TITULO), texto(titulos, R.id.editTextCodigoDigitavel));
		assertTravada(titulos);
		assertEquals("47,21", texto(titulos, R.id.editTextValorPagar));
	}

	@Test
	public void scanRefusals() throws Exception {
		camera(true);
		PagamentoTitulosActivity titulos = tela(R.id.btnPagamentoTitulos);
		digitarLinha(titulos, calcularLinhaDigitavelTitulos(TITULO));
		assertTravada(titulos);
		titulos.findViewById(R.id.btnCodigoBarras).performClick();
		Intent pedido = shadowOf(titulos).getNextStartedActivityForResult().intent;
		// Changes the fifth digit, the 9 that stands alone as the fourth group of the line, to 5.
		// RegrasTest shows a change there gives "Digito verificador incorreto".
		String errado = TITULO.substring(0, 4) + "5" + TITULO.substring(5);
		// The line is locked by the typed entry, yet a scan result is still taken; its refusal
		// clears the field.
		shadowOf(titulos).receiveResult(pedido, Activity.RESULT_OK, new Intent().putExtra(ZBarConstants.SCAN_RESULT, errado));
		assertEquals("Digito verificador incorreto", alerta());
		assertEquals("", texto(titulos, R.id.editTextCodigoDigitavel));
		// Unlocked again, for a line typed by touch.
		assertTrue(titulos.findViewById(R.id.editTextCodigoDigitavel).isFocusableInTouchMode());
		// With no camera reported, the barcode button on the convênios screen answers with the
		// Camera Indisponível alert.
		camera(false);
		PagamentoConveniosActivity convenios = clicar(clicar(titulos, R.id.btnVoltar), R.id.btnPagamentoConvenios);
		convenios.findViewById(R.id.btnCodigoBarras).performClick();
		assertEquals("Camera Indisponível", alerta());
	}
}
