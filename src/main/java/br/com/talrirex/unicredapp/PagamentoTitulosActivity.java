/*
 * Runs a bank-slip payment screen: the user types or scans a payment line, the code validates it,
 * fills the due date and amount, and computes the amount to pay after a discount. The line is
 * validated when it is scanned or when the field loses focus. A successful check sets the static
 * flag linhaDigitavelOK, and only then do the focus and date handlers recompute the amount to pay.
 * Amounts are kept as Brazilian currency text by masking watchers and read back as digits-only
 * cents. gerarPosicaoCartao runs the final checks and passes the field values as extras to
 * GeraNumeroCartaoActivity.
 */
package br.com.talrirex.unicredapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import br.com.talrirex.util.Mask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Class PagamentoTitulosActivity.
 */
public class PagamentoTitulosActivity extends Activity {

	/** The intents. */
	private Intent intentMenuPrincipal, intentVoltar, intentSair,
			intentGerarNumeroCartao;

	/**
	 * Set true only by validarLinhaDigitavel once the line passes the check, and false by limparTudo
	 * and on opening. Being static, it is shared by every instance of this activity. The discount,
	 * focus and date handlers recalculate only while it is true.
	 */
	private static boolean linhaDigitavelOK;

	/** The barcode request code if it come back from QR Code Scanner. */
	private static final int ZBAR_SCANNER_REQUEST = 0;
	/**
	 * Raw scanner result, set only in onActivityResult and converted there into a payment line
	 * before validation.
	 */
	private String barCode;

	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the payment-date picker.
	 */
	static final int DATA_DO_PAGAMENTO_ID = 102;
	/** The buttons. */
	// Buttons:
	private Button btnSair, btnMenuPrincipal, btnCodigoBarras;

	/** The texts views. */
	// TextViews:
	private TextView txtNomeCorrentista, txtNomeTela, txtValor, txtDesconto,
			txtValorPagar, txtVencimento, txtCodigoDigitavel, txtCedente,
			txtDescricao, txtDataPagamento;

	/** The edit texts. */
	// EditText's:
	private EditText editTextValor, editTextCodigoDigitavel,
			editTextDataVencimento, editTextDesconto, editTextValorPagar,
			editTextCedente, editTextDescricao, editTextDataPagamento;

