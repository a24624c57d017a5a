/*
 * Convenio bill payment form. The user types or scans a digitable line, which is checked with
 * BarCodeExtrator when the field loses focus or after a scan. A valid line locks the field and
 * starts a background request to the obterConvenio URL, which fills in the amount, the payee and
 * an external code, then sets informacoesOK. gerarPosicaoCartao forwards everything to
 * GeraNumeroCartaoActivity. It does so only when both flags are set, a date is present, the amount
 * is not "0,00" and the date is not in the past. The date field defaults to today and opens a
 * managed DatePickerDialog through DATA_DO_PAGAMENTO_ID.
 */
package br.com.talrirex.unicredapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import br.com.talrirex.httpclient.HttpFactory;
import br.com.talrirex.httpclient.Url;
import br.com.talrirex.util.Alerta;
import br.com.talrirex.util.BarCodeExtrator;
import br.com.talrirex.util.Data;
import br.com.talrirex.util.JSONParser;
import br.com.talrirex.util.Mask;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PagamentoConveniosActivity extends Activity {
	/**
	 * This request code tags the scanner launch and is matched in onActivityResult.
	 */
	private static final int ZBAR_SCANNER_REQUEST = 0;
	private Button btnSair, btnMenuPrincipal, btnCodigoBarras;
	private Intent intentSair, intentVoltar, intentMenuPrincipal, intentGerarNumeroCartao;
	private TextView txtNomeTela, txtNomeCorrentista, txtCodigoDigitavel, txtValorPagar, txtCedente, txtDescricao, txtDataPagamento;
	private EditText editTextCodigoDigitavel, editTextValorPagar, 
		editTextCedente, editTextDescricao, editTextDataPagamento;
	/**
	 * barCode holds the raw scan. codigoExterno comes from the lookup response and is passed on in
	 * the card-number intent.
	 */
	private String barCode, codigoExterno;
	/**
	 * Static, so these flags are shared by the instances of this activity; each new screen starts
	 * them false.
	 */
	private static boolean linhaDigitavelOK = false, informacoesOK = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pagamento_convenios);
		carregaIntent();
		findAllViewById();
		setLayoutFont();
		linhaDigitavelOK = informacoesOK = false;
		configureEditTexts();
		txtNomeCorrentista.setText(Sessao.getNomeCorrentista(getApplicationContext()));
	}
	
	private void configureEditTexts()
	{
		editTextDataPagamento.setText(Data.getDataAtual());
		editTextDataPagamento.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showDialog routes this id to onCreateDialog, which builds the date picker.
				showDialog(PagamentoConveniosActivity.DATA_DO_PAGAMENTO_ID);
			}
		});

		// The mask has four groups, each of eleven digits, a dash and one digit: 48 digits in all,
		// with separators inserted as the user types.
		editTextCodigoDigitavel.addTextChangedListener(Mask.insert("###########-# ###########-# ###########-# ###########-#", editTextCodigoDigitavel));
		
		editTextCodigoDigitavel.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The line is validated only when focus leaves the field, not on each keystroke.
				if (!hasFocus)
				{
					validarLinhaDigitavel();
				}
			}
		});
		

	}
	
	
	public void gerarPosicaoCartao(View v)
	{
		// The checks run in order: both flags and a non-empty date, then a zero amount, then
		// validarData. Each failing check shows its own alert.
		if (linhaDigitavelOK && informacoesOK && editTextDataPagamento.getText().length() != 0)
		{
			// The amount is compared as text, against the exact string "0,00".
			if (editTextValorPagar.getText().toString().equals("0,00"))
			{
				Alerta.makeAlert(this, "Não é possivel agendar valores iguais a R$ 0,00");
			}
			else
			{
				if (validarData()) 
				{
					intentGerarNumeroCartao.putExtra("linhaDigitavel", editTextCodigoDigitavel.getText().toString());
					intentGerarNumeroCartao.putExtra("cedente", editTextCedente.getText().toString());
					intentGerarNumeroCartao.putExtra("descricao", editTextDescricao.getText().toString());
					intentGerarNumeroCartao.putExtra("dataPagamento", editTextDataPagamento.getText().toString());
					intentGerarNumeroCartao.putExtra("codigoExterno", codigoExterno);
					intentGerarNumeroCartao.putExtra("tipoOperacao", "3");
	 
					startActivity(intentGerarNumeroCartao);
					finish(); 
				}
			}
		}
		else
			Alerta.makeAlert(this, "Todos os campos requeridos");
	}

	
	@SuppressLint("SimpleDateFormat")
	public boolean validarData() {
		// When parsing, SimpleDateFormat accepts one-digit days and months, so the picker's
		// unpadded "5/3/yyyy" form parses under this pattern.
		SimpleDateFormat formatadorData = new SimpleDateFormat("dd/MM/yyyy");
    	Date dateTransferencia;
    	
    	try {
    		dateTransferencia = formatadorData.parse(editTextDataPagamento.getText().toString());
	    } catch (ParseException e) {
			e.printStackTrace();
			Alerta.makeAlert(this, "Erro no parser");
			return false;
		}
    	
    	// Setando horas, minutos e segundos como 0 para ignorar na comparacao
    	dateTransferencia.setHours(0);
    	// Milliseconds are not cleared, so two dates on the same day can still differ by up to 999
    	// ms.
    	dateTransferencia.setMinutes(0);
    	dateTransferencia.setSeconds(0);
    	
    	
    	Date currentDate = new Date(System.currentTimeMillis());
    	
    	currentDate.setHours(0);
    	currentDate.setMinutes(0);
    	currentDate.setSeconds(0);
    
    	
    	// getTime é padrão UNIX (milissegundos desde 01/01/1970), 1000 = 1 segundo.
    	// 2 segundos tolerado pois ao instanciar as datas, há uma diferença mínima entre elas
    	// e assim direcionando erroneamente a validação como data passada.
    	if (dateTransferencia.getTime() < currentDate.getTime() - 2000) {
    		Alerta.makeAlert(this, "Data do Pagamento menor que o dia atual");
    		editTextDataPagamento.setText("");
    	} else {
    		return true;
    	}
    	
    	return false;
	}

	public void lerCodigoBarras(View view) {
		if (isCameraAvailable()) 
		{
			// The old line is cleared before scanning, so no stale value stays if the scan is
			// cancelled.
			editTextCodigoDigitavel.setText("");
			Intent intent = new Intent(this, ZBarScannerActivity.class);
			startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
		} else {
			Alerta.makeAlert(this, "Camera Indisponível");
		}
	}

	public boolean isCameraAvailable() {
		PackageManager pm = getPackageManager();
		// FEATURE_CAMERA refers to a back-facing camera, so a device with only a front camera
		// reports it as unavailable.
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case (ZBAR_SCANNER_REQUEST): {
			if (resultCode == RESULT_OK) {

				barCode = data.getStringExtra(ZBarConstants.SCAN_RESULT);
	            
				editTextCodigoDigitavel.setText("");

				// The scanned bar code is converted to digitable-line form before it is shown and
				// validated.
				editTextCodigoDigitavel.setText(BarCodeExtrator.calcularLinhaDigitavelConvenios(barCode));
				
				validarLinhaDigitavel();
				
				break;
			}
			else if (resultCode == RESULT_CANCELED && data != null) {
	              String error = data.getStringExtra(ZBarConstants.ERROR_INFO);
	              if(!TextUtils.isEmpty(error)) {
	            	  Alerta.makeAlert(this, error);
	              }
			}
	       
		}
		}
	}	
	
	public void validarLinhaDigitavel()
	{
		String linha = editTextCodigoDigitavel.getText().toString();

		// The literal text "Codigo de barras inválido" is rejected explicitly, on top of the
		// checksum check from BarCodeExtrator.
		if (linha.equals("Codigo de barras inválido") || !BarCodeExtrator.checarLinhaDigitavelConvenios(linha)) 
		{
			// The amount is cleared together with the line, and the line field is made editable
			// again so it can be retyped.
			editTextCodigoDigitavel.setText("");
			editTextValorPagar.setText("");
			editTextCodigoDigitavel.setFocusableInTouchMode(true);
			editTextCodigoDigitavel.setTextColor(getResources().getColor(R.color.dourado));
			linhaDigitavelOK = false;	
			Alerta.makeAlert(this, "Código de Barras Inválido");
		}
		else 
		{
			linhaDigitavelOK = true;
			// A valid line becomes non-focusable and grey, which blocks typing. Scanning still
			// replaces it through setText.
			editTextCodigoDigitavel.setFocusable(false);
			editTextCodigoDigitavel.setTextColor(getResources().getColor(R.color.cinza));
			
			
			buscarInformacoes(linha);

		}
	}
	
	public void buscarInformacoes(String linha)
	{
		if (linhaDigitavelOK)
		{
			
			// The indeterminate progress dialog cannot be cancelled by the user; only the response
			// handling dismisses it.
			final ProgressDialog dialog = ProgressDialog.show(this, null, "Aguarde...", true, false);
 
			// Created on the UI thread, this handler is how the worker thread hands view updates
			// back to that thread.
			final Handler handler = new Handler();
	        new Thread() {
	            @Override
	            public void run() {
	            	
	    			final ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
	    	    	
	    			// Every non-digit is stripped, so a fully masked line of 48 digits plus
	    			// separators is sent as 48 digits.
	    			postParameters.add(new BasicNameValuePair("LinhaDigitavel", editTextCodigoDigitavel.getText().toString().replaceAll("[^\\d]", "")));
			    	    	
	    			final HttpResponse response = HttpFactory.makeRequest(getApplicationContext(), Url.obterConvenio, postParameters);
							    	 
							    	// Only HTTP 200 leads to reading JSON. Any other status shows
							    	// the server's error message and leaves informacoesOK false.
							    	if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK)
							    	{
				        				final JSONObject json = JSONParser.getJSON(response);
				        				
										handler.post(new Runnable() {
											public void run() 
											{
												try {
													editTextValorPagar.setText(json.getString("Valor"));
													editTextCedente.setText(json.getString("Cedente"));

													// Because the flag is the last statement, a missing
													// key throws before it is set, and the form stays
													// blocked in gerarPosicaoCartao.
													codigoExterno = json.getString("CodigoExterno");
													// Set only once every field of the answer is read.
													informacoesOK = true;
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
										
										dialog.dismiss();				        				
							    	}
							    	else {
							    		handler.post(new Runnable() {
											public void run() 
											{
												 dialog.dismiss();
												 AlertDialog.Builder builder = new AlertDialog.Builder(PagamentoConveniosActivity.this);
												 // The alert cannot be dismissed by touching outside
												 // it; its only button is OK.
												 builder.setMessage(HttpFactory.getErroMessage(response))
													    .setCancelable(false)
												 		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
												 			public void onClick(DialogInterface dialog, int id) {
												 				dialog.cancel();
												 			}
												 	    });
												 AlertDialog alert = builder.create();
												 alert.show();
											}
										});							    		
							    	}

	            }
	        }.start();
		}
		
	}
	
	public void findAllViewById() {
		txtNomeTela = (TextView) findViewById(R.id.txtNomeTela) ;
		txtNomeCorrentista = (TextView) findViewById(R.id.txtNomeCorrentista) ;
		btnSair = (Button) findViewById(R.id.btnSair);
		btnMenuPrincipal = (Button) findViewById(R.id.btnMenuPrincipal) ;
		btnCodigoBarras = (Button) findViewById(R.id.btnCodigoBarras) ;
		editTextCodigoDigitavel = (EditText) findViewById(R.id.editTextCodigoDigitavel);
		editTextValorPagar =  (EditText) findViewById(R.id.editTextValorPagar);
		editTextCedente =  (EditText) findViewById(R.id.editTextCedente);
		editTextDescricao =  (EditText) findViewById(R.id.editTextDescricao);
		editTextDataPagamento =  (EditText) findViewById(R.id.editTextDataPagamento);
		txtCodigoDigitavel = (TextView) findViewById(R.id.txtCodigoDigitavel);
		txtValorPagar = (TextView) findViewById(R.id.txtValorPagar);
		txtCedente = (TextView) findViewById(R.id.txtCedente);
		txtDescricao = (TextView) findViewById(R.id.txtDescricao);
		txtDataPagamento = (TextView) findViewById(R.id.txtDataPagamento);
	}
	
	public void carregaIntent() {
		intentSair = new Intent(this, LoginActivity.class);
		intentVoltar = new Intent(this, PagamentosActivity.class);
		intentMenuPrincipal = new Intent(this, MenuPrincipal.class);
		intentGerarNumeroCartao = new Intent(this, GeraNumeroCartaoActivity.class);
	}
	
    public void setLayoutFont()
    {
    	Typeface tf = Typeface.createFromAsset(getBaseContext()
			    .getAssets(), "fonts/GothicB.ttf");    
		
    	txtNomeCorrentista.setTypeface(tf);
    	txtNomeTela.setTypeface(tf);
    	btnSair.setTypeface(tf);
    	btnMenuPrincipal.setTypeface(tf);
    	btnCodigoBarras.setTypeface(tf);
    	editTextCodigoDigitavel.setTypeface(tf);
    	editTextValorPagar.setTypeface(tf);
    	editTextCedente.setTypeface(tf);
    	editTextDescricao.setTypeface(tf);
    	editTextDataPagamento.setTypeface(tf);
    	txtCodigoDigitavel.setTypeface(tf);
    	txtValorPagar.setTypeface(tf);
    	txtCedente.setTypeface(tf);
    	txtDescricao.setTypeface(tf);
    	txtDataPagamento.setTypeface(tf);
     }
    
	public void menuPrincipal(View view) {
		startActivity(intentMenuPrincipal);
		finish();
	}
	
	public void voltar(View view)
	{
		startActivity(intentVoltar);
		finish();
	}	

	/**
	 * The back key always goes to the payments screen, whatever screen came before.
	 */
	@Override
	public void onBackPressed() {
		startActivity(intentVoltar);
		finish();
	}

	public void sair(View view) {
		HttpFactory.connectStartActivity(Url.sair, null, intentSair, this, null, "Saindo...");
	}
	    
    /**
     * Passing false removes the click listener, so the date picker can no longer be opened from
     * the field.
     */
    public void addButtonListener(boolean habilitado) 
    {
    	if (habilitado)
	  	      editTextDataPagamento.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(PagamentoConveniosActivity.DATA_DO_PAGAMENTO_ID);
					
				}
			});
    	else 
  	      editTextDataPagamento.setOnClickListener(null);
    }

	private DatePickerDialog.OnDateSetListener datePickerPagamento = new DatePickerDialog.OnDateSetListener() 
	{
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) 
		{
	    	// DatePicker months are zero-based, hence the +1. Day and month are not zero-padded: 5
	    	// March gives "5/3/" followed by the year.
	    	editTextDataPagamento.setText(new StringBuilder().append(selectedDay).append("/")
	            .append(selectedMonth + 1).append("/").append(selectedYear));	
	    	
		}
	};
	
	/**
	 * showDialog and onCreateDialog must use the same id for the picker to be built.
	 */
	static final int DATA_DO_PAGAMENTO_ID = 102;
	

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATA_DO_PAGAMENTO_ID:	
			return new DatePickerDialog(this,  datePickerPagamento, Data.getAnoAtual(),
					Data.getMesAtual(), Data.getDiaAtual());
		}
		// Any other id gets no dialog.
		return null;
	}

}
