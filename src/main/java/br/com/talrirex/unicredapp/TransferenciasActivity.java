/*
 * Transfers menu offering two payee lists: each button posts a "tipo" of "0" or "1" to the
 * payee-list URL and passes the matching screen intent to HttpFactory.connectArrayStartActivity,
 * the "1" branch leading to TransferenciaDocTedActivity. onCreate builds the intents, binds the
 * views, then applies the font, in that order because the font step uses the bound views. Back,
 * voltar and menuPrincipal all start MenuPrincipal and finish this screen.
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

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TransferenciasActivity extends Activity {
	private Intent intentSair, intentVoltar, contaCorrenteUnicred,
			transferenciaDocTed,intentMenuPrincipal;
	private TextView txtNomeCorrentista, txtNomeTela;

	private Button btnSair, btnMenuPrincipal, btnTransferenciaContaCorrentaUnicred,  btnTransferenciaDocTed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transferencias);
		carregaIntent();
		findAllViewById();
		setLayoutFont();
		// Shows the account holder name kept in Sessao for the application context.
		txtNomeCorrentista.setText(Sessao.getNomeCorrentista(getApplicationContext()));

	}

	public void findAllViewById() {
		txtNomeTela = (TextView) findViewById(R.id.txtNomeTela);
		txtNomeCorrentista = (TextView) findViewById(R.id.txtNomeCorrentista);
		btnSair = (Button) findViewById(R.id.btnSair);
		btnMenuPrincipal = (Button) findViewById(R.id.btnMenuPrincipal);
		btnTransferenciaContaCorrentaUnicred = (Button) findViewById(R.id.btnTransferenciaContaCorrentaUnicred);
		btnTransferenciaDocTed = (Button) findViewById(R.id.btnTransferenciaDocTed);

	}

	/**
	 * intentVoltar and intentMenuPrincipal both target MenuPrincipal, so back and the menu button
	 * lead to the same screen.
	 */
	public void carregaIntent() {
		intentSair = new Intent(this, LoginActivity.class);
		intentVoltar = new Intent(this, MenuPrincipal.class);
		contaCorrenteUnicred = new Intent(this,
				TransferenciaContaCorrenteUnicredActivity.class);
		transferenciaDocTed = new Intent(this, TransferenciaDocTedActivity.class);
		intentMenuPrincipal = new Intent(this, MenuPrincipal.class);

	}

	public void setLayoutFont() {
		Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(),
				"fonts/GothicB.ttf");

		txtNomeCorrentista.setTypeface(tf);
		txtNomeTela.setTypeface(tf);
		btnSair.setTypeface(tf);
		btnMenuPrincipal.setTypeface(tf);
		btnTransferenciaContaCorrentaUnicred.setTypeface(tf);
		btnTransferenciaDocTed.setTypeface(tf);

	}

	public void menuPrincipal(View v) {
		startActivity(intentMenuPrincipal);
		finish();
	}

	public void voltar(View v) {
		startActivity(intentVoltar);
		finish();
	}

	/**
	 * Back is overridden to start MenuPrincipal explicitly and finish this screen.
	 */
	@Override
	public void onBackPressed() {
		startActivity(intentVoltar);
		finish();
	}

	/**
	 * Same exit call as the transfer screen: exit URL, login intent and a message handed to
	 * HttpFactory.
	 */
	public void sair(View v) {
		HttpFactory.connectStartActivity(Url.sair, null, intentSair, this, null,
				"Saindo...");
	}

	// conta corrente unicred
	public void contaCorrenteUnicred(View v) {
		// "tipo" "0" selects the payee list for the account transfer screen; the request, target
		// intent and the message "Aguarde..." all go to the helper together.
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("tipo", "0"));

		HttpFactory.connectArrayStartActivity(Url.listarFavorecidos, postParameters,
				contaCorrenteUnicred, this, null, "Aguarde...");

	}

	// transferencia doc ted
	public void transferenciaDocTed(View v) {
		// "tipo" "1" matches the tipoOperacao that TransferenciaDocTedActivity later forwards.
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("tipo", "1"));

		HttpFactory.connectArrayStartActivity(Url.listarFavorecidos, postParameters,
				transferenciaDocTed, this, null, "Aguarde...");

	}

}