	/**
	 * Writes the chosen date as day/month/year without zero padding; for example, day 5 and month
	 * index 2 give "5/3/" followed by the year.
	 */
	private DatePickerDialog.OnDateSetListener datePickerPagamento = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			editTextDataPagamento.setText(new StringBuilder() // Month is 0 based
					.append(selectedDay).append("/").append(selectedMonth + 1)
					.append("/").append(selectedYear));
			// When the validated line carries no due date (getVencimento returns "0"), the
			// due-date field follows the payment date the user picks.
			if (linhaDigitavelOK) {
				if (BarCodeExtrator
						.getVencimento(
								editTextCodigoDigitavel.getText().toString())
						.equals("0"))
					editTextDataVencimento.setText(editTextDataPagamento
							.getText().toString());
			}
		}

	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// remove o titulo
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before setContentView adds content, so the no-title call
		// comes before the layout is set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pagamento_titulos);
		// Order matters: the views must be bound before fonts and listeners are applied. The
		// static flag is reset because it otherwise keeps its value from an earlier instance of
		// this activity.
		carregaIntent();
		findAllViewById();
		setLayoutFont();
		linhaDigitavelOK = false;
		configureEditTexts();
		txtNomeCorrentista.setText(Sessao.getNomeCorrentista(getApplicationContext()));
		
	}

	private void configureEditTexts() {

		// Start Data do Pagamento DatePicker:
		editTextDataPagamento.setText(Data.getDataAtual());
		// showDialog calls onCreateDialog with this id to get the date picker.
		editTextDataPagamento.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DATA_DO_PAGAMENTO_ID);
			}
		});
		// end of Data do Pagamento DatePicker

		editTextDesconto.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Recomputes only after a valid line; descontoValido may itself reset the discount
				// and the amount to pay.
				if (linhaDigitavelOK) {
					if (descontoValido())
						atualizarValorPagar();
				}
				if (hasFocus) {
					// The caret move is posted so it runs after the framework has finished its own
					// focus handling, leaving the caret at the end of the amount.
					editTextDesconto.post(new Runnable() {
						@Override
						public void run() {
							Selection.setSelection(editTextDesconto.getText(),
									editTextDesconto.getText().toString()
											.length());
						}
					});
				}
			}
		});

		editTextDesconto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editTextDesconto.post(new Runnable() {
					@Override
					public void run() {
						Selection.setSelection(editTextDesconto.getText(),
								editTextDesconto.getText().toString().length());
					}
				});
			}
		});

		// Currency mask: every edit is rebuilt from its digits as cents with "." thousands
		// separators and "," before the last two digits.
		editTextDesconto.addTextChangedListener(new TextWatcher() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence
			 * , int, int, int)
			 */
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.text.TextWatcher#onTextChanged(java.lang.CharSequence,
			 * int, int, int)
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Text that already matches the currency pattern is left alone, which stops the
				// second pass caused by setTextKeepState below. A single character is always
				// reformatted, so typing "5" gives "0,05".
				if (s.toString().length() != 1
						&& s.toString().matches("^(\\d{1,3}(\\.\\d{3})*)(\\,\\d{2})?$"))
					return;

				String userInput = "" + s.toString().replaceAll("[^\\d]", "");

				StringBuilder cashAmountBuilder = new StringBuilder(userInput);

				// Drops leading zeros but keeps at least three digits, so "00123" becomes "123".
				while (cashAmountBuilder.length() > 3
						&& cashAmountBuilder.charAt(0) == '0') {
					cashAmountBuilder.deleteCharAt(0);
				}
				// Pads to three digits so there are always two decimals and one integer digit, so
				// "5" becomes "005".
				while (cashAmountBuilder.length() < 3) {
					cashAmountBuilder.insert(0, '0');
				}
				// First separator: "123456" becomes "1.23456", and the comma step then gives
				// "1.234,56".
				if (cashAmountBuilder.length() > 5) {
					cashAmountBuilder.insert(cashAmountBuilder.length() - 5,
							'.');
				}
				// Second separator: "123456789" becomes "1.234.56789" and then "1.234.567,89".
				// Only these two separators are ever inserted.
				if (cashAmountBuilder.length() > 9) {
					cashAmountBuilder.insert(cashAmountBuilder.length() - 9,
							'.');
				}

				cashAmountBuilder.insert(cashAmountBuilder.length() - 2, ',');
				editTextDesconto.setTextKeepState(cashAmountBuilder.toString());

				// Keeps the caret at the end so that digits typed next are appended.
				Selection.setSelection(editTextDesconto.getText(),
						cashAmountBuilder.toString().length());
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.text.TextWatcher#afterTextChanged(android.text.Editable
			 * )
			 */
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Same recompute-and-caret handling as the discount field.
		editTextValor.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (linhaDigitavelOK) {
					if (descontoValido())
						atualizarValorPagar();
				}
				if (hasFocus) {
					editTextValor.post(new Runnable() {
						@Override
						public void run() {
							Selection.setSelection(editTextValor.getText(),
									editTextValor.getText().toString().length());
						}
					});
				}
			}
		});

		editTextValor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editTextValor.post(new Runnable() {
					@Override
					public void run() {
						Selection.setSelection(editTextValor.getText(),
								editTextValor.getText().toString().length());
					}
				});
			}
		});

		// Same currency mask as the discount watcher, applied to the face value.
		editTextValor.addTextChangedListener(new TextWatcher() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence
			 * , int, int, int)
			 */
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.text.TextWatcher#onTextChanged(java.lang.CharSequence,
			 * int, int, int)
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.toString().length() != 1
						&& s.toString().matches("^(\\d{1,3}(\\.\\d{3})*)(\\,\\d{2})?$"))
					return;

				String userInput = "" + s.toString().replaceAll("[^\\d]", "");

				StringBuilder cashAmountBuilder = new StringBuilder(userInput);

				while (cashAmountBuilder.length() > 3
						&& cashAmountBuilder.charAt(0) == '0') {
					cashAmountBuilder.deleteCharAt(0);
				}
				while (cashAmountBuilder.length() < 3) {
					cashAmountBuilder.insert(0, '0');
				}
				if (cashAmountBuilder.length() > 5) {
					cashAmountBuilder.insert(cashAmountBuilder.length() - 5,
							'.');
				}
				if (cashAmountBuilder.length() > 9) {
					cashAmountBuilder.insert(cashAmountBuilder.length() - 9,
							'.');
				}

				cashAmountBuilder.insert(cashAmountBuilder.length() - 2, ',');
				editTextValor.setTextKeepState(cashAmountBuilder.toString());

				Selection.setSelection(editTextValor.getText(),
						cashAmountBuilder.toString().length());
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.text.TextWatcher#afterTextChanged(android.text.Editable
			 * )
			 */
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Same mask again; the text written by atualizarValorPagar already matches the pattern, so
		// it passes through unchanged.
		editTextValorPagar.addTextChangedListener(new TextWatcher() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence
			 * , int, int, int)
			 */
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.text.TextWatcher#onTextChanged(java.lang.CharSequence,
			 * int, int, int)
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.toString().length() != 1
						&& s.toString().matches("^(\\d{1,3}(\\.\\d{3})*)(\\,\\d{2})?$"))
					return;

				String userInput = "" + s.toString().replaceAll("[^\\d]", "");

				StringBuilder cashAmountBuilder = new StringBuilder(userInput);

				while (cashAmountBuilder.length() > 3
						&& cashAmountBuilder.charAt(0) == '0') {
					cashAmountBuilder.deleteCharAt(0);
				}
				while (cashAmountBuilder.length() < 3) {
					cashAmountBuilder.insert(0, '0');
				}
				if (cashAmountBuilder.length() > 5) {
					cashAmountBuilder.insert(cashAmountBuilder.length() - 5,
							'.');
				}
				if (cashAmountBuilder.length() > 9) {
					cashAmountBuilder.insert(cashAmountBuilder.length() - 9,
							'.');
				}

				cashAmountBuilder.insert(cashAmountBuilder.length() - 2, ',');
				editTextValorPagar.setTextKeepState(cashAmountBuilder
						.toString());

				Selection.setSelection(editTextValorPagar.getText(),
						cashAmountBuilder.toString().length());
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.text.TextWatcher#afterTextChanged(android.text.Editable
			 * )
			 */
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The mask pattern is 54 characters long, which is the length validarLinhaDigitavel pads
		// short lines to.
		editTextCodigoDigitavel.addTextChangedListener(Mask
				.insert("#####.##### #####.###### #####.###### # ##############",
						editTextCodigoDigitavel));

		editTextCodigoDigitavel
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Leaving the field is what triggers validation of a typed line.
						if (!hasFocus) {
							validarLinhaDigitavel();
						}
					}
				});

	}

	/**
	 * Compares both fields as digits-only cents, so "1.234,56" is read as 123456. On failure it
	 * shows an alert, sets the amount to pay back to the face value and resets the discount to
	 * "0,00".
	 */
	public Boolean descontoValido() {
		Long valor = Long.valueOf(editTextValor.getText().toString()
				.replaceAll("[^\\d]", ""));
		Long desconto = Long.valueOf(editTextDesconto.getText().toString()
				.replaceAll("[^\\d]", ""));
		Boolean resultado;

		if (desconto > valor || desconto < 0 || valor < 0) {
			Alerta.makeAlert(this, "Desconto inválido");
			editTextValorPagar.setText(editTextValor.getText().toString());
			editTextDesconto.setText("0,00");
			resultado = false;
		} else {
			resultado = true;
		}
		return resultado;
	}

	/**
	 * Requires a validated line and a payment date, then checks in order: no zero amounts, a valid
	 * discount, and the dates. Only if all pass are the fields sent on, and this activity
	 * finishes.
	 */
	public void gerarPosicaoCartao(View v) {
		if (linhaDigitavelOK && editTextDataPagamento.getText().length() != 0) {
			if (editTextValor.getText().toString().equals("0,00")
					|| editTextValorPagar.getText().toString().equals("0,00")) {
				Alerta.makeAlert(this,
						"Não é possivel agendar valores iguais a R$ 0,00");
			} else if (!descontoValido()) {
				Alerta.makeAlert(this, "Desconto Inválido");
			} else if (validarData(BarCodeExtrator.getVencimento(
					editTextCodigoDigitavel.getText().toString()).equals("0"))) {

				intentGerarNumeroCartao.putExtra("linhaDigitavel",
						editTextCodigoDigitavel.getText().toString());
				intentGerarNumeroCartao.putExtra("desconto", editTextDesconto
						.getText().toString());
				intentGerarNumeroCartao.putExtra("cedente",
						editTextCedente.getText().toString());
				intentGerarNumeroCartao.putExtra("descricao",
						editTextDescricao.getText().toString());
				intentGerarNumeroCartao.putExtra("dataPagamento",
						editTextDataPagamento.getText().toString());
				intentGerarNumeroCartao.putExtra("valor", editTextValor
						.getText().toString());
				intentGerarNumeroCartao.putExtra("tipoOperacao","2");
				startActivity(intentGerarNumeroCartao);
				finish();
			}
		} else {
			Alerta.makeAlert(this, "Preencha todos os campos");
		}

	}

	/**
	 * Validar data.
	 * 
	 * @return true, se a data da transferência está correta
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean validarData(Boolean contraApresentação) {

		// When contraApresentação is true, the due-date field is never parsed and only the payment
		// date is checked against today.
		boolean valido = false;
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		Date dateTransferencia = null;
		Date dateVencimento = null;
		try {
			dateTransferencia = format.parse(editTextDataPagamento.getText()
					.toString());
			if (!contraApresentação)
				dateVencimento = format.parse(editTextDataVencimento.getText()
						.toString());
		} catch (ParseException e) {
			e.printStackTrace();
			Alerta.makeAlert(this, "Erro no parser");
			return valido;
		}

		// Only hours, minutes and seconds are cleared, so the parsed dates carry zero
		// milliseconds.
		dateTransferencia.setHours(0);
		dateTransferencia.setMinutes(0);
		dateTransferencia.setSeconds(0);
		if (!contraApresentação) {
			dateVencimento.setHours(0);
			dateVencimento.setMinutes(0);
			dateVencimento.setSeconds(0);
		}

		// The current date keeps its milliseconds, anywhere from 0 to 999 past midnight.
		Date currentDate = new Date(System.currentTimeMillis());
		currentDate.setHours(0);
		currentDate.setMinutes(0);
		currentDate.setSeconds(0);

		// The 2000 ms slack makes today's date pass: midnight with zero milliseconds is not less
		// than midnight plus up to 999 ms minus 2000. Any earlier day fails.
		if (dateTransferencia.getTime() < (currentDate.getTime() - 2000)) {
			Alerta.makeAlert(this, "Data do Pagamento menor que o dia atual");
			// Clearing the date makes gerarPosicaoCartao ask for all fields until a new date is
			// picked.
			editTextDataPagamento.setText("");
		} else if (!contraApresentação
				&& dateTransferencia.after(dateVencimento)) {
			Alerta.makeAlert(this, "Data do Pagamento maior que Vencimento");
			editTextDataPagamento.setText("");
		} else {
			valido = true;
		}

		return valido;
	}

	public void lerCodigoBarras(View v) {
		if (isCameraAvailable()) {
			// The old line is cleared before scanning so that the result replaces it.
			editTextCodigoDigitavel.setText("");
			Intent intent = new Intent(this, ZBarScannerActivity.class);
			startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
		} else {
			Alerta.makeAlert(this, "Camera Indisponível");
		}
	}

	/**
	 * Verify whether camera is available.
	 * 
	 * @return true if available
	 */
	public boolean isCameraAvailable() {
		// Only checks that the device declares the camera feature.
		return getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ZBAR_SCANNER_REQUEST:
			if (resultCode == RESULT_OK) {
				// The scanned barcode is converted into a payment line; the conversion may return
				// an error message, which validarLinhaDigitavel recognises by exact text.
				barCode = data.getStringExtra(ZBarConstants.SCAN_RESULT);
				editTextCodigoDigitavel.setText("");
				editTextCodigoDigitavel
						.setText(BarCodeExtrator
								.calcularLinhaDigitavelTitulos(barCode));
				// Validated here because returning from the scanner does not move focus away from
				// the field.
				validarLinhaDigitavel();
			} else if (resultCode == RESULT_CANCELED && data != null) {
				String error = data.getStringExtra(ZBarConstants.ERROR_INFO);
				if (!TextUtils.isEmpty(error)) {
					Alerta.makeAlert(this, error);
				}
			}
			break;
		}
	}

	/**
	 * A 40- or 43-character line is padded with zeros up to the 54-character masked length, so a
	 * 43-character line gains 11 zeros.
	 */
	public void validarLinhaDigitavel() {
		String linha = editTextCodigoDigitavel.getText().toString();
		if ((linha.length() == 40) || (linha.length() == 43)) {
			while (linha.length() < 54) {
				linha = linha + "0";
			}
		}
		// These two strings are error messages from calcularLinhaDigitavelTitulos, not payment
		// lines, so they clear the form.
		if (linha.equals("Digito verificador incorreto")) {
			limparTudo();
			Alerta.makeAlert(this, linha);
		} else if (linha.equals("Codigo de barras inválido")) {
			limparTudo();
			Alerta.makeAlert(this, "Codigo de barras inválido");
		} else if (BarCodeExtrator.checarLinhaDigitavelTitulos(linha)) {
			// On success the line is locked and greyed, the dates and amount are filled, and the
			// amount to pay is recomputed.
			linhaDigitavelOK = true;
			editTextCodigoDigitavel.setText(linha);
			editTextCodigoDigitavel.setFocusable(false);
			editTextCodigoDigitavel.setTextColor(getResources().getColor(
					R.color.cinza));
			// With no due date, the due field stays empty and payment defaults to today; otherwise
			// payment defaults to the due date.
			if (BarCodeExtrator.getVencimento(linha).equals("0")) {
				editTextDataVencimento.setText("");
				editTextDataPagamento.setText(Data.getDataAtual());
			} else {
				editTextDataVencimento.setText(BarCodeExtrator
						.getVencimento(linha));
				editTextDataPagamento.setText(editTextDataVencimento.getText()
						.toString());
			}
			editTextValor.setText(BarCodeExtrator.getValor(linha));
			// A line whose amount is "0,00" leaves the amount editable (gold); otherwise the
			// amount is locked and grey.
			if (BarCodeExtrator.getValor(linha).equals("0,00")) {
				editTextValor.setFocusableInTouchMode(true);
				editTextValor.setTextColor(getResources().getColor(
						R.color.dourado));
			} else {
				editTextValor.setFocusableInTouchMode(false);
				editTextValor.setTextColor(getResources().getColor(
						R.color.cinza));
			}

			if (descontoValido())
				atualizarValorPagar();
		} else {
			limparTudo();
			Alerta.makeAlert(this, "Codigo de barras inválido");
		}
	}

	/**
	 * Neither the discount nor the payment date is cleared. Making the line focusable in touch
	 * mode also makes it focusable again after setFocusable(false).
	 */
	public void limparTudo() {
		editTextCodigoDigitavel.setText("");
		editTextDataVencimento.setText("");
		// The currency watchers turn the empty text into "0,00": "" is padded to "000" and then
		// gets its comma.
		editTextValor.setText("");
		editTextValorPagar.setText("");
		editTextCodigoDigitavel.setFocusableInTouchMode(true);
		editTextCodigoDigitavel.setTextColor(getResources().getColor(
				R.color.dourado));
		linhaDigitavelOK = false;
	}

	/**
	 * Atualizar valor pagar.
	 */
	public void atualizarValorPagar() {

		// Subtracts in cents; callers run descontoValido first so the result is not negative. For
		// example, 123456 minus 3456 gives 120000, written as "1.200,00".
		Long valor = Long.valueOf(editTextValor.getText().toString()
				.replaceAll("[^\\d]", ""));
		Long desconto = Long.valueOf(editTextDesconto.getText().toString()
				.replaceAll("[^\\d]", ""));

		StringBuilder cashAmountBuilder = new StringBuilder(String.valueOf(valor
				- desconto));

		while (cashAmountBuilder.length() < 3) {
			cashAmountBuilder.insert(0, '0');
		}
		if (cashAmountBuilder.length() > 5) {
			cashAmountBuilder.insert(cashAmountBuilder.length() - 5, '.');
		}
		if (cashAmountBuilder.length() > 9) {
			cashAmountBuilder.insert(cashAmountBuilder.length() - 9, '.');
		}

		cashAmountBuilder.insert(cashAmountBuilder.length() - 2, ',');
		// The result already matches the currency pattern, so the field's watcher leaves it
		// unchanged.
		editTextValorPagar.setText(cashAmountBuilder.toString());
	}

	/**
	 * Find all view by id.
	 */
	public void findAllViewById() {
		// TextViews
		txtNomeTela = (TextView) findViewById(R.id.txtNomeTela);
		// Every field used by the other setup methods is bound here, so this must run before them.
		txtNomeCorrentista = (TextView) findViewById(R.id.txtNomeCorrentista);

		// Buttons
		btnSair = (Button) findViewById(R.id.btnSair);
		btnMenuPrincipal = (Button) findViewById(R.id.btnMenuPrincipal);
		btnCodigoBarras = (Button) findViewById(R.id.btnCodigoBarras);

		// EditText's
		editTextCodigoDigitavel = (EditText) findViewById(R.id.editTextCodigoDigitavel);
		editTextDataVencimento = (EditText) findViewById(R.id.editTextDataVencimento);
		editTextValor = (EditText) findViewById(R.id.editTextValor);
		editTextDesconto = (EditText) findViewById(R.id.editTextDesconto);
		editTextValorPagar = (EditText) findViewById(R.id.editTextValorPagar);
		editTextCedente = (EditText) findViewById(R.id.editTextCedente);
		editTextDescricao = (EditText) findViewById(R.id.editTextDescricao);
		editTextDataPagamento = (EditText) findViewById(R.id.editTextDataPagamento);

		// TextView
		txtCodigoDigitavel = (TextView) findViewById(R.id.txtCodigoDigitavel);
		txtVencimento = (TextView) findViewById(R.id.txtVencimento);
		txtValor = (TextView) findViewById(R.id.txtValor);
		txtDesconto = (TextView) findViewById(R.id.txtDesconto);
		txtValorPagar = (TextView) findViewById(R.id.txtValorPagar);
		txtCedente = (TextView) findViewById(R.id.txtCedente);
		txtDescricao = (TextView) findViewById(R.id.txtDescricao);
		txtDataPagamento = (TextView) findViewById(R.id.txtDataPagamento);
	}

	/**
	 * Creates the intents used to navigate from this activity.
	 */
	public void carregaIntent() {
		// The intents are built once in onCreate and reused by the navigation handlers.
		intentSair = new Intent(this, LoginActivity.class);
		intentVoltar = new Intent(this, PagamentosActivity.class);
		intentMenuPrincipal = new Intent(this, MenuPrincipal.class);
		intentGerarNumeroCartao = new Intent(this,
				GeraNumeroCartaoActivity.class);
	}

	/**
	 * Set custom fonts for all EditText's, TextViews and Button's of this
	 * activity.
	 */
	public void setLayoutFont() {

		// Loads the font from the app's assets and applies it to every bound view.
		Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(),
				"fonts/GothicB.ttf");

		// TextView's
		txtNomeCorrentista.setTypeface(tf);
		txtNomeTela.setTypeface(tf);

		// Buttons
		btnSair.setTypeface(tf);
		btnMenuPrincipal.setTypeface(tf);
		btnCodigoBarras.setTypeface(tf);

		// EditText's
		editTextCodigoDigitavel.setTypeface(tf);
		editTextDataVencimento.setTypeface(tf);
		editTextValor.setTypeface(tf);
		editTextDesconto.setTypeface(tf);
		editTextValorPagar.setTypeface(tf);
		editTextCedente.setTypeface(tf);
		editTextDescricao.setTypeface(tf);
		editTextDataPagamento.setTypeface(tf);

		// TextViews
		txtCodigoDigitavel.setTypeface(tf);
		txtVencimento.setTypeface(tf);
		txtValor.setTypeface(tf);
		txtDesconto.setTypeface(tf);
		txtValorPagar.setTypeface(tf);
		txtCedente.setTypeface(tf);
		txtDescricao.setTypeface(tf);
		txtDataPagamento.setTypeface(tf);

	}

	/**
	 * Start a new activity by clicking at MainMenu.
	 * 
	 * @param v
	 *            Button view
	 */
	public void menuPrincipal(View v) {
		// Finishing keeps this screen out of the back stack.
		startActivity(intentMenuPrincipal);
		finish();
	}

	/**
	 * Start a new activity by clicking at Back.
	 * 
	 * @param v
	 *            Button view
	 */
	public void voltar(View v) {
		startActivity(intentVoltar);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back navigation explicitly opens PagamentosActivity rather than returning to whatever
		// screen came before.
		startActivity(intentVoltar);
		finish();
	}

	/**
	 * Makes exit from the system. Start a next activity.
	 * 
	 * @param v
	 *            Button view
	 */
	public void sair(View v) {
		// Passes Url.sair, the login intent and the "Saindo..." message to
		// HttpFactory.connectStartActivity.
		HttpFactory.connectStartActivity(Url.sair, null, intentSair, this,
				null, "Saindo...");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The picker starts on the current date, not on the field's value; any other id returns
		// null.
		Dialog dialog = null;
		switch (id) {
		case DATA_DO_PAGAMENTO_ID:
			dialog = new DatePickerDialog(this, datePickerPagamento,
					Data.getAnoAtual(), Data.getMesAtual(), Data.getDiaAtual());
			break;
		}
		return dialog;
	}

}
