/*
 * Confirms a transfer, bill payment or utility payment by asking for the code at a card position
 * given by GerarPosicaoCartao.gerarNumero, then posts the operation together with that code. The
 * tipoOperacao extra ("1", "2" or "3") is read by getOperacao to pick the back screen and the
 * request path. executar reads the operation's fields from that same starting intent. The position
 * made in onCreate appears in the prompt and is sent as "Numero" next to the typed code.
 */
package br.com.talrirex.unicredapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.talrirex.httpclient.HttpFactory;
import br.com.talrirex.httpclient.Url;
import br.com.talrirex.util.Alerta;
import br.com.talrirex.util.GerarPosicaoCartao;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GeraNumeroCartaoActivity extends Activity {

	private TextView txtNomeTela;
	private TextView txtNomeCorrentista;
	private Button btnSair;
	private Button btnMenuPrincipal;
	private TextView txtConfirmacaoOperacao;
	private EditText editTextContraSenha;
	private TextView txtInfromarPosicao;

	// Variaveis auxiliares
	private String numeroCartao;
	private Intent getPutExtras;
	/**
	 * Stays 0 until getOperacao runs; 0, or any value other than 1 to 3, matches no case in either
	 * switch.
	 */
	private int tipoOperacao = 0;
	private String path = null;

	private Intent intentVoltar;
	private Intent intentMenuPrincipal;
	private Intent intentSair;
	private Intent intentComprovante;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gera_numero_cartao);
		carregaIntent();
		findAllViewById();
		setLayoutFont();

		numeroCartao = GerarPosicaoCartao.gerarNumero();
		txtNomeCorrentista.setText(Sessao
				.getNomeCorrentista(getApplicationContext()));

		txtInfromarPosicao.setText("Digite o código da posição " + numeroCartao
				+ " do seu cartão.");

		// Must run before any button handler, because it fills intentVoltar and path, which the
		// back actions and executar use.
		getOperacao();

	}

	/**
	 * The extra is a String parsed with Integer.valueOf, so a missing or non-numeric value throws
	 * NumberFormatException and onCreate fails. For values outside 1 to 3, intentVoltar and path
	 * stay null.
	 */
	public void getOperacao() {

		getPutExtras = getIntent();
		tipoOperacao = Integer.valueOf(getPutExtras.getStringExtra("tipoOperacao"));

		switch (tipoOperacao) {

		case 1:
			
			intentVoltar = new Intent(this, TransferenciasActivity.class);
			path = Url.transferencia;
			break;

		case 2:

			intentVoltar = new Intent(this, PagamentoTitulosActivity.class);
			path = Url.pagTitulo;
			break;

		case 3:
			
			intentVoltar = new Intent(this, PagamentoConveniosActivity.class);
			path = Url.pagConvenio;
			break;

		default:
			break;
		}
	}

	public void findAllViewById() {
		txtNomeTela = (TextView) findViewById(R.id.txtNomeTela);
		txtNomeCorrentista = (TextView) findViewById(R.id.txtNomeCorrentista);
		btnSair = (Button) findViewById(R.id.btnSair);
		btnMenuPrincipal = (Button) findViewById(R.id.btnMenuPrincipal);
		txtConfirmacaoOperacao = (TextView) findViewById(R.id.txtConfirmacaoOperacao);
		editTextContraSenha = (EditText) findViewById(R.id.editTextContraSenha);
		txtInfromarPosicao = (TextView) findViewById(R.id.txtInfromarPosicao);

	}

	public void carregaIntent() {
		intentSair = new Intent(this, LoginActivity.class);
		intentMenuPrincipal = new Intent(this, MenuPrincipal.class);
		intentComprovante = new Intent(this,
				ComprovanteTransferenciaActivity.class);
	}

	public void setLayoutFont() {
		Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(),
				"fonts/GothicB.ttf");
		txtNomeCorrentista.setTypeface(tf);
		txtNomeTela.setTypeface(tf);
		btnSair.setTypeface(tf);
		btnMenuPrincipal.setTypeface(tf);
		txtConfirmacaoOperacao.setTypeface(tf);
		editTextContraSenha.setTypeface(tf);
		txtInfromarPosicao.setTypeface(tf);
	}

	/**
	 * Proceeds only when the counter-password field is non-empty. The extras read in each case
	 * have operation-specific keys; for example, a transfer uses "valorPagamento" while a bill
	 * payment uses "valor".
	 */
	public void executar(View v) {

		if (editTextContraSenha.getText().toString().length() > 0) {

			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

			switch (tipoOperacao) {

			case 1:

				postParameters.add(new BasicNameValuePair("DataPagamento",
						getPutExtras.getStringExtra("dataPagamento")));
				postParameters.add(new BasicNameValuePair("Favorecido",
						getPutExtras.getStringExtra("favorecidoId")));
				postParameters.add(new BasicNameValuePair("Valor",
						getPutExtras.getStringExtra("valorPagamento")));
				break;

			case 2:
				
				postParameters.add(new BasicNameValuePair("LinhaDigitavel",
						getPutExtras.getStringExtra("linhaDigitavel")));
				postParameters.add(new BasicNameValuePair("Desconto",
						getPutExtras.getStringExtra("desconto")));
				postParameters.add(new BasicNameValuePair("Cedente",
						getPutExtras.getStringExtra("cedente")));
				postParameters.add(new BasicNameValuePair("Descricao",
						getPutExtras.getStringExtra("descricao")));
				postParameters.add(new BasicNameValuePair("DataPagamento",
						getPutExtras.getStringExtra("dataPagamento")));
				postParameters.add(new BasicNameValuePair("Valor",
						getPutExtras.getStringExtra("valor")));

				break;

			case 3:
				
				postParameters.add(new BasicNameValuePair("LinhaDigitavel",
						getPutExtras.getStringExtra("linhaDigitavel").replaceAll("[^\\d]", "")));
				postParameters.add(new BasicNameValuePair("CodigoExterno",
						getPutExtras.getStringExtra("codigoExterno")));
				postParameters.add(new BasicNameValuePair("Cedente",
						getPutExtras.getStringExtra("cedente")));
				postParameters.add(new BasicNameValuePair("Descricao",
						getPutExtras.getStringExtra("descricao")));
				postParameters.add(new BasicNameValuePair("DataPagamento",
						getPutExtras.getStringExtra("dataPagamento")));

				break;

			default:
				break;
			}

			// Added after the operation fields for every type; an unmatched type posts only these
			// two pairs.
			postParameters.add(new BasicNameValuePair("ContraSenha",
					editTextContraSenha.getText().toString()));
			postParameters.add(new BasicNameValuePair("Numero", numeroCartao));

			// The receipt screen receives the numeric operation type under "tipo".
			intentComprovante.putExtra("tipo", tipoOperacao);

			// Posts to the path chosen in getOperacao and hands intentComprovante and the
			// "Aguarde..." message to HttpFactory.
			HttpFactory.connectForceStartActivity(path,
					postParameters, intentComprovante,
					this, null, "Aguarde...");

		} else {

			Alerta.makeAlert(this, "Preencha todos os campos");
		}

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
	 * Back returns to the form chosen by tipoOperacao, and finish keeps this screen off the stack.
	 */
	public void onBackPressed() {

		startActivity(intentVoltar);
		finish();

	}

	public void sair(View v) {

		HttpFactory.connectStartActivity(Url.sair, null,
				intentSair, this, null, "Saindo...");

	}
}
