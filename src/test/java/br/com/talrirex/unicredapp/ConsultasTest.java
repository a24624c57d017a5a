/*
 * Robolectric tests of the Consultas flows against the local server: the menu's links, the
 * balance, the period screen's choices and checks, the statement with its chart, and the scheduled
 * transfers and payments. Read-only checks log in as account B so other tests' changes to account
 * A do not shift the expected values, and expected dates are derived from hoje.
 */
package br.com.talrirex.unicredapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 5: saldo, período, extrato and its chart, scheduled transfers and payments. */
@RunWith(RobolectricTestRunner.class)
public class ConsultasTest {

	private static final DateTimeFormatter DMA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	/**
	 * Taken once per test instance, so every date within a test comes from the same day.
	 */
	private final LocalDate hoje = LocalDate.now();

	/** Logs in as account B (not changed by other tests) and opens Consultas. */
	private static ConsultasActivity consultasDeB() throws IOException {
		return Apoio.clicar(Apoio.entrar("0305", "654321", "2468"), R.id.btnConsultas);
	}

	/** Logs in as account A; the intent that opens Consultas from the menu. */
	private static Intent consultasDeA() throws IOException {
		// The intent is returned rather than the activity, so each test can open a fresh Consultas
		// screen from it as often as it needs.
		MenuPrincipal menu = Apoio.entrar();
		menu.findViewById(R.id.btnConsultas).performClick();
		return Apoio.proximaTela(menu);
	}

	/** "Período", both days picked, then Próximo. */
	private static <T extends Activity> T consultar(PeriodoActivity tela, LocalDate ini, LocalDate fim) {
		// Período clears both fields, so both days are picked after it.
		tela.findViewById(R.id.radioPeriodo).performClick();
		Apoio.escolherData(tela, R.id.editTextDataInicial, ini);
		Apoio.escolherData(tela, R.id.editTextDataFinal, fim);
		return Apoio.clicar(tela, R.id.btnAvancar);
	}

	private ExtratoActivity extratoDeB() throws IOException {
		return consultar(Apoio.clicar(consultasDeB(), R.id.btnExtrato), hoje.minusDays(60), hoje);
	}

	private static TableLayout tabela(Activity tela) {
		return (TableLayout) tela.findViewById(R.id.tablePeriodoExtrato);
	}

	private static int cor(Activity tela, int i) {
		// Column 2 of a row holds the value, whose colour is checked.
		return ((TextView) ((TableRow) tabela(tela).getChildAt(i)).getChildAt(2)).getCurrentTextColor();
	}

	private static void assertCampos(Activity tela, String ini, String fim) {
		assertEquals(ini + " a " + fim,
				Apoio.texto(tela, R.id.editTextDataInicial) + " a " + Apoio.texto(tela, R.id.editTextDataFinal));
	}

	private static void assertCor(Activity tela, int cor, int id) {
		assertEquals(tela.getColor(cor), ((TextView) tela.findViewById(id)).getCurrentTextColor());
	}

	@Test
	public void consultasMenuOpensThePeriodScreensAndLeaves() throws Exception {
		Intent consultas = consultasDeA();
		int[] botoes = {R.id.btnExtrato, R.id.btnAgendamentos, R.id.btnPagamentos};
		for (int i = 0; i < botoes.length; i++) {
			PeriodoActivity periodo = Apoio.clicar(Apoio.abrir(consultas), botoes[i]);
			// Extrato, Agendamentos and Pagamentos open the same PeriodoActivity, told apart by
			// tipo 1, 2 and 3.
			assertEquals(i + 1, periodo.getIntent().getIntExtra("tipo", 0));
		}
		// Voltar, Back (0) and Menu Principal all lead to the main menu, and only Sair leads to
		// login.
		for (int botao : new int[] {R.id.btnVoltar, 0, R.id.btnMenuPrincipal}) {
			assertEquals(MenuPrincipal.class.getName(), Apoio.destino(Apoio.abrir(consultas), botao));
		}
		assertEquals(LoginActivity.class.getName(), Apoio.destino(Apoio.abrir(consultas), R.id.btnSair));
	}

