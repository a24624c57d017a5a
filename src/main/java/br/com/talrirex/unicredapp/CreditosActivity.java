/*
 * Shows a credits screen with its labels drawn in a bundled font, and sends the user to
 * LoginActivity whether they tap the layout's back button or press the device Back key. onCreate
 * builds the return intent once, and both exits reuse it.
 */
package br.com.talrirex.unicredapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class CreditosActivity extends Activity{
	
	private Intent intentVoltar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creditos);
		intentVoltar = new Intent(this, LoginActivity.class);
		setLayoutFont();
	}
	
	/**
	 * Loads the GothicB.ttf asset once and applies that one Typeface to the thirteen labels
	 * textView1 through textView13. Each id must exist in activity_creditos, since findViewById
	 * returns null otherwise and setTypeface then throws.
	 */
	public void setLayoutFont(){
		Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(),
				"fonts/GothicB.ttf");
		
		TextView txt = (TextView)findViewById(R.id.textView1);
		txt.setTypeface(tf);
		
		TextView txt1 = (TextView)findViewById(R.id.textView2);
		txt1.setTypeface(tf);
		
		TextView txt2 = (TextView)findViewById(R.id.textView3);
		txt2.setTypeface(tf);
		
		TextView txt3 = (TextView)findViewById(R.id.textView4);
		txt3.setTypeface(tf);
		
		TextView txt4 = (TextView)findViewById(R.id.textView5);
		txt4.setTypeface(tf);
		
		TextView txt5 = (TextView)findViewById(R.id.textView6);
		txt5.setTypeface(tf);
		
		TextView txt6 = (TextView)findViewById(R.id.textView7);
		txt6.setTypeface(tf);
		
		TextView txt7 = (TextView)findViewById(R.id.textView8);
		txt7.setTypeface(tf);
		
		TextView txt8 = (TextView)findViewById(R.id.textView9);
		txt8.setTypeface(tf);
		
		TextView txt9 = (TextView)findViewById(R.id.textView10);
		txt9.setTypeface(tf);
		
		TextView txt10 = (TextView)findViewById(R.id.textView11);
		txt10.setTypeface(tf);
		
		TextView txt11 = (TextView)findViewById(R.id.textView12);
		txt11.setTypeface(tf);
		
		TextView txt12 = (TextView)findViewById(R.id.textView13);
		txt12.setTypeface(tf);
	}
	
	public void voltar(View v) {

		startActivity(intentVoltar);
		finish();

	}
	
	/**
	 * Overrides the default so Back opens LoginActivity instead of the previous screen, and finish
	 * takes this screen off the stack.
	 */
	public void onBackPressed() {

		startActivity(intentVoltar);
		finish();

	}
}
