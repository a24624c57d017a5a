/*
 * Lets the account holder pick a date range for one of three queries, chosen by the "tipo" extra:
 * 1 extrato, 2 agendamentos, 3 pagamentos. Each tipo sets the screen title, the next activity and
 * the url to post to. The radio group fills both date fields with the current or previous month,
 * or clears them and turns on date pickers for a free range. avancar checks the fields and
 * validarData parses them; the range, plus TipoAgendamento for tipos 2 and 3, is then sent through
 * HttpFactory with intentAvancar. The other buttons go back to ConsultasActivity, go to
 * MenuPrincipal, or log out.
 */
package br.com.talrirex.unicredapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.talrirex.httpclient.HttpFactory;
import br.com.talrirex.httpclient.Url;
import br.com.talrirex.util.Alerta;
import br.com.talrirex.util.Data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The deprecation warnings come from showDialog and onCreateDialog, the older dialog API used for
 * the date pickers.
 */
@SuppressWarnings("deprecation")
public class PeriodoActivity extends Activity {
	// ICs
	private Button btnSair, btnMenuPrincipal;
	private TextView txtNomeTela, txtNomeCorrentista, txtDataInicial, txtDataFinal;
	private RadioGroup radioGroup;
	private RadioButton radioMesAtual, radioMesAnterior, radioPeriodo;
	private EditText editTextDataInicial, editTextDataFinal;

	// Intent
	private Intent intentSair, intentVoltar, intentAvancar, intentMenuPrincipal; 
	
	// Controle
	private String url;
	/**
	 * Query kind read from the launching intent's "tipo" extra. It picks url and intentAvancar,
	 * the month-end rule in verificaCheckRadio, the TipoAgendamento parameter, and whether
	 * validarData checks date order.
	 */
	private int tipo;
	
