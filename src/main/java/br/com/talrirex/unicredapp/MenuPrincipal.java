/*
 * Main menu shown after login. On the first arrival the stored account-holder name is empty, so it
 * reads the login JSON from the "response" extra and saves the name and token through Sessao. It
 * then displays that name. The menu buttons open the queries, transfers and payments screens and
 * finish this one. Both the exit button and the back key call the logout URL, which then leads to
 * LoginActivity.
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

import org.json.JSONException;
import org.json.JSONObject;

public class MenuPrincipal extends Activity {

	private Button btnSair, btnConsultas, btnTransferencias;
	private Intent intentSair, intentConsultas, intentTransferencias, intentPagamentos;
	private TextView txtNomeCorrentista, txtNomeTela;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_principal);
        // This order is required: setLayoutFont dereferences the views that findAllViewById
        // assigns.
        carregaIntent();
        findAllViewById();
        setLayoutFont();
        
        // On returns from other screens the name is already stored, so no "response" extra is
        // read. If parsing fails, the exception is only printed, and the session stays unsaved
        // with a blank name.
        if (Sessao.getNomeCorrentista(getApplicationContext()).equals(""))
        {
        	try {
				JSONObject json = new JSONObject(getIntent().getStringExtra("response"));
				Sessao.saveSession(getApplicationContext(), json.getString("Nome"), json.getString("Token"));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}        	
        }
        txtNomeCorrentista.setText(Sessao.getNomeCorrentista(getApplicationContext()));
        
    }
	
	public void findAllViewById() {
		txtNomeCorrentista = (TextView) findViewById(R.id.txtNomeCorrentista);
		txtNomeTela = (TextView) findViewById(R.id.txtNomeTela);
		btnSair = (Button) findViewById(R.id.btnSair);
		btnConsultas = (Button) findViewById(R.id.btnConsultas);
		btnTransferencias = (Button) findViewById(R.id.btnTransferencias);
	}
	
	public void carregaIntent() {
		intentSair = new Intent(this, LoginActivity.class);
		intentConsultas = new Intent(this, ConsultasActivity.class);
		intentTransferencias = new Intent(this, TransferenciasActivity.class);
		intentPagamentos = new Intent(this, PagamentosActivity.class);
	}
	
    public void setLayoutFont()
    {
    	Typeface tf = Typeface.createFromAsset(getBaseContext()
			    .getAssets(), "fonts/GothicB.ttf");    
		
    	txtNomeCorrentista.setTypeface(tf);
    	txtNomeTela.setTypeface(tf);
    	btnSair.setTypeface(tf);
    	btnConsultas.setTypeface(tf);
    	btnTransferencias.setTypeface(tf);
     }
    
    
    @Override
	public void onBackPressed() {
		// The back key logs out instead of simply closing the menu.
		sair(null);
	}
	
	public void sair(View view) {
		// The logout posts no parameters and uses a null tag, unlike the login call.
		HttpFactory.connectStartActivity(Url.sair, null, intentSair, this, null, "Saindo...");
	}
	
	public void consultas(View view) {
		startActivity(intentConsultas);
		finish();
	}
	
	public void transferencias(View view) {
		startActivity(intentTransferencias);
		finish();
	}
	
	public void pagamentos(View view) {
		startActivity(intentPagamentos);
		finish();
	}	
}
