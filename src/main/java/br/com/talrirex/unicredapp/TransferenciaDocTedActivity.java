/*
 * Screen that collects a transfer to a saved payee. onCreate binds the views, fills the payee
 * spinner from the JSON array text in the "response" extra, and attaches a formatter that keeps
 * the amount field in Brazilian currency form. Choosing a payee copies its Id, agency, account and
 * bank name into the fields and into favorecidoID. gerarPosicaoCartao checks agency, date and
 * amount, then sends payee id, date, amount and operation type to GeraNumeroCartaoActivity and
 * closes this screen. The date field opens a picker through the managed dialog id
 * DATE_TRANSFERENCIA, and the navigation buttons and back each start another screen and finish
 * this one.
 */
package br.com.talrirex.unicredapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.talrirex.httpclient.HttpFactory;
import br.com.talrirex.httpclient.Url;
import br.com.talrirex.util.Alerta;
import br.com.talrirex.util.Data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TransferenciaDocTedActivity extends Activity {
	private Intent intentSair, intentVoltar, intentMenuPrincipal,	intentGeraNumeroCartao;
	private TextView txtNomeCorrentista, txtNomeTela, txtFavorecido,
			txtDocTedAgencia, txtDocTedConta, txtDocTedData, txtDocTedValor;
	private EditText editTextAgencia, editTextConta, editTextData,
			editTextValor, editTextNomeBanco;
	private Button btnSair, btnMenuPrincipal;
	private Spinner spnTranferenciaFavorecidosUnicred;
	/**
	 * Id of the chosen payee; stays null until a spinner selection reads it, and is sent as
	 * "favorecidoId" as it stands.
	 */
	private String favorecidoID;
	static final int DATE_TRANSFERENCIA = 100;
	// Variavel que vai receber a lista de favorecidos para transferencia
	private List<String> listaFavorecidos = new ArrayList<String>();
	/**
	 * Parsed payee list; entry i here matches spinner position i + 1 because position 0 is the
	 * placeholder text. Stays null if the extra cannot be parsed.
	 */
	private JSONArray jsonArray = null;
	/**
	 * Writes the picked date as d/M/yyyy without zero padding, adding 1 because DatePicker months
	 * are zero-based: day 5, month index 2, year Y becomes "5/3/Y", which the dd/MM/yyyy parser in
	 * validarData still accepts.
	 */
	private DatePickerDialog.OnDateSetListener datePickerTransferencia = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
				int selectedDay) {
			editTextData.setText(new StringBuilder().append(selectedDay)
					.append("/").append(selectedMonth + 1).append("/")
					.append(selectedYear));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transferencia_doc_ted);
		// Order matters: views must be bound before fonts and listeners are attached to them.
		carregaIntent();
		findAllViewById();
		setLayoutFont();
		addButtonListener();

		txtNomeCorrentista.setText(Sessao
				.getNomeCorrentista(getApplicationContext()));

		// Pre-fills today's date in the same d/M/yyyy shape the picker writes.
		editTextData.setText(new StringBuilder().append(Data.getDiaAtual())
				.append("/").append(Data.getMesAtual() + 1).append("/")
				.append(Data.getAnoAtual()));

		// Focus and click both defer moving the cursor to the end through post, so it runs after
		// the touch has placed the cursor; new digits then land on the right, where the formatter
		// below expects them.
		editTextValor.setOnFocusChangeListener(new View.OnFocusChangeListener(){
	         @Override
	         public void onFocusChange(View v, boolean hasFocus) {
	             if(hasFocus){
	                 editTextValor.post(new Runnable() { 
	                     @Override 
	                     public void run() { 
	                         Selection.setSelection(editTextValor.getText(), editTextValor.getText().toString().length()); 
	                     } 
	                 });
	             }
	         }
	     });
	   
	     editTextValor.setOnClickListener(new View.OnClickListener(){
	         @Override
	         public void onClick(View v) {
	             editTextValor.post(new Runnable() { 
	                 @Override 
	                 public void run() { 
	                     Selection.setSelection(editTextValor.getText(), editTextValor.getText().toString().length());
	                 } 
	             });
	         }
	     });
	     
	     // Reformats the amount on each change: keeps only digits, trims leading zeros down to
	     // three digits, pads to at least three, then inserts thousands dots and a decimal comma.
	     // Typing 5 into "0,00" gives "0,005", digits "0005" trimmed to "005", shown as "0,05";
	     // digits "123456789" become "1.234.567,89".
	     editTextValor.addTextChangedListener(new TextWatcher() {
	    	  @Override
	          public void onTextChanged(CharSequence s, int start, int before, int count){	        	  		  
    	    	  // Text already in formatted shape is left alone, which ends the re-entry caused
    	    	  // by setTextKeepState firing this listener again. A single digit such as "5"
    	    	  // also matches the pattern, so length 1 is excluded to force it into "0,05".
    	    	  if ((s.toString().length() != 1) && (s.toString().matches("^(\\d{1,3}(\\.\\d{3})*)(\\,\\d{2})?$"))) {
    	    		  return;
    	    	  }
    	    	  String userInput= ""+s.toString().replaceAll("[^\\d]", "");
    	    	  StringBuilder cashAmountBuilder = new StringBuilder(userInput);
    	    	  
    	    	  // Three digits is the floor so there is always one integer digit plus two cents.
    	    	  while (cashAmountBuilder.length() > 3 && cashAmountBuilder.charAt(0) == '0') {
    	    		  cashAmountBuilder.deleteCharAt(0);
    	    	  }
    	    	  while (cashAmountBuilder.length() < 3) {
    	    		  cashAmountBuilder.insert(0, '0');
    	    	  }
    	    	  // Dots count from the right: the first goes before the last five digits (three
    	    	  // integer digits plus two cents); the check against 9 uses a length that already
    	    	  // includes that dot, so the second lands three integer digits further left.
    	    	  if (cashAmountBuilder.length() > 5) {
    	    		  cashAmountBuilder.insert(cashAmountBuilder.length()-5, '.');
    	    	  }
    	    	  if (cashAmountBuilder.length() > 9) {
    	    		  cashAmountBuilder.insert(cashAmountBuilder.length()-9, '.');
    	    	  }
    	    	  // The last two digits become the cents.
    	    	  cashAmountBuilder.insert(cashAmountBuilder.length()-2, ',');
    	    	  
    	    	  editTextValor.setTextKeepState(cashAmountBuilder.toString());
    	    	  // Replacing the text moves the cursor, so it is put back at the end.
    	    	  Selection.setSelection(editTextValor.getText(), cashAmountBuilder.toString().length());
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        	           
	        }

	        @Override
	        public void afterTextChanged(Editable s) {
	        }
	    });

		// Popular o Spinner
		// Lista de favorecidos
		favorecidoID = null;
		// The placeholder is added only after parsing succeeds; if the text is not a valid JSON
		// array the list stays empty and jsonArray null. If an item lacks "Nome", the list keeps
		// the placeholder and the names read before it.
		try {
			// pega o array de dados retornado para a pessoa
			jsonArray = new JSONArray(getIntent().getStringExtra("response"));
			listaFavorecidos.add("Selecione um favorecido...");
			for (int i = 0; i < jsonArray.length(); i++) {
				listaFavorecidos.add(jsonArray.getJSONObject(i).getString(
						"Nome"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item,
				listaFavorecidos);
		arrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_item);
		spnTranferenciaFavorecidosUnicred.setAdapter(arrayAdapter);
		// Spinner position 0 is the placeholder, so the JSON index is posicao - 1. Picking the
		// placeholder asks for index -1; that exception, like a missing key or a null array, is
		// caught and the fields keep their previous text.
		spnTranferenciaFavorecidosUnicred
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View v, int posicao, long id) {
						// Vai preencher os campos de baixo com os dados do
						// favorecido apenas para visualizacao
						// chama o vetor de favorecidos e pega o da posicao
						// selecionada
						try {
							favorecidoID = jsonArray.getJSONObject(
									posicao - 1).getString("Id");
							editTextAgencia
									.setText(jsonArray.getJSONObject(
											posicao - 1).getString(
											"Agencia").toString());
							editTextConta.setText(jsonArray.getJSONObject(
									posicao - 1).getString("Conta")
									.toString());
							editTextNomeBanco.setText(jsonArray
									.getJSONObject(posicao - 1)
									.getString("NomeBanco").toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

	}

	 /**
	  * Parses the field as dd/MM/yyyy and accepts it only if it is not before today; a parse
	  * failure shows an alert and returns false, and a past date shows an alert, clears the field
	  * and returns false.
	  */
	 @SuppressLint("SimpleDateFormat")
	public boolean validarData() {
		 boolean valida = false;
		 SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		 Date d1 = null;
		 
		 try {
			d1 = sdf.parse(editTextData.getText().toString());
		} catch (ParseException e) {
			e.printStackTrace();
			Alerta.makeAlert(this, "Erro no parser");
			return valida;
		}
		 // Today at midnight but with milliseconds left as they were, hence the 2000 ms slack: a
		 // chosen date of today parses to midnight, at most 999 ms below dataAtual, and passes,
		 // while yesterday falls a full day below.
		 Date dataAtual = new Date(System.currentTimeMillis());
		 dataAtual.setHours(0);
		 dataAtual.setMinutes(0);
		 dataAtual.setSeconds(0);
		 
		 if ((d1.getTime() < (dataAtual.getTime()-2000))){
			 Alerta.makeAlert(this, "Data menor que o dia atual");
			 editTextData.setText("");
			 valida = false;
		 }
		 else{
			 valida = true;
		 }
		 return valida;
	}

	/**
	 * Checks run in order: agency and date non-empty, amount not "0,00", then validarData; the
	 * first failure shows an alert. Agency is normally filled by choosing a payee. On success the
	 * extras are sent and this screen finishes.
	 */
	public void gerarPosicaoCartao(View v) {
		// Verifica se agencia e data estao preenchidas e o valor nao e zero,
		// em seguida chama a tela de geracao do numero do cartao
		if (editTextAgencia.getText().length() > 0
				&& editTextData.getText().length() > 0) {
			if (! editTextValor.getText().toString().equals("0,00")) {
				if (validarData()) {
					intentGeraNumeroCartao.putExtra("favorecidoId", favorecidoID);
					intentGeraNumeroCartao.putExtra("dataPagamento", editTextData
							.getText().toString());
					intentGeraNumeroCartao.putExtra("valorPagamento",
							editTextValor.getText().toString());
					// "1" is the same value TransferenciasActivity posts as "tipo" when loading
					// the payee list for this screen.
					intentGeraNumeroCartao.putExtra("tipoOperacao", "1");
					startActivity(intentGeraNumeroCartao);
					finish();
				}

			} else {
				Alerta.makeAlert(this,"Não é possivel agendar valores iguais a R$ 0,00");
			}
		} else {
			Alerta.makeAlert(this, "Preencha todos os campos");
		}
	}

	public void findAllViewById() {
		txtNomeTela = (TextView) findViewById(R.id.txtNomeTela);
		txtNomeCorrentista = (TextView) findViewById(R.id.txtNomeCorrentista);
		btnSair = (Button) findViewById(R.id.btnSair);
		btnMenuPrincipal = (Button) findViewById(R.id.btnMenuPrincipal);
		spnTranferenciaFavorecidosUnicred = (Spinner) findViewById(R.id.spnTranferenciaFavorecidosUnicred);
		txtFavorecido = (TextView) findViewById(R.id.txtFavorecido);
		editTextNomeBanco = (EditText) findViewById(R.id.editTextNomeBanco);
		editTextAgencia = (EditText) findViewById(R.id.editTextAgencia);
		editTextConta = (EditText) findViewById(R.id.editTextConta);
		editTextData = (EditText) findViewById(R.id.editTextData);
		editTextValor = (EditText) findViewById(R.id.editTextValor);
		txtDocTedAgencia = (TextView) findViewById(R.id.txtTransferenciaAgencia);
		txtDocTedConta = (TextView) findViewById(R.id.txtTransferenciaConta);
		txtDocTedData = (TextView) findViewById(R.id.txtTransferenciaData);
		txtDocTedValor = (TextView) findViewById(R.id.txtTransferenciaValor);
	}

	public void carregaIntent() {
		intentSair = new Intent(this, LoginActivity.class);
		intentVoltar = new Intent(this, TransferenciasActivity.class);
		intentMenuPrincipal = new Intent(this, MenuPrincipal.class);
		intentGeraNumeroCartao = new Intent(this, GeraNumeroCartaoActivity.class);

	}

	/**
	 * Loads the font from assets and applies it to every bound label, button and field, so
	 * findAllViewById must run first.
	 */
	public void setLayoutFont() {
		Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(),
				"fonts/GothicB.ttf");

		txtNomeCorrentista.setTypeface(tf);
		txtNomeTela.setTypeface(tf);
		btnSair.setTypeface(tf);
		btnMenuPrincipal.setTypeface(tf);
		txtFavorecido.setTypeface(tf);
		editTextNomeBanco.setTypeface(tf);
		editTextAgencia.setTypeface(tf);
		editTextConta.setTypeface(tf);
		editTextData.setTypeface(tf);
		editTextValor.setTypeface(tf);
		txtDocTedAgencia.setTypeface(tf);
		txtDocTedConta.setTypeface(tf);
		txtDocTedData.setTypeface(tf);
		txtDocTedValor.setTypeface(tf);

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
	 * Back goes explicitly to the transfers menu and closes this screen instead of popping the
	 * stack.
	 */
	@Override
	public void onBackPressed() {
		startActivity(intentVoltar);
		finish();
	}

	/**
	 * Passes the exit URL, the login screen intent and a message to
	 * HttpFactory.connectStartActivity.
	 */
	public void sair(View v) {
		HttpFactory.connectStartActivity(Url.sair, null, intentSair, this, null,
					"Saindo...");
	}

	// display the dialog
	public void addButtonListener() {
		editTextData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DATE_TRANSFERENCIA);
			}
		});
	}

	/**
	 * Every id gets the same picker, opened on today's date from Data; as a managed dialog it is
	 * built once per id and reused by later showDialog calls.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return new DatePickerDialog(this, datePickerTransferencia,
				Data.getAnoAtual(), Data.getMesAtual(), Data.getDiaAtual());
	}
}
