/*
 * Displays an account statement from a JSON string passed in the "response" extra. The header
 * shows opening and closing balance, credits, debits and last import time, and each entry of
 * "Lancamentos" becomes a table row. onCreate must call carregaIntent and findAllViewById before
 * the font and data steps, because those steps use the fields the two calls fill. The parsed
 * object is kept in json for preencheLacamentos, balances and amounts are colored by their
 * trailing sign, and grafico forwards the credit and debit texts to the chart screen.
 */
package br.com.talrirex.unicredapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.talrirex.httpclient.HttpFactory;
import br.com.talrirex.httpclient.Url;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtratoActivity extends Activity {

	// Componentes
	private TextView txtNomeTela;
	private TextView txtNomeCorrentista;
	private TextView txtValorSaldoInicial;
	private TextView txtValorSaldoFinal;
	private TextView txtValorEntradas;
	private TextView txtValorSaidas;
	private Button btnSair;
	private Button btnMenuPrincipal;
	private TextView txtSaidas;
	private TextView txtEntradas;
	private TextView txtSaldoInicial;
	private TextView txtSaldoFinal;
	private TextView txtData;
	private TextView txtHistorico;
	private TextView txtValor;
	private TextView textUltimaAtualizacao;
	/**
	 * Holds the parsed "response" extra and stays null when parsing fails.
	 */
	JSONObject json = null;

	private TableLayout tl;
	// Intents
	private Intent intentMenuPrincipal;
	private Intent intentSair;
	private Intent intentVoltar;
	private Intent intentGrafico;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; calling it after super.onCreate
		// still meets that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_extrato);
		carregaIntent();
		findAllViewById();
		setLayoutFont();

		txtNomeCorrentista.setText(Sessao
				.getNomeCorrentista(getApplicationContext()));

		// Parsing stops at the first missing key or malformed text. Labels set before that point
		// keep their values, and the rest show the layout defaults.
		try {
			
			json = new JSONObject(getIntent().getStringExtra("response"));
			txtValorSaldoInicial.setText(json.getString("SaldoInicial"));
			txtValorSaldoFinal.setText(json.getString("SaldoFinal"));
			txtValorEntradas.setText(json.getString("Credito"));
			txtValorSaidas.setText(json.getString("Debito"));
			textUltimaAtualizacao.setText("Última Atualização: "+json.getString("DataUltimaImportacao"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs after the texts are set because the color depends on the last character of the
		// displayed value.
		setTxtColor(txtValorSaldoInicial);
		setTxtColor(txtValorSaldoFinal);
		txtValorEntradas
				.setTextColor(getResources().getColor(R.color.verde_dinheiro));
		txtValorSaidas.setTextColor(getResources().getColor(
				R.color.vermelho_claro));
		preencheLacamentos();

	}

	public void findAllViewById() {
		txtNomeTela = (TextView) findViewById(R.id.txtNomeTela);
		txtNomeCorrentista = (TextView) findViewById(R.id.txtNomeCorrentista);
		txtValorSaldoInicial = (TextView) findViewById(R.id.txtValorSaldoInicial);
		txtValorSaldoFinal = (TextView) findViewById(R.id.txtValorSaldoFinal);
		txtValorEntradas = (TextView) findViewById(R.id.txtValorEntradas);
		txtValorSaidas = (TextView) findViewById(R.id.txtValorSaidas);
		txtSaidas = (TextView) findViewById(R.id.txtSaidas);
		txtEntradas = (TextView) findViewById(R.id.txtEntradas);
		txtSaldoInicial = (TextView) findViewById(R.id.txtSaldoInicial);
		txtSaldoFinal = (TextView) findViewById(R.id.txtSaldoFinal);
		txtData = (TextView) findViewById(R.id.txtData);
		txtHistorico = (TextView) findViewById(R.id.txtHistorico);
		txtValor = (TextView) findViewById(R.id.txtValor);
		textUltimaAtualizacao = (TextView) findViewById(R.id.textUltimaAtualizacao);
		btnSair = (Button) findViewById(R.id.btnSair);
		btnMenuPrincipal = (Button) findViewById(R.id.btnMenuPrincipal);
		tl = (TableLayout) findViewById(R.id.tablePeriodoExtrato);
	}

	public void carregaIntent() {
		intentSair = new Intent(this, LoginActivity.class);
		// Back leads to the period screen with "tipo" 1, the same value GraficoFluxoCaixaActivity
		// puts on its back intent.
		intentVoltar = new Intent(this, PeriodoActivity.class);
		intentVoltar.putExtra("tipo", 1);
		intentMenuPrincipal = new Intent(this, MenuPrincipal.class);
		intentGrafico = new Intent(this, GraficoFluxoCaixaActivity.class);

	}

	public void setLayoutFont() {
		Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(),
				"fonts/GothicB.ttf");
		txtNomeCorrentista.setTypeface(tf);
		txtNomeTela.setTypeface(tf);
		txtNomeCorrentista.setTypeface(tf);
		txtValorSaldoInicial.setTypeface(tf);
		txtValorSaldoFinal.setTypeface(tf);
		txtValorEntradas.setTypeface(tf);
		txtValorSaidas.setTypeface(tf);
		txtSaidas.setTypeface(tf);
		txtEntradas.setTypeface(tf);
		txtSaldoInicial.setTypeface(tf);
		txtSaldoFinal.setTypeface(tf);
		txtNomeCorrentista.setTypeface(tf);
		txtData.setTypeface(tf);
		txtHistorico.setTypeface(tf);
		txtValor.setTypeface(tf);
		textUltimaAtualizacao.setTypeface(tf);
		btnSair.setTypeface(tf);
		btnMenuPrincipal.setTypeface(tf);

	}

	public void menuPrincipal(View v) {

		startActivity(intentMenuPrincipal);
		finish();

	}

	public void voltar(View v) {

		startActivity(intentVoltar);
		finish();

	}

	public void onBackPressed() {

		startActivity(intentVoltar);
		finish();

	}

	public void sair(View v) {

		HttpFactory.connectStartActivity(Url.sair, null,
				intentSair, this, null, "Saindo...");

	}

	/**
	 * Colors by the last character: text ending in '-' gets vermelho_claro, text ending in '+'
	 * gets verde_dinheiro, and anything else gets dourado. The text must not be empty, since
	 * charAt(-1) throws StringIndexOutOfBoundsException.
	 */
	public void setTxtColor(TextView txt) {

		if (txt.getText().charAt((txt.length() - 1)) == '-') {

			txt.setTextColor(getResources().getColor(R.color.vermelho_claro));

		} else if (txt.getText().charAt(txt.length() - 1) == '+') {

			txt.setTextColor(getResources().getColor(R.color.verde_dinheiro));

		} else {
			txt.setTextColor(getResources().getColor(R.color.dourado));

		}
	}

	/**
	 * Sends the displayed credit and debit strings, not numbers, and the chart screen parses them
	 * back with Formatar. Because this screen finishes, the chart's back action opens the period
	 * screen rather than returning here.
	 */
	public void grafico(View v) {
		intentGrafico.putExtra("Entradas", txtValorEntradas.getText()
				.toString());
		intentGrafico.putExtra("Saidas", txtValorSaidas.getText().toString());
		startActivity(intentGrafico);
		finish();
	}

	/**
	 * Builds one TableRow of date, description and amount for each entry of "Lancamentos", which
	 * is stored as a JSON string inside the response and parsed a second time. If json is null or
	 * the key is absent, the exception is caught and no rows are added. Rows added before a
	 * failing entry stay in the table.
	 */
	private void preencheLacamentos() {

		Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(),
				"fonts/GothicB.ttf");

		try {
			JSONArray jsonArray = new JSONArray(json.getString("Lancamentos"));

			for (int i = 0; i < jsonArray.length(); i++) {

				TableRow tr = new TableRow(getApplicationContext());
				TextView data = new TextView(getApplicationContext());
				TextView historico = new TextView(getApplicationContext());
				TextView valor = new TextView(getApplicationContext());
				data.setText(jsonArray.getJSONObject(i).getString("Data"));
				historico.setText(jsonArray.getJSONObject(i).getString(
						"Historico"));
				valor.setText(jsonArray.getJSONObject(i).getString("Valor"));
				// The padding values are pixels, while setTextSize(12) below is in scaled pixels.
				historico.setPadding(16, 5, 0, 0);
				valor.setPadding(16, 0, 0, 0);

				historico.setWidth(txtHistorico.getWidth());
				data.setTextSize(12);
				historico.setTextSize(12);
				valor.setTextSize(12);

				data.setTypeface(tf);
				historico.setTypeface(tf);
				valor.setTypeface(tf);

				data.setTextColor(getResources().getColor(R.color.preto));
				historico.setTextColor(getResources().getColor(R.color.preto));
				// Amount cells follow the same trailing-sign color rule as the header balances;
				// the date and description cells are black.
				setTxtColor(valor);

				valor.setGravity(Gravity.RIGHT);

				tr.addView(data);
				tr.addView(historico);
				tr.addView(valor);
				tl.addView(tr);

			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

}