	@Test
	public void balanceShowsEachValueColouredBySign() throws Exception {
		SaldoActivity saldo = Apoio.clicar(consultasDeB(), R.id.btnSaldo);
		assertEquals("320,40-", Apoio.texto(saldo, R.id.txtSaldoValorSaldo));
		assertEquals("2.000,00", Apoio.texto(saldo, R.id.txtSaldoValorCheque));
		// Balance -320,40 plus the 2.000,00 cheque limit gives the available 1.679,60.
		assertEquals("1.679,60+", Apoio.texto(saldo, R.id.txtSaldoValorDisponivel));
		// Negative is red, the limit is gold and positive is green.
		assertCor(saldo, R.color.vermelho_claro, R.id.txtSaldoValorSaldo);
		assertCor(saldo, R.color.dourado, R.id.txtSaldoValorCheque);
		assertCor(saldo, R.color.verde_dinheiro, R.id.txtSaldoValorDisponivel);
	}

	@Test
	public void periodScreenFillsMonthsAndPickedDates() throws Exception {
		Intent consultas = consultasDeA();
		PeriodoActivity agendamento = Apoio.clicar(Apoio.abrir(consultas), R.id.btnAgendamentos);
		// For Agendamentos the default range is the whole current month, because scheduled items
		// may lie ahead.
		assertCampos(agendamento, hoje.withDayOfMonth(1).format(DMA),
				hoje.withDayOfMonth(hoje.lengthOfMonth()).format(DMA));
		PeriodoActivity p = Apoio.clicar(Apoio.abrir(consultas), R.id.btnExtrato);
		assertTrue(((RadioButton) p.findViewById(R.id.radioMesAtual)).isChecked());
		// For Extrato the default is Mês Atual, from day 1 to today.
		assertCampos(p, hoje.withDayOfMonth(1).format(DMA), hoje.format(DMA));
		p.findViewById(R.id.radioMesAnterior).performClick();
		LocalDate anterior = hoje.minusMonths(1);
		assertCampos(p, anterior.withDayOfMonth(1).format(DMA),
				anterior.withDayOfMonth(anterior.lengthOfMonth()).format(DMA));
		p.findViewById(R.id.radioPeriodo).performClick();
		assertCampos(p, "", "");
		Apoio.escolherData(p, R.id.editTextDataInicial, LocalDate.of(2026, 3, 5));
		Apoio.escolherData(p, R.id.editTextDataFinal, LocalDate.of(2026, 11, 20));
		// Picked days are written without zero padding, day and month as single digits where they
		// have one.
		assertCampos(p, "5/3/2026", "20/11/2026");
	}

	@Test
	public void periodRefusesAnEmptyFieldAndAReversedStatementPeriod() throws Exception {
		PeriodoActivity p = Apoio.clicar(Apoio.abrir(consultasDeA()), R.id.btnExtrato);
		p.findViewById(R.id.radioPeriodo).performClick();
		Apoio.escolherData(p, R.id.editTextDataInicial, hoje);
		p.findViewById(R.id.btnAvancar).performClick();
		// Only the initial day is set, so the required-fields alert shows.
		assertEquals("Todos os campos requeridos", Apoio.alerta());
		Apoio.escolherData(p, R.id.editTextDataFinal, hoje.minusDays(1));
		p.findViewById(R.id.btnAvancar).performClick();
		assertEquals("Data final maior que inicial", Apoio.alerta());
		// After the reversed-period alert both fields are cleared.
		assertCampos(p, "", "");
	}

