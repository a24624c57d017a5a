/*
 * Lists scheduled entries received as JSON in the "response" extra. onCreate builds the intents,
 * binds the views, applies the font, parses the extra, then calls preencheLacamentos. That method
 * reads the "lancamentos" array and appends one table row per entry with date, status and value
 * columns, and setTxtColor picks the value color from its last character. Back and voltar reopen
 * PeriodoActivity with tipo 2, the menu button opens the main menu, and sair hands the logout to
 * HttpFactory.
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

public class ConsultaAgendamentosActivity extends Activity{
	
	private TextView txtNomeCorrentista, txtNomeTela, txtData, txtHistorico, txtValor;
	private Button btnSair, btnMenuPrincipal;
	private Intent intentMenuPrincipal, intentSair, intentVoltar;
	private TableLayout tl;
	/**
	 * Stays null if the extra fails to parse. The getString call in preencheLacamentos then
	 * throws, and its catch leaves the table empty.
	 */
	JSONObject json = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Called after super.onCreate but still before setContentView, which is the ordering the
        // platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_consulta_agendamentos);
		carregaIntent();
		findAllViewById();
		setLayoutFont();
		
		txtNomeCorrentista.setText(Sessao.getNomeCorrentista(getApplicationContext()));
		
		try {
			json = new JSONObject(getIntent().getStringExtra("response"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		preencheLacamentos();
		
	}
	
	public void carregaIntent(){
		intentSair = new Intent(this, LoginActivity.class);
		intentVoltar = new Intent(this, PeriodoActivity.class);
		// Sends tipo 2, the same value ConsultasActivity.agendamentos sends, so the period screen
		// reopens for this query.
		intentVoltar.putExtra("tipo", 2);
		intentMenuPrincipal  =  new Intent(this, MenuPrincipal.class);
	}
	
	public void findAllViewById(){
		txtNomeTela = (TextView) findViewById(R.id.txtNomeTela);
		txtNomeCorrentista = (TextView) findViewById(R.id.txtNomeCorrentista);
		txtData = (TextView) findViewById(R.id.txtData);
		txtHistorico = (TextView) findViewById(R.id.txtHistorico);
		txtValor = (TextView) findViewById(R.id.txtValor);
		
		btnSair = (Button) findViewById(R.id.btnSair);
		btnMenuPrincipal = (Button) findViewById(R.id.btnMenuPrincipal);
		
		tl = (TableLayout) findViewById(R.id.tablePeriodoExtrato);
		
	}
	
	public void setLayoutFont(){
		Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/GothicB.ttf");
		txtNomeCorrentista.setTypeface(tf);
		txtNomeTela.setTypeface(tf);
		txtNomeCorrentista.setTypeface(tf);
		txtNomeCorrentista.setTypeface(tf);
		txtData.setTypeface(tf);
		txtHistorico.setTypeface(tf);
		txtValor.setTypeface(tf);
		
		btnSair.setTypeface(tf);
		btnMenuPrincipal.setTypeface(tf);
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
//final onClick

	//inicio preencheLacamentos
	private void preencheLacamentos() {
		Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/GothicB.ttf");
		TableRow tr;
		TextView data;
		TextView historico;
		TextView valor;		
		JSONArray arrayLancamentos;
		
		try {

			// getString followed by a JSONArray parse accepts either a JSON-encoded string or a
			// real array, because an array's string form parses back to the same array.
			arrayLancamentos = new JSONArray(json.getString("lancamentos"));
			
			// An empty array adds no rows, so only the header views stay on screen.
			for(int i = 0; i< arrayLancamentos.length(); i++){
				 tr = new TableRow(getApplicationContext());				 
				   data = new TextView(getApplicationContext());
				   historico = new TextView(getApplicationContext());
				   valor = new TextView(getApplicationContext());

				   data.setText(arrayLancamentos.getJSONObject(i).getString("Data"));
				   historico.setText(arrayLancamentos.getJSONObject(i).getString("Status"));
				   valor.setText(arrayLancamentos.getJSONObject(i).getString("Valor"));

				   historico.setPadding(16, 5, 0, 0);
				   valor.setPadding(16,0,0,0);
				   historico.setWidth(txtHistorico.getWidth());
					
				   data.setTextSize(12);
				   historico.setTextSize(12);
				   valor.setTextSize(12);
					
				   data.setTypeface(tf);
				   historico.setTypeface(tf);
				   valor.setTypeface(tf);
					
				   data.setTextColor(getResources().getColor(R.color.preto));
				   historico.setTextColor(getResources().getColor(R.color.preto));
				   // The value column is colored by its trailing sign, while date and status stay
				   // black.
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
	//final preencheLacamentos
	
	//inicio setTxtColor -- Coloca a cor de acordo com o tipo da movimentação.
	public void setTxtColor(TextView txt){
		
		// The last character decides the color: "150,00-" is red, "150,00+" is green, and anything
		// else is gold. Empty text makes charAt(-1) throw, and the caller's catch stops the loop.
		if(txt.getText().charAt(txt.length()-1) == '-'){			
			txt.setTextColor(getResources().getColor(R.color.vermelho_claro));
		}else if(txt.getText().charAt(txt.length()-1) == '+'){
			txt.setTextColor(getResources().getColor(R.color.verde_dinheiro));
		}else{
			txt.setTextColor(getResources().getColor(R.color.dourado));
		}
		
	}
	//final setTxtColor
	
}
