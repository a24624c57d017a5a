/*
 * Draws a two-slice pie chart of credits versus debits from the formatted "Entradas" and "Saidas"
 * strings that ExtratoActivity sends. onCreate parses both into magnitudes and shows each as a
 * rounded percentage. It then converts those percentages to arc degrees with calculateData and
 * adds a MyGraphview to the relative layout. The inner view reads relative at draw time to size
 * itself.
 */
package br.com.talrirex.unicredapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.talrirex.httpclient.HttpFactory;
import br.com.talrirex.httpclient.Url;
import br.com.talrirex.util.Formatar;

@SuppressLint("DrawAllocation")
public class GraficoFluxoCaixaActivity extends Activity {

	// Componentes
	private TextView txtNomeCorrentista;
	private TextView txtNomeTela;
	private TextView txtPorcentagemCredito;
	private TextView txtPorcentagemDebito;
	private TextView txtValorCredito;
	private TextView txtValorDebito;
	private TextView txtCredito;
	private TextView txtDebito;

	private Button btnSair;
	private Button btnMenuPrincipal;
	private RelativeLayout relative;

	private Intent intentVoltar;

	// Intents
	private Intent intentMenuPrincipal;
	private Intent intentSair;

	private Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grafico_fluxo_caixa);
		carregaIntent();
		findAllViewById();
		setLayoutFont();

		extras = getIntent().getExtras();
		String stringEntradas = extras.getString("Entradas");
		String stringSaidas = extras.getString("Saidas");
		txtNomeCorrentista.setText(Sessao
				.getNomeCorrentista(getApplicationContext()));

		txtValorCredito.setText(stringEntradas);

		txtValorDebito.setText(stringSaidas);

		// Math.abs turns both parsed amounts into magnitudes, so a negative value still yields a
		// positive share.
		Float valorEntradas = Math.abs(
				Formatar.stringFormatadaToFloat(stringEntradas).floatValue());
		Float valorSaidas = Math.abs(
				Formatar.stringFormatadaToFloat(stringSaidas).floatValue());

		// Example: credits of 300 and debits of 100 give 75% and 25%. If both are 0, the division
		// is 0/0, which is NaN, and Math.round(NaN) is 0, so both labels read "0%".
		txtPorcentagemCredito
				.setText(String.valueOf(Math.round(((100 * valorEntradas)
						/ (valorEntradas + valorSaidas)))) + "%");

		txtPorcentagemDebito
				.setText(String.valueOf(Math.round(((100 * valorSaidas)
						/ (valorEntradas + valorSaidas)))) + "%");

		float[] values = new float[2];

		values[0] = Math.round((100 * valorEntradas)
				/ (valorEntradas + valorSaidas));
		values[1] = Math.round((100 * valorSaidas)
				/ (valorEntradas + valorSaidas));
		// The rounded shares need not sum to 100 (50.5 and 49.5 round to 51 and 50), so
		// calculateData rescales them to add up to 360 degrees.
		values = calculateData(values);
		MyGraphview graphview = new MyGraphview(this, values);
		relative.addView(graphview);

	}

	public void findAllViewById() {
		txtNomeCorrentista = (TextView) findViewById(R.id.txtNomeCorrentista);
		txtNomeTela = (TextView) findViewById(R.id.txtNomeTela);
		txtPorcentagemCredito = (TextView) findViewById(R.id.txtPorcentagemCredito);
		txtPorcentagemDebito = (TextView) findViewById(R.id.txtPorcentagemDebito);
		txtValorCredito = (TextView) findViewById(R.id.txtValorCredito);
		txtValorDebito = (TextView) findViewById(R.id.txtValorDebito);
		txtCredito = (TextView) findViewById(R.id.txtCredito);
		txtDebito = (TextView) findViewById(R.id.txtDebito);
		btnSair = (Button) findViewById(R.id.btnSair);
		btnMenuPrincipal = (Button) findViewById(R.id.btnMenuPrincipal);
		relative = (RelativeLayout) findViewById(R.id.relativeLayout);

	}

	public void carregaIntent() {
		intentSair = new Intent(this, LoginActivity.class);
		intentMenuPrincipal = new Intent(this, MenuPrincipal.class);
		intentVoltar = new Intent(this, PeriodoActivity.class);
		intentVoltar.putExtra("tipo", 1);

	}

	public void setLayoutFont() {
		Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(),
				"fonts/GothicB.ttf");
		txtNomeCorrentista.setTypeface(tf);
		txtNomeTela.setTypeface(tf);
		txtPorcentagemCredito.setTypeface(tf);
		txtPorcentagemDebito.setTypeface(tf);
		txtValorCredito.setTypeface(tf);
		txtValorDebito.setTypeface(tf);
		txtCredito.setTypeface(tf);
		txtDebito.setTypeface(tf);
		txtNomeCorrentista.setTypeface(tf);
		btnSair.setTypeface(tf);
		btnMenuPrincipal.setTypeface(tf);

	}

	public void menuPrincipal(View v) {

		startActivity(intentMenuPrincipal);
		finish();

	}

	public void voltar(View v) {

		startActivity(intentVoltar);
		finish();

	}

	public void onBackPressed() {

		startActivity(intentVoltar);
		finish();

	}

	public void sair(View v) {

		HttpFactory.connectStartActivity(Url.sair, null,
				intentSair, this, null, "Saindo...");

	}

	public class MyGraphview extends View {
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private int[] COLORS = new int[] { getResources().getColor(
				R.color.verde_claro), getResources().getColor(
				R.color.vermelho_claro), Color.YELLOW };
		private float[] value_degree;

		public MyGraphview(Context context, float[] values) {
			super(context);

			// Copies the values so later writes to the caller's array don't change the drawing.
			value_degree = new float[values.length];
			for (int i = 0; i < values.length; i++) {
				value_degree[i] = values[i];
			}
		}

		/**
		 * Makes the container square by setting its height to its width, then fits the pie inside
		 * with a 40-pixel margin on each side. Slices start at 90 degrees, and Canvas measures
		 * angles clockwise from three o'clock, so the first slice begins at the bottom. With [270,
		 * 90], credits sweep from 90 to 360 and debits from 360 to 450. Each start moves by the
		 * previous sweep cut to an int, so fractional sweeps can leave a gap under one degree.
		 */
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int margem = 40;
			int finalRect = relative.getWidth() - margem;
			relative.getLayoutParams().height = relative.getWidth();
			relative.requestLayout();
			RectF rectf = new RectF(margem, margem, finalRect, finalRect);
			int pos = 90;
			for (int i = 0; i < value_degree.length; i++) {
				paint.setColor(COLORS[i]);
				canvas.drawArc(rectf, pos, value_degree[i], true, paint);
				pos = pos + (int) value_degree[i];
			}
		}
	}

	/**
	 * Sums the array, then replaces each entry in place with its share of 360 and returns the same
	 * array; for example, [75, 25] becomes [270, 90].
	 */
	private float[] calculateData(float[] data) {
		float total = 0.0f;
		for (int i = 0; i < data.length; i++) {
			total += data[i];
		}
		for (int i = 0; i < data.length; i++) {
			data[i] = 360 * (data[i] / total);
		}
		return data;
	}
}