	@Test
	public void statementShowsTotalsAndOneRowPerEntry() throws Exception {
		ExtratoActivity e = extratoDeB();
		// Initial -69,95 plus credits 6.200,00 minus debits 6.450,45 gives the final -320,40.
		assertEquals("69,95-", Apoio.texto(e, R.id.txtValorSaldoInicial));
		assertEquals("320,40-", Apoio.texto(e, R.id.txtValorSaldoFinal));
		assertEquals("6.200,00+", Apoio.texto(e, R.id.txtValorEntradas));
		assertEquals("6.450,45-", Apoio.texto(e, R.id.txtValorSaidas));
		assertCor(e, R.color.vermelho_claro, R.id.txtValorSaldoInicial);
		assertTrue(Apoio.texto(e, R.id.textUltimaAtualizacao).matches("Última Atualização: \\d\\d/\\d\\d/\\d{4} .+"));
		// One first row plus nine entries. The entries at index 2 and 7 are checked, with their
		// dates counted back from hoje.
		assertEquals(1 + 9, tabela(e).getChildCount());
		assertEquals(hoje.minusDays(45).format(DMA) + " | CREDITO SALARIO | 3.100,00+", Apoio.linha(e, 2));
		assertEquals(hoje.minusDays(7).format(DMA) + " | SAQUE | 2.900,00-", Apoio.linha(e, 7));
		assertEquals(e.getColor(R.color.verde_dinheiro), cor(e, 2));
		assertEquals(e.getColor(R.color.vermelho_claro), cor(e, 7));
	}

	@Test
	public void chartShowsSharesOfCreditsAndDebits() throws Exception {
		GraficoFluxoCaixaActivity g = Apoio.clicar(extratoDeB(), R.id.btnGrafico);
		assertEquals("6.200,00+", Apoio.texto(g, R.id.txtValorCredito));
		assertEquals("6.450,45-", Apoio.texto(g, R.id.txtValorDebito));
		// 6.200,00 out of 12.650,45 in total is 49.01%, shown as 49%, and the debits take 51%.
		assertEquals("49%", Apoio.texto(g, R.id.txtPorcentagemCredito));
		assertEquals("51%", Apoio.texto(g, R.id.txtPorcentagemDebito));
		// The chart is added as the layout's single child.
		assertEquals(1, ((RelativeLayout) g.findViewById(R.id.relativeLayout)).getChildCount());
	}

	@Test
	public void scheduledTransfersListTheirPeriodAndGoBackToTipo2() throws Exception {
		PeriodoActivity p = Apoio.clicar(consultasDeB(), R.id.btnAgendamentos);
		ConsultaAgendamentosActivity a = consultar(p, hoje.minusDays(60), hoje.plusDays(30));
		// Four scheduled items fall in the range from 60 days back to 30 days ahead.
		assertEquals(1 + 4, tabela(a).getChildCount());
		assertEquals(hoje.minusDays(50).format(DMA) + " | Efetivado | 700,00-", Apoio.linha(a, 1));
		assertEquals(hoje.plusDays(12).format(DMA) + " | Agendado | 150,00-", Apoio.linha(a, 4));
		assertEquals(a.getColor(R.color.vermelho_claro), cor(a, 4));
		a.findViewById(R.id.btnVoltar).performClick();
		Intent voltar = Apoio.proximaTela(a);
		// Voltar returns to the period screen with tipo 2, so it opens again as Agendamentos.
		assertEquals(2, voltar.getIntExtra("tipo", 0));
		ConsultaAgendamentosActivity vazio = consultar(Apoio.abrir(voltar), LocalDate.of(2000, 1, 1),
				LocalDate.of(2000, 1, 31));
		// A period with no items leaves only the first row.
		assertEquals(1, tabela(vazio).getChildCount());
	}

	@Test
	public void scheduledPaymentsListTheirPeriodAndBackGoesToTipo3() throws Exception {
		PeriodoActivity p = Apoio.clicar(consultasDeB(), R.id.btnPagamentos);
		ConsultaPagamentosActivity c = consultar(p, hoje.minusDays(60), hoje.plusDays(30));
		assertEquals(1 + 4, tabela(c).getChildCount());
		assertEquals(hoje.minusDays(38).format(DMA) + " | Efetivado | 1.800,00-", Apoio.linha(c, 1));
		assertEquals(hoje.plusDays(9).format(DMA) + " | Agendado | 310,00-", Apoio.linha(c, 4));
		// Back from payments returns to PeriodoActivity with tipo 3, as Voltar does for transfers.
		c.onBackPressed();
		Intent voltar = Apoio.proximaTela(c);
		assertEquals(PeriodoActivity.class.getName(), voltar.getComponent().getClassName());
		assertEquals(3, voltar.getIntExtra("tipo", 0));
	}
}
