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

public class PagamentosActivity extends Activity {
	// ICs 
	private Button btnMenuPrincipal, btnSair, btnPagamentoTitulos, btnPagamentoConvenios;
	private TextView txtNomeTela, txtNomeCorrentista;

	
	// Intent
	private Intent intentSair, intentVoltar, intentMenuPrincipal, intentPagamentoTitulos, intentPagamentoConvenios;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Requisitar janela/tela, esconder barra de título
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Chama activity 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pagamentos);

	
		// executar métodos
		carregaIntent();
		// findAllViewById has to run before setLayoutFont and the name text below, since both use
		// the view fields it assigns.
		findAllViewById();
		setLayoutFont();
		
		// Exibir nome do correntista
		txtNomeCorrentista.setText(Sessao.getNomeCorrentista(getApplicationContext()));
		
	}
	
	/*
	 * Encontrar as ICs e atribuir as referências
	 */
	public void findAllViewById() {
		txtNomeTela = (TextView) findViewById(R.id.txtNomeTela);
		txtNomeCorrentista = (TextView) findViewById(R.id.txtNomeCorrentista);
		btnSair = (Button) findViewById(R.id.btnSair);
		btnMenuPrincipal = (Button) findViewById(R.id.btnMenuPrincipal);
		btnPagamentoTitulos = (Button) findViewById(R.id.btnPagamentoTitulos);		
		btnPagamentoConvenios = (Button) findViewById(R.id.btnPagamentoConvenios);			
	}
	
	/*
	 * Carregar as intents
	 */
	public void carregaIntent() {
		intentSair = new Intent(PagamentosActivity.this, LoginActivity.class);
		// Voltar and Menu Principal both lead to MenuPrincipal.
		intentVoltar = new Intent(PagamentosActivity.this, MenuPrincipal.class);
		intentPagamentoTitulos = new Intent(PagamentosActivity.this, PagamentoTitulosActivity.class);
		intentPagamentoConvenios = new Intent(PagamentosActivity.this, PagamentoConveniosActivity.class);
		intentMenuPrincipal = new Intent(PagamentosActivity.this, MenuPrincipal.class);		
	}
	
	/*
	 * Atribui as fontes personalizadas
	 */
	public void setLayoutFont() {
		Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/GothicB.ttf");
		txtNomeCorrentista.setTypeface(tf);
		txtNomeTela.setTypeface(tf);
		btnSair.setTypeface(tf);
		btnMenuPrincipal.setTypeface(tf);
		btnPagamentoTitulos.setTypeface(tf);
		btnPagamentoConvenios.setTypeface(tf);		
	}

	/*
	 * Ao clicar no botão Menu Principal.
	 */
	public void menuPrincipal(View v) {
		startActivity(intentMenuPrincipal);
		// finish removes this screen from the back stack, so going back is handled explicitly in
		// onBackPressed.
		finish();
	}
	
	/*
	 * Ao clicar no botão Voltar.
	 */
	public void voltar(View v) {
		startActivity(intentVoltar);
		finish();
	}

	/*
	 * Ao clicar no botão físico Voltar.
	 */
	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour with an explicit return to MenuPrincipal, matching
		// the Voltar button.
		startActivity(intentVoltar);
		finish();
	}
	
	/*
	 * Ao clicar no botão Sair.
	 */
	public void sair(View v) {
		// Unlike the other buttons, this does not call finish here; the login screen is started
		// through HttpFactory with intentSair.
		HttpFactory.connectStartActivity(Url.sair, null, intentSair, this, null, "Saindo...");
	}
	
	/**
	 * Ao clicar no botão Pagamento Títulos.
	 */
	public void pagamentoTitulos(View v) {
		startActivity(intentPagamentoTitulos);
		finish();
	}
	
   /* 
	* Ao clicar no botão Pagamento Convenios.
	*/
	public void pagamentoConvenios(View v) {
		startActivity(intentPagamentoConvenios);
		finish();
	}

}
