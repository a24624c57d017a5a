/*
 * Screen for scheduling a transfer to a saved payee. It reads a JSON array of payees from the
 * "response" intent extra and fills a spinner with their names behind a placeholder entry. Picking
 * a payee copies its Id, Agencia and Conta into fields. The value field is reformatted as currency
 * on every edit, and the date field opens a date picker. gerarPosicaoCartao checks the inputs and
 * the date, then hands payee id, date, value and an operation type to the card-number screen; the
 * navigation methods start another activity and finish this one.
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

public class TransferenciaContaCorrenteUnicredActivity extends Activity {

    private TextView txtNomeCorrentista;
    private TextView txtNomeTela;
    private TextView txtTransferenciaAgencia;
    private TextView txtTransferenciaConta;
    private TextView txtTransferenciaData;
    private TextView txtTransferenciaValor;
    private TextView txtFavorecido;
    private Button btnMenuPrincipal;
    private Button btnSair;
    /**
     * Built once in carregaIntent, which onCreate calls first, so the navigation handlers can use
     * them.
     */
    private Intent intentVoltar, intentMenuPrincipal, intentSair, intentGeraNumeroCartao;
    /**
     * Stays null until onItemSelected resolves a real payee, and is put into the extra exactly as
     * it stands.
     */
    private String favorecidoID;
    private EditText editTextAgencia, editTextConta, editTextData, editTextValor;
    private Spinner spnTranferenciaFavorecidosUnicred;
    /**
     * Index 0 is the placeholder, so the spinner position of a payee is its jsonArray index plus
     * one.
     */
    private List<String> listaFavorecidos = new ArrayList<String>();
    private JSONArray jsonArray = null;

    //Identifica qual DatePicker está na tela. Caso houver mais de um.
    static final int DATE_TRANSFERENCIA = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transferencia_conta_corrente_unicred);

        // carregaIntent and findAllViewById must run before the next two calls, which use the
        // views and the date listener.
        carregaIntent();
        findAllViewById();
        setLayoutFont();
        addButtonListener();

        txtNomeCorrentista.setText(Sessao.getNomeCorrentista(getApplicationContext()));
        // Month is zero-based here, hence the +1, and nothing is zero-padded, so day 5 of the
        // fourth month gives "5/4/" and the year; validarData's parser still accepts single
        // digits.
        editTextData.setText("" + Data.getDiaAtual() + "/" + (Data.getMesAtual() + 1) + "/" + Data.getAnoAtual());

        editTextValor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Posting defers the cursor move until the framework has finished placing its
                    // own cursor for the focus or touch.
                    editTextValor.post(new Runnable() {
                        @Override
                        public void run() {
                            Selection.setSelection(editTextValor.getText(), editTextValor.getText().toString().length());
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
                        Selection.setSelection(editTextValor.getText(), editTextValor.getText().toString().length());
                    }
                });
            }
        });

        editTextValor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reformata o valor como moeda (0.000.000,00) quando ainda não está no formato
                if (s.toString().length() == 1 || !s.toString().matches("^(\\d{1,3}(\\.\\d{3})*)(\\,\\d{2})?$")) {

                    // Keeps digits only, so dots, commas and any other typed characters are
                    // discarded before rebuilding.
                    String userInput = "" + s.toString().replaceAll("[^\\d]", "");
                    StringBuilder cashAmountBuilder = new StringBuilder(userInput);

                    // Typing "2" after "0,01" yields digits "0012"; this strips to "012", keeping
                    // at least three digits so sub-unit amounts keep a leading zero.
                    while (cashAmountBuilder.length() > 3 && cashAmountBuilder.charAt(0) == '0') {
                        cashAmountBuilder.deleteCharAt(0);
                    }
                    // Pads short input: "1" becomes "001", which later formats as "0,01".
                    while (cashAmountBuilder.length() < 3) {
                        cashAmountBuilder.insert(0, '0');
                    }
                    // Example with nine digits "123456789": a dot at length-5 gives "1234.56789",
                    // then one at length-9 gives "1.234.56789", and the comma makes
                    // "1.234.567,89".
                    if (cashAmountBuilder.length() > 5) {
                        cashAmountBuilder.insert(cashAmountBuilder.length() - 5, '.');
                    }
                    if (cashAmountBuilder.length() > 9) {
                        cashAmountBuilder.insert(cashAmountBuilder.length() - 9, '.');
                    }
                    // The last two digits are always the cents.
                    cashAmountBuilder.insert(cashAmountBuilder.length() - 2, ',');
                    editTextValor.setTextKeepState(cashAmountBuilder.toString());
                    // Puts the cursor at the end so the next digit is appended to the rightmost
                    // position.
                    Selection.setSelection(editTextValor.getText(), cashAmountBuilder.toString().length());
                }
            }
        });

        favorecidoID = null;
        try {
            // If parsing fails the exception is only printed, and the list keeps whatever was
            // added before it.
            jsonArray = new JSONArray(getIntent().getStringExtra("response"));
            listaFavorecidos.add("Selecione um favorecido...");
            for (int i = 0; i < jsonArray.length(); i++) {
                listaFavorecidos.add(jsonArray.getJSONObject(i).getString("Nome").toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, listaFavorecidos);

        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        spnTranferenciaFavorecidosUnicred.setAdapter(arrayAdapter);
        spnTranferenciaFavorecidosUnicred.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int posicao,
                                       long id) {

                try {

                    // posicao - 1 maps the spinner position to the JSON index. For the placeholder
                    // this is -1, getJSONObject throws, and the catch leaves favorecidoID and the
                    // fields unchanged; the spinner also fires this for position 0 when first laid
                    // out.
                    favorecidoID = jsonArray.getJSONObject(posicao - 1).getString("Id");
                    editTextAgencia.setText(jsonArray.getJSONObject(posicao - 1).getString("Agencia").toString());
                    editTextConta.setText(jsonArray.getJSONObject(posicao - 1).getString("Conta").toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    public boolean validarData() {

        // Day and month may be one or two digits, matching the text written by onCreate and
        // onDateSet.
        SimpleDateFormat theDate = new SimpleDateFormat("dd/MM/yyyy");
        Date dateTransferencia;
        try {
            dateTransferencia = theDate.parse(editTextData.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
            Alerta.makeAlert(this, "Erro no parser");
            return false;
        }

        // The deprecated setters zero hours, minutes and seconds but not milliseconds, so this
        // lands up to one second after midnight.
        Date currentDate = new Date(System.currentTimeMillis());
        currentDate.setHours(0);
        currentDate.setMinutes(0);
        currentDate.setSeconds(0);

        //Rejeita datas anteriores ao dia atual
        if (dateTransferencia.getTime() < (currentDate.getTime() - 2000)) {
            Alerta.makeAlert(this, "Data menor que o dia atual");
            // Cleared so the user must pick a new date, which the emptiness check in
            // gerarPosicaoCartao then requires.
            editTextData.setText("");
            return false;
        } else {
            return true;
        }

    }

    public void gerarPosicaoCartao(View view) {

        // Only the agency and date texts are required to be non-empty here.
        if (editTextAgencia.getText().length() > 0 && editTextData.getText().length() > 0) {

            // "0,00" is what the watcher produces for a zero amount, so a plain string comparison
            // detects it.
            if (!editTextValor.getText().toString().equals("0,00")) {

                if (validarData()) {
                    intentGeraNumeroCartao.putExtra("favorecidoId", favorecidoID);
                    intentGeraNumeroCartao.putExtra("dataPagamento", editTextData.getText().toString());
                    intentGeraNumeroCartao.putExtra("valorPagamento", editTextValor.getText().toString());
                    // Fixed operation type sent to the next screen along with the payment data.
                    intentGeraNumeroCartao.putExtra("tipoOperacao", "1");

                    startActivity(intentGeraNumeroCartao);
                    // Finishing removes this screen, so going back from the next one does not
                    // return here.
                    finish();
                }

            } else {
                Alerta.makeAlert(this, "Não é possivel agendar valores iguais a R$ 0,00");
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
        txtFavorecido = (TextView) findViewById(R.id.txtConfirmarOperacao);
        editTextAgencia = (EditText) findViewById(R.id.editTextContraSenha);
        editTextConta = (EditText) findViewById(R.id.editTextConta);
        editTextData = (EditText) findViewById(R.id.editTextData);
        editTextValor = (EditText) findViewById(R.id.editTextValor);
        txtTransferenciaAgencia = (TextView) findViewById(R.id.txtTransferenciaAgencia);
        txtTransferenciaConta = (TextView) findViewById(R.id.txtTransferenciaConta);
        txtTransferenciaData = (TextView) findViewById(R.id.txtTransferenciaData);
        txtTransferenciaValor = (TextView) findViewById(R.id.txtTransferenciaValor);
    }

    public void carregaIntent() {

        intentSair = new Intent(this, LoginActivity.class);
        intentVoltar = new Intent(this, TransferenciasActivity.class);
        intentMenuPrincipal = new Intent(this, MenuPrincipal.class);
        intentGeraNumeroCartao = new Intent(this, GeraNumeroCartaoActivity.class);
    }

    public void setLayoutFont() {
        // One Typeface loaded from assets is shared by all the views below.
        Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/GothicB.ttf");

        txtNomeCorrentista.setTypeface(tf);
        txtNomeTela.setTypeface(tf);
        btnSair.setTypeface(tf);
        btnMenuPrincipal.setTypeface(tf);
        txtFavorecido.setTypeface(tf);
        editTextAgencia.setTypeface(tf);
        editTextConta.setTypeface(tf);
        editTextData.setTypeface(tf);
        editTextValor.setTypeface(tf);

        txtTransferenciaAgencia.setTypeface(tf);
        txtTransferenciaConta.setTypeface(tf);
        txtTransferenciaData.setTypeface(tf);
        txtTransferenciaValor.setTypeface(tf);
    }

    public void menuPrincipal(View view) {
        startActivity(intentMenuPrincipal);
        finish();
    }

    public void voltar(View view) {
        startActivity(intentVoltar);
        finish();
    }

    /**
     * Back always goes explicitly to the transfers list and finishes this screen, instead of the
     * default back-stack pop.
     */
    @Override
    public void onBackPressed() {
        startActivity(intentVoltar);
        finish();
    }

    public void sair(View view) {

        // Passes the logout URL, the login intent and the progress text "Saindo..." to
        // HttpFactory, which starts the login screen.
        HttpFactory.connectStartActivity(Url.sair, null, intentSair, this, null, "Saindo...");
    }

    public void addButtonListener() {

        editTextData.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Managed dialogs are created through onCreateDialog on first use and reused
                // afterwards for the same id.
                showDialog(DATE_TRANSFERENCIA);
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {



        // The id is ignored, so any requested dialog is this picker; the month is passed unchanged
        // because DatePickerDialog expects zero-based months.
        return new DatePickerDialog(this, datePickerTransferencia, Data.getAnoAtual(), Data.getMesAtual(), Data.getDiaAtual());
    }

    private DatePickerDialog.OnDateSetListener datePickerTransferencia = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

            // Adds 1 to the zero-based month and writes the same unpadded d/M/yyyy form that
            // validarData parses.
            editTextData.setText(new StringBuilder().append(selectedDay).append("/").append(selectedMonth + 1).append("/").append(selectedYear));
        }
    };

}
