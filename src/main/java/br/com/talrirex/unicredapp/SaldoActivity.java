/*
 * Shows an account balance screen built from a JSON string passed to it in the launching intent
 * under "response". The screen fills three value labels and the account holder's name from Sessao,
 * then colours each value by its trailing sign. onCreate runs its steps in order: navigation
 * intents first, then view lookup, then fonts, then data, because setLayoutFont and the data step
 * both use the views found by findAllViewById. The Voltar button and the back key go to
 * ConsultasActivity and the main menu button goes to MenuPrincipal; both close this screen. The
 * exit button hands the login intent to HttpFactory.
 */
package br.com.talrirex.unicredapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import br.com.talrirex.httpclient.HttpFactory;
import br.com.talrirex.httpclient.Url;
import br.com.talrirex.util.Formatar;

import org.json.JSONException;
import org.json.JSONObject;

public class SaldoActivity extends Activity {

	private Button btnSair;
	private TextView txtNomeTela;
	private TextView txtSaldoValorDisponivel;
	private TextView txtSaldoValorCheque;
	private TextView txtSaldoValorSaldo;
	private TextView txtSaldoSaldo;
	private TextView txtSaldoChequeEspecial;
	private TextView txtSaldoDisponivel;
	private Button btnMenuPrincipal;
	private TextView txtNomeCorrentista;
	private Intent intentSair;
	private Intent intentMenuPrincipal;
	private Intent intentVoltar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, because Android rejects
		// window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saldo);
		carregaIntent();
		findAllViewById();
		setLayoutFont();
		try {
			// getString throws on a missing key, so labels set before the failing key keep their
			// new values and the rest keep their layout text.
			JSONObject json = new JSONObject(getIntent().getStringExtra("response"));
			txtSaldoValorDisponivel.setText(json.getString("SaldoAutomacao"));
			txtSaldoValorSaldo.setText(json.getString("SaldoReal"));
			// Only the cheque limit goes through Formatar.removerUltimoCaractere; the two balance
			// strings are shown as received.
			txtSaldoValorCheque.setText(Formatar.removerUltimoCaractere(json.getString("LimiteChequeEspecial")));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		txtNomeCorrentista.setText(Sessao.getNomeCorrentista(getApplicationContext()));

		// Colouring has to follow the setText calls, because it reads the last character of the
		// text already displayed.
		setTxtColor(txtSaldoValorDisponivel);
		setTxtColor(txtSaldoValorCheque);
		setTxtColor(txtSaldoValorSaldo);
	}

	public void findAllViewById() {
		txtNomeCorrentista = (TextView) findViewById(R.id.txtNomeCorrentista);
		txtNomeTela = (TextView) findViewById(R.id.txtNomeTela);
		txtSaldoValorDisponivel = (TextView) findViewById(R.id.txtSaldoValorDisponivel);
		txtSaldoValorCheque = (TextView) findViewById(R.id.txtSaldoValorCheque);
		txtSaldoValorSaldo = (TextView) findViewById(R.id.txtSaldoValorSaldo);

		txtSaldoSaldo = (TextView) findViewById(R.id.txtSaldoSaldo);
		txtSaldoChequeEspecial = (TextView) findViewById(R.id.txtSaldoChequeEspecial);
		txtSaldoDisponivel = (TextView) findViewById(R.id.txtSaldoDisponivel);

		btnSair = (Button) findViewById(R.id.btnSair);
		btnMenuPrincipal = (Button) findViewById(R.id.btnMenuPrincipal);
	}

	public void carregaIntent() {
		intentSair = new Intent(this, LoginActivity.class);
		intentMenuPrincipal = new Intent(this, MenuPrincipal.class);
		intentVoltar = new Intent(this, ConsultasActivity.class);
	}

	public void setLayoutFont() {
		Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/GothicB.ttf");
		txtNomeTela.setTypeface(tf);
		txtSaldoValorDisponivel.setTypeface(tf);
		txtSaldoValorCheque.setTypeface(tf);
		txtSaldoValorSaldo.setTypeface(tf);
		txtSaldoSaldo.setTypeface(tf);
		txtSaldoChequeEspecial.setTypeface(tf);
		txtSaldoDisponivel.setTypeface(tf);
		txtNomeCorrentista.setTypeface(tf);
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

	@Override
	public void onBackPressed() {
		startActivity(intentVoltar);
		finish();
	}

	public void sair(View v) {
		// Logout passes Url.sair, the LoginActivity intent and the "Saindo..." message to
		// HttpFactory; unlike the other navigation methods, this one does not call finish here.
		HttpFactory.connectStartActivity(Url.sair, null, intentSair, this, null, "Saindo...");
	}

	// Colours the value by its trailing sign: '-' red, '+' green, otherwise gold.
	public void setTxtColor(TextView txt) {
		// The last index is length minus one, so for a value such as "150,00-" the character read
		// is '-' and the text turns light red.
		if (txt.getText().charAt(txt.length() - 1) == '-') {
			txt.setTextColor(getResources().getColor(R.color.vermelho_claro));
		} else if (txt.getText().charAt(txt.length() - 1) == '+') {
			txt.setTextColor(getResources().getColor(R.color.verde_dinheiro));

		} else {
			txt.setTextColor(getResources().getColor(R.color.dourado));
		}
	}
}
