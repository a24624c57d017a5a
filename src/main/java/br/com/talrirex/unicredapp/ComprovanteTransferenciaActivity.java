/*
 * Shows the receipt for an operation from a JSON body and an HTTP status that arrive as extras on
 * the launching Intent. onCreate builds the navigation intents, binds the views and applies the
 * font in that order, then picks what to show. Status 200 with tipo 1 fills the transfer block;
 * tipo 2 or 3 hides it and fills the payment block; status 403 or 401 hides it and shows the
 * server message in the warning block. The menu button and the back key both open the main menu
 * and finish, while sair hands the logout to HttpFactory.
 */
package br.com.talrirex.unicredapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.talrirex.httpclient.HttpFactory;
import br.com.talrirex.httpclient.Url;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class ComprovanteTransferenciaActivity extends Activity{
	
	private TextView textComprovanteValorAgenciaCooperado, textComprovanteValorAgenciaFavorecido, textComprovanteValorCodigoAgendamento, textComprovanteValorContaCooperado, textComprovanteValorContaFavorecido, textComprovanteValorData, textComprovanteValorDataTransferencia, textComprovanteValorHora, textComprovanteValorNomeCooperado, textComprovanteValorNomeFavorecido, textComprovanteValorTotalDebitado, textComprovanteAviso;
	private TextView txtNomeCorrentista, textComprovanteValorBanco, textComprovantePagamentoValorData,textComprovantePagamentoValorCodigoAgendamento,textComprovantePagamentoValorDataPagamento,textComprovantePagamentoValorValor,textComprovantePagamentoMesage,textComprovanteComprovanteValorHora;
	private Button btnSair, btnMenuPrincipal;
	private Intent intentMenuPrincipal, intentSair;
	/**
	 * Parsed from the "response" extra in onCreate; it stays null if parsing fails.
	 */
	JSONObject json = null;
	/**
	 * Both default to 0 when the extras are absent, so neither status branch matches and the
	 * inflated layout is left unfilled.
	 */
	int tipoOperacao, statusLine;
	private LinearLayout nomeBanco,layoutStatusTransferencias,layoutStatusPagamentos,layoutStatusFORBIDEN;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView; here it also runs before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comprovante_transferencia);
		carregaIntent();
		// Views are bound before setLayoutFont and the setText calls below, because both
		// dereference these fields.
		findAllViewById();
		setLayoutFont();
		
		txtNomeCorrentista.setText(Sessao.getNomeCorrentista(getApplicationContext()));
		
		try {
			json = new JSONObject(getIntent().getStringExtra("response"));
			statusLine = getIntent().getIntExtra("status", 0);
			tipoOperacao = getIntent().getIntExtra("tipo", 0);
			if (statusLine == HttpStatus.SC_OK) {
				switch (tipoOperacao) {
					case 1:// transferência
						// get(...).toString() turns numbers as well as strings into text. A
						// missing key throws JSONException, so the fields after it stay empty.
						textComprovanteValorTotalDebitado.setText(json.get("Valor").toString());
						textComprovanteValorData.setText(json.get("Data").toString());
						textComprovanteValorHora.setText(json.get("Hora").toString());
						textComprovanteValorDataTransferencia.setText(json.get("DataPagamento").toString());
						textComprovanteValorCodigoAgendamento.setText(json.get("CodigoAgendamento").toString());
						textComprovanteValorNomeCooperado.setText(json.get("CooperadoNome").toString());
						textComprovanteValorNomeFavorecido.setText(json.get("FavorecidoNome").toString());
						textComprovanteValorContaCooperado.setText(json.get("CooperadoConta").toString());
						textComprovanteValorContaFavorecido.setText(json.get("FavorecidoContaUnicred").toString());
						textComprovanteValorAgenciaCooperado.setText(json.get("CooperadoAgencia").toString());
						textComprovanteValorAgenciaFavorecido.setText(json.get("FavorecidoAgenciaUnicred").toString());
						// When FavorecidoContaUnicred is "0", the account and agency set just
						// above are overwritten with the FavorecidoDocTed values and the bank-name
						// row is made visible. Any other value keeps the Unicred values and leaves
						// that row as the layout defines it.
						if (json.get("FavorecidoContaUnicred").toString().equals("0")) {
	                        nomeBanco.setVisibility(LinearLayout.VISIBLE);
	                        textComprovanteValorContaFavorecido.setText(json.get("FavorecidoDocTedConta").toString());
	                        textComprovanteValorAgenciaFavorecido.setText(json.get("FavorecidoDocTedAgencia").toString());
	                        textComprovanteValorBanco.setText(json.get("FavorecidoDocTedNomeBanco").toString());
	                    }
						break;
					// Types 2 and 3 share one rendering: the transfer block is hidden and the
					// payment block is shown with the same six keys.
					case 2:// pagamentos
					case 3:
						layoutStatusTransferencias.setVisibility(LinearLayout.GONE);
						layoutStatusPagamentos.setVisibility(LinearLayout.VISIBLE);
						textComprovantePagamentoMesage.setText(json.getString("Message"));
						textComprovantePagamentoValorCodigoAgendamento.setText(json.getString("CodigoAgendamento"));
						textComprovantePagamentoValorData.setText(json.getString("Data"));
						textComprovanteComprovanteValorHora.setText(json.getString("Hora"));
						textComprovantePagamentoValorDataPagamento.setText(json.getString("DataPagamento"));
						textComprovantePagamentoValorValor.setText(json.getString("Valor"));
						break;
					// Any other tipo leaves the transfer block visible but unfilled.
					default:
						break;
				}
			}else
			 	if(statusLine == HttpStatus.SC_FORBIDDEN || statusLine == HttpStatus.SC_UNAUTHORIZED){
				 	layoutStatusTransferencias.setVisibility(LinearLayout.GONE);
				 	layoutStatusFORBIDEN.setVisibility(LinearLayout.VISIBLE);
			 		textComprovanteAviso.setText(json.getString("Message"));
			 	}		
	    } catch (JSONException e) {
	    	e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Must run after setContentView. Each cast assumes the layout declares that id with a matching
	 * view type.
	 */
	public void findAllViewById(){
		txtNomeCorrentista = (TextView) findViewById(R.id.txtNomeCorrentista);
		btnSair = (Button) findViewById(R.id.btnSair);
		btnMenuPrincipal = (Button) findViewById(R.id.btnMenuPrincipal);

		textComprovanteValorAgenciaCooperado = (TextView) findViewById(R.id.textComprovanteValorAgenciaCooperado);
		textComprovanteValorAgenciaFavorecido = (TextView) findViewById(R.id.textComprovanteValorAgenciaFavorecido);
		textComprovanteValorCodigoAgendamento = (TextView) findViewById(R.id.textComprovanteValorCodigoAgendamento);
		textComprovanteValorContaCooperado = (TextView) findViewById(R.id.textComprovanteValorContaCooperado);
		textComprovanteValorContaFavorecido = (TextView) findViewById(R.id.textComprovanteValorContaFavorecido);
		textComprovanteValorData = (TextView) findViewById(R.id.textComprovanteValorData);
		textComprovanteValorDataTransferencia = (TextView) findViewById(R.id.textComprovanteValorDataTransferencia);
		textComprovanteValorHora = (TextView) findViewById(R.id.textComprovanteValorHora);
		textComprovanteValorNomeCooperado = (TextView) findViewById(R.id.textComprovanteValorNomeCooperado);
		textComprovanteValorNomeFavorecido = (TextView) findViewById(R.id.textComprovanteValorNomeFavorecido);
		textComprovanteValorTotalDebitado = (TextView) findViewById(R.id.textComprovanteValorTotalDebitado);
		textComprovanteValorBanco = (TextView) findViewById(R.id.textComprovanteValorBanco);
		textComprovanteAviso =(TextView) findViewById(R.id.textComprovanteAviso);
		textComprovantePagamentoValorData =(TextView) findViewById(R.id.textComprovantePagamentoValorData);
		textComprovanteComprovanteValorHora= (TextView) findViewById(R.id.textComprovanteComprovanteValorHora);
		textComprovantePagamentoMesage =(TextView) findViewById(R.id.textComprovantePagamentoMesage);
		textComprovantePagamentoValorValor=(TextView) findViewById(R.id.textComprovantePagamentoValorValor);
		textComprovantePagamentoValorDataPagamento =(TextView)findViewById(R.id.textComprovantePagamentoValorDataPagamento);
		textComprovantePagamentoValorCodigoAgendamento=(TextView) findViewById(R.id.textComprovantePagamentoValorCodigoAgendamento);
		
		
		nomeBanco = (LinearLayout) findViewById(R.id.linearNomeBanco);
		layoutStatusTransferencias=(LinearLayout) findViewById(R.id.layoutTransferencias);
		layoutStatusPagamentos=(LinearLayout) findViewById(R.id.layoutPagamentos);
		layoutStatusFORBIDEN=(LinearLayout) findViewById(R.id.layoutStatusFORBIDEN);
	}
	
	/**
	 * Built once here and reused by every click handler and by onBackPressed.
	 */
	public void carregaIntent(){
		intentSair = new Intent(this, LoginActivity.class);
		intentMenuPrincipal = new Intent(this, MenuPrincipal.class);
	}
	
	public void setLayoutFont(){
		// createFromAsset throws a RuntimeException if the font asset is missing, which would
		// abort onCreate.
		Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/GothicB.ttf");
		txtNomeCorrentista.setTypeface(tf);
		btnSair.setTypeface(tf);
		btnMenuPrincipal.setTypeface(tf);
	}
	
//inicio onClick	
	public void menuPrincipal(View v){
	 	// finish removes the receipt from the back stack, so leaving the menu does not return
	 	// here.
	 	startActivity(intentMenuPrincipal);
	 	finish();
	 }
	
    /**
     * Back does not go to the previous screen; it does the same as the main-menu button.
     */
    @Override
	public void onBackPressed() {
		startActivity(intentMenuPrincipal);
		finish();
	}
	
	public void sair(View v){
		// Passes the logout URL, the login intent and a progress text to HttpFactory; this
		// activity is not finished here.
		HttpFactory.connectStartActivity(Url.sair, null, intentSair, this, null, "Saindo...");
	}
//final onClick
}
