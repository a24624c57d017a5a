/*
 * A menu of queries. Saldo hands Url.saldo and a SaldoActivity intent to HttpFactory. Extrato,
 * agendamentos and pagamentos open PeriodoActivity with tipo 1, 2 or 3 and finish. The voltar
 * button, the back key and the menu button all open MenuPrincipal and finish, and sair passes the
 * logout to HttpFactory.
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

public class ConsultasActivity extends Activity {
	private TextView txtNomeCorrentista, txtNomeTela;
	private Button btnSair, btnMenuPrincipal, btnSaldo, btnExtrato, btnAgendamentos, btnPagamentos;
	/**
	 * Each period button has its own intent, so each one carries only its own tipo extra.
	 */
	private Intent intentMenuPrincipal, intentSair, intentVoltar, intentSaldo, intentPeriodoExtrato, intentPeriodoAgendamento, intentPeriodoPagamentos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Placed before both super.onCreate and setContentView, because the feature must be
		// requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consultas);
		carregaIntent();
		findAllViewById();
		setLayoutFont();
		
		txtNomeCorrentista.setText(Sessao.getNomeCorrentista(getApplicationContext()));
	}
	
	public void findAllViewById(){
		txtNomeCorrentista = (TextView) findViewById(R.id.txtNomeCorrentista);
		txtNomeTela = (TextView) findViewById(R.id.txtNomeTela);
		btnSair = (Button) findViewById(R.id.btnSair);
		btnMenuPrincipal = (Button) findViewById(R.id.btnMenuPrincipal);
		btnSaldo = (Button) findViewById(R.id.btnSaldo);
		btnExtrato = (Button) findViewById(R.id.btnExtrato);
		btnAgendamentos = (Button) findViewById(R.id.btnAgendamentos);
		btnPagamentos = (Button) findViewById(R.id.btnPagamentos);
	}
	
	public void carregaIntent(){
		intentSair = new Intent(this, LoginActivity.class);
		intentMenuPrincipal  =  new Intent(this, MenuPrincipal.class);
		// voltar and the menu button target the same screen, so both lead to MenuPrincipal.
		intentVoltar = new Intent(this, MenuPrincipal.class);
		intentPeriodoExtrato = new Intent(this, PeriodoActivity.class);
		intentSaldo = new Intent(this, SaldoActivity.class);
		intentPeriodoAgendamento = new Intent(this, PeriodoActivity.class);
		intentPeriodoPagamentos = new Intent(this, PeriodoActivity.class);
	}
	
	public void setLayoutFont(){
		Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/GothicB.ttf");
		txtNomeCorrentista.setTypeface(tf);
		txtNomeTela.setTypeface(tf);
		btnSair.setTypeface(tf);
		btnMenuPrincipal.setTypeface(tf);
		btnSaldo.setTypeface(tf);
		btnExtrato.setTypeface(tf);
		btnAgendamentos.setTypeface(tf);
		btnPagamentos.setTypeface(tf);
	}
//inicio onClick
	public void menuPrincipal(View v){
		startActivity(intentMenuPrincipal);
		finish();
	}
	
	public void voltar(View v){
		startActivity(intentVoltar);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		startActivity(intentVoltar);
		finish();
	}
	
	public void sair(View v){
		HttpFactory.connectStartActivity(Url.sair, null, intentSair, this, null, "Saindo...");
	}
	
	public void saldo(View v){
		// Unlike the period buttons, this handler does not finish, so this screen stays in the
		// back stack.
		HttpFactory.connectStartActivity(Url.saldo, null, intentSaldo, this, null, "Aguarde...");
	}
	
	public void extrato(View v){
		// putExtra replaces the same key, so repeated clicks still send 1. Values 2 and 3 below
		// match the ones the consulta screens send back in their voltar intents.
		intentPeriodoExtrato.putExtra("tipo", 1);
		startActivity(intentPeriodoExtrato);
		finish();
	}
	
	public void agendamentos(View v){
		intentPeriodoAgendamento.putExtra("tipo", 2);
		startActivity(intentPeriodoAgendamento);
		finish();
	}
	
	public void pagamentos(View v){
		intentPeriodoPagamentos.putExtra("tipo", 3);
		startActivity(intentPeriodoPagamentos);
		finish();
	}
//final onClick
}