	// Dialogs de data
	static final int DATE_INICIAL_ID = 100;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog to choose which field the
	 * picker fills.
	 */
	static final int DATE_FINAL_ID = 101;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requisitar janela/tela, esconder barra de título
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Chama activity
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_periodo);

		// executar métodos
		carregaIntent();
		findAllViewById();
		setLayoutFont();

		// Exibir nome do correntista
		txtNomeCorrentista.setText(Sessao.getNomeCorrentista(getApplicationContext()));

		// controle
		tipo = getIntent().getIntExtra("tipo", 0);
		// Runs only after tipo is read, because the current-month branch depends on it; it fills
		// the fields from whichever radio the layout starts with checked.
		verificaCheckRadio(null);
		// The chosen case fixes the title, the next screen and the endpoint that avancar uses
		// later.
		switch (tipo) {
		case 1:
			txtNomeTela.setText("Período do Extrato");
			intentAvancar = new Intent(PeriodoActivity.this, ExtratoActivity.class);
			url = Url.extrato;
			break;
		case 2:
			txtNomeTela.setText("Período do Agendamento");
			intentAvancar = new Intent(PeriodoActivity.this, ConsultaAgendamentosActivity.class);
			url = Url.agendamentos;
			break;
		case 3:
			txtNomeTela.setText("Período do Pagamento");
			intentAvancar = new Intent(PeriodoActivity.this, ConsultaPagamentosActivity.class);
			url = Url.pagamentos;
			break;
		}
	}

	/*
	 * Cria os objetos das intents
	 */
	public void carregaIntent() {
		intentSair = new Intent(PeriodoActivity.this, LoginActivity.class);
		// Back from this screen returns to the consultations menu, not to the main menu.
		intentVoltar = new Intent(PeriodoActivity.this, ConsultasActivity.class);
		intentMenuPrincipal = new Intent(PeriodoActivity.this, MenuPrincipal.class);
	}

	/*
	 * Encontrar as ICs e atribuir as referências
	 */
	public void findAllViewById() {
		txtNomeTela = (TextView) findViewById(R.id.txtNomeTela);
		txtNomeCorrentista = (TextView) findViewById(R.id.txtNomeCorrentista);
		btnSair = (Button) findViewById(R.id.btnSair);
		btnMenuPrincipal = (Button) findViewById(R.id.btnMenuPrincipal);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		editTextDataInicial = (EditText) findViewById(R.id.editTextDataInicial);
		editTextDataFinal = (EditText) findViewById(R.id.editTextDataFinal);
		txtDataInicial = (TextView) findViewById(R.id.txtDataInicial);
		txtDataFinal = (TextView) findViewById(R.id.txtDataFinal);
		radioMesAtual = (RadioButton) findViewById(R.id.radioMesAtual);
		radioMesAnterior = (RadioButton) findViewById(R.id.radioMesAnterior);
		radioPeriodo = (RadioButton) findViewById(R.id.radioPeriodo);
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
		editTextDataInicial.setTypeface(tf);
		editTextDataFinal.setTypeface(tf);
		txtDataInicial.setTypeface(tf);
		txtDataFinal.setTypeface(tf);
		radioMesAtual.setTypeface(tf);
		radioMesAnterior.setTypeface(tf);
		radioPeriodo.setTypeface(tf);
	}

	/*
	 * Ao clicar no botão Menu Principal.
	 */
	public void menuPrincipal(View v) {
		startActivity(intentMenuPrincipal);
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
		startActivity(intentVoltar);
		finish();
	}

	/*
	 * Ao clicar no botão Sair.
	 */
	public void sair(View v) {
		// Logout sends no parameters and shows "Saindo..."; intentSair is passed to HttpFactory
		// instead of being started here.
		HttpFactory.connectStartActivity(Url.sair, null, intentSair, this, null, "Saindo...");
	}

	/*
	 * Ao clicar no botão Próximo.
	 */
	public void avancar(View v) {
		// valida dataInicial e dataFinal
		if (editTextDataInicial.getText().toString().length() > 1 && editTextDataFinal.getText().toString().length() > 1) { // valida
																														// data
			if (validarData()) { // Colocar nos parâmetros o TipoAgendamento de
									// acordo com o tipo
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				// Reached only when both fields hold more than one character and validarData
				// passed. Tipo 2 posts TipoAgendamento 0 and tipo 3 posts 1; the extrato (tipo 1)
				// sends only the two dates.
				switch (tipo) {
				case 2:
					postParameters.add(new BasicNameValuePair("TipoAgendamento", "0"));
					break;
				case 3:
					postParameters.add(new BasicNameValuePair("TipoAgendamento", "1"));
					break;
				}
				// Dates are posted as the text in the fields, in the day/month/year form that
				// validarData accepted.
				postParameters.add(new BasicNameValuePair("dataFinal", editTextDataFinal.getText().toString()));
				postParameters.add(new BasicNameValuePair("dataInicio", editTextDataInicial.getText().toString()));
				// Same HttpFactory call as sair, but with the url and intentAvancar fixed in
				// onCreate for the current tipo.
				HttpFactory.connectStartActivity(url, postParameters, intentAvancar, this, null, "Aguarde...");
			} else { // No caso que a data não foi validada
				// A failed validation clears both fields so the range must be entered again;
				// validarData has already shown the alert.
				editTextDataInicial.setText("");
				editTextDataFinal.setText("");
			}
		} else { // No caso que não foi preenchido as caixas de dataInicial e
					// dataFinal
			Alerta.makeAlert(this, "Todos os campos requeridos");
		}
	}

	/*
	 * Método para verificar o alternar dos radioButtons.
	 */
	public void verificaCheckRadio(View v) {
		// Reads the checked radio id; if no branch matches, the fields are left as they are.
		int op = radioGroup.getCheckedRadioButtonId();
		if (op == R.id.radioMesAtual) {
			addButtonListener(false);
			editTextDataInicial.setText(Data.getPrimeiroDiaDoMesAtual());
			// For the extrato the current month ends today, while agendamentos and pagamentos run
			// to the last day of the month.
			if (tipo == 1)
				editTextDataFinal.setText(Data.getDataAtual());
			else
				editTextDataFinal.setText(Data.getUltimoDiaDoMesAtual());
		} else if (op == R.id.radioMesAnterior) {
			// Preset ranges remove the click listeners, so the fields no longer open a picker.
			addButtonListener(false);
			editTextDataInicial.setText(Data.getPrimeiroDiaDoMesAnterior());
			editTextDataFinal.setText(Data.getUltimoDiaDoMesAnterior());
		} else if (op == R.id.radioPeriodo) {
			// A free range clears both fields and turns on the pickers; the fields stay empty
			// until dates are picked or typed.
			addButtonListener(true);
			editTextDataInicial.setText("");
			editTextDataFinal.setText("");
		}
	}

	/**
	 * Adiciona os listeners nos dois editTexts
	 */
	public void addButtonListener(boolean habilitado) {
		// true attaches listeners that open the picker dialog for each field by its id; false
		// removes them by setting a null listener.
		if (habilitado) {
			editTextDataInicial.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(DATE_INICIAL_ID);
				}
			});
			editTextDataFinal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(DATE_FINAL_ID);
				}
			});
		} else {
			editTextDataInicial.setOnClickListener(null);
			editTextDataFinal.setOnClickListener(null);
		}
	}

	/**
	 * Listener para o selecionador de datas
	 */
	private DatePickerDialog.OnDateSetListener datePickerInicial = new DatePickerDialog.OnDateSetListener() {
		// DatePicker months are zero-based, hence the +1. There is no zero padding, so day 5 with
		// month index 2 writes 5/3 and then the year, which the dd/MM/yyyy parser in validarData
		// still accepts.
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			editTextDataInicial.setText(new StringBuilder().append(selectedDay).append("/").append(selectedMonth + 1)
					.append("/").append(selectedYear));
		}
	};

	/**
	 * Listener para o selecionador de datas
	 */
	private DatePickerDialog.OnDateSetListener datePickerFinal = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			// Same format as datePickerInicial, but written into the final date field.
			editTextDataFinal.setText(new StringBuilder().append(selectedDay).append("/").append(selectedMonth + 1)
					.append("/").append(selectedYear));
		}
	};

	/**
	 * Escolhe a data de acordo com o ID
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog builds each id's dialog here only once and then reuses it, so the picker
		// starts at the date of its first opening. An unknown id returns null.
		DatePickerDialog d = null;
		switch (id) { // retorna o datepicker dialog padrão. Por padrão ele já
						// inicia com a data atual
		case DATE_INICIAL_ID:
			d = new DatePickerDialog(this, datePickerInicial, Data.getAnoAtual(), Data.getMesAtual(), Data.getDiaAtual());
			break;
		case DATE_FINAL_ID:
			d = new DatePickerDialog(this, datePickerFinal, Data.getAnoAtual(), Data.getMesAtual(), Data.getDiaAtual());
			break;
		}
		return d;
	}

	/**
	 * Método para validar os campos de DataInicial e DataFinal. No extrato
	 * (tipo 1), se o Inicial for maior retorna falso.
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean validarData() {
		// Empty fields raise the same alert as in avancar, and validation fails.
		if (!editTextDataInicial.getText().toString().equals("") && !editTextDataFinal.getText().toString().equals("")) {
			Date d1 = null;
			Date d2 = null;
			// SimpleDateFormat is lenient by default, so out-of-range values such as day 32 roll
			// into the next month instead of failing.
			SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
			try {
				// Text that does not match the pattern shows "Erro no parser" and returns false,
				// which makes avancar clear both fields.
				d1 = fmt.parse(editTextDataInicial.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
				Alerta.makeAlert(this, "Erro no parser");
				return false;
			}

			try {
				d2 = fmt.parse(editTextDataFinal.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
				Alerta.makeAlert(this, "Erro no parser");
				return false;
			}
			
			// Only tipo 1 rejects a start date after the end date; for tipos 2 and 3 any two
			// parseable dates pass. Equal dates pass too, since after returns false for them.
			if(tipo == 1 && d1.after(d2)){
				Alerta.makeAlert(this, "Data final maior que inicial");
				return false;
			} else
				return true;		
		} else {
			Alerta.makeAlert(this, "Todos os campos requeridos");
			return false;
		}
	}
}
