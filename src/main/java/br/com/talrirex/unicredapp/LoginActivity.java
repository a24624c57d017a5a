/*
 * Login screen. It checks that the agency, account and password fields are all filled, then posts
 * them to the sign-in URL through HttpFactory.connectStartActivity, which is handed the intent for
 * MenuPrincipal as its destination. The fields are cleared once that call returns. The password
 * field's keyboard action also triggers the login, and onCreate ends by initialising Sessao. A
 * custom logo view watches for a two-finger gesture that opens the credits screen and finishes
 * this activity.
 */
package br.com.talrirex.unicredapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.talrirex.httpclient.HttpFactory;
import br.com.talrirex.httpclient.Url;
import br.com.talrirex.util.Alerta;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends Activity  {

	private EditText conta, agencia, senha;
	private LinearLayout logoLayout;
	private Intent intent, creditos;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so this call has
        // to come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        
        agencia = (EditText) findViewById(R.id.editLoginAgencia);
        conta = (EditText) findViewById(R.id.editLoginConta);
        senha =   (EditText) findViewById(R.id.editLoginSenha);
        logoLayout = (LinearLayout) findViewById(R.id.logoLayout);
        // This intent is not started here; logar passes it to HttpFactory as the screen to open
        // after authentication.
        intent = new Intent(this, MenuPrincipal.class);
        creditos = new Intent(this, CreditosActivity.class);

    	LogoView logotipo = new LogoView(this);
        logotipo.setImageDrawable(getResources().getDrawable(R.drawable.logo));
        logoLayout.addView(logotipo);
        
        setLayoutFont();
        
        // Any editor action on the password field, such as the keyboard's done key, runs logar.
        // Returning false lets the default handling of the action go on.
        senha.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				logar(v);
				return false;
			}
        });
    		
    	Sessao.initSession(getApplicationContext());
    }
    
    @Override
	public void onResume() {
    	super.onResume();
    }
    
    /**
     * Finishing drops the login screen from the back stack once credits are shown.
     */
    public void creditos() {
    	startActivity(creditos);
    	finish();
    }
    
    public class LogoView extends ImageView {
    	/**
    	 * Keyed by pointer id, this holds each finger's position at the moment it touched down.
    	 * Move events never update it.
    	 */
    	private SparseArray<PointF> mActivePointers = new SparseArray<PointF>();
    	
    	public LogoView(Context context) {
    		super(context);
    	}

    	// Two aligned fingers spanning almost the whole logo open the credits screen
    	public boolean onTouchEvent(MotionEvent event) {
    		
    		// The action index only matters for down and up events; for ACTION_DOWN it is 0.
    		int pointerIndex = event.getActionIndex();
    		int pointerId = event.getPointerId(pointerIndex);
    		
    		int maskedAction = event.getActionMasked();

    		
    		switch (maskedAction) {
    		
    		case MotionEvent.ACTION_DOWN:
    		case MotionEvent.ACTION_POINTER_DOWN: {

    			PointF f = new PointF();
    			f.x = event.getX(pointerIndex);
    			f.y = event.getY(pointerIndex);
    			mActivePointers.put(pointerId, f);
    			
    			// The test runs only at the moment the pointer count becomes exactly two, so a
    			// third finger never triggers it.
    			if (mActivePointers.size() == 2){

    				// valueAt reads the first and second entries, whatever pointer ids they have.
    				float dist, x0 = mActivePointers.valueAt(0).x;
    				float x1 = mActivePointers.valueAt(1).x;
    				
    				if (x0 >= x1)
    					dist = x0 - x1;
    				else 
    					dist = x1 - x0;

    				
    				// Example: with a view 400 px wide, the fingers must be less than 40 px apart
    				// vertically and between 320 and 370 px apart horizontally.
    				boolean dedosAlinhados = (Math.abs(mActivePointers.valueAt(0).y - mActivePointers.valueAt(1).y)<40);
    				
    				if (dedosAlinhados && (dist > this.getWidth()-80) && (dist < this.getWidth()-30))
    					creditos();
    				    				
    			}
    			
    			break;
    		}
    		case MotionEvent.ACTION_CANCEL:
    			// A cancelled gesture ends every finger at once.
    			mActivePointers.clear();
    			break;
    		case MotionEvent.ACTION_POINTER_UP:
    		case MotionEvent.ACTION_UP:
    		
    		{
    			// ACTION_UP removes the last finger and POINTER_UP removes a non-last one, so the
    			// map empties when the gesture ends.
    			mActivePointers.remove(pointerId);
    			break;
    		}
    		
    		}
    		
    		invalidate();
    		
    		// Returning true consumes the down event, so later events of the same gesture keep
    		// arriving at this view.
    		return true;
    	
    	}
    }
    
    public void setLayoutFont()
    {
    	Typeface tf = Typeface.createFromAsset(getBaseContext()
			    .getAssets(), "fonts/GothicB.ttf");    
		
    	TextView t = (TextView) findViewById(R.id.txtAgencia);
    	t.setTypeface(tf);

    	t = (TextView) findViewById(R.id.txtConta);
    	t.setTypeface(tf);
    	
    	t = (TextView) findViewById(R.id.txtSenha);
    	t.setTypeface(tf);
    	
    	EditText et = (EditText) findViewById(R.id.editLoginAgencia);
    	et.setTypeface(tf);
    	
    	et = (EditText) findViewById(R.id.editLoginConta);
    	et.setTypeface(tf);
    	
    	et = (EditText) findViewById(R.id.editLoginSenha);
    	et.setTypeface(tf);
    	
    	Button btn = (Button) findViewById(R.id.btnLogar);
    	btn.setTypeface(tf);
     }
     
    /**
     * Only length is checked and nothing is trimmed, so a field holding only spaces counts as
     * filled.
     */
    public boolean validarCampos() {
    	boolean retorno = true;
    	if (agencia.getText().toString().length() < 1 || 
    		conta.getText().toString().length() < 1 ||
			senha.getText().toString().length() <1)  {
			Alerta.makeAlert(this,  "Todos os campos requeridos");
			retorno = false;
    	}
    	return retorno;
    }
    
    public void logar(View v) {
    	if (validarCampos()) {    
	    	ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
	    	
	    	postParameters.add(new BasicNameValuePair("agencia", agencia.getText().toString()));
	    	postParameters.add(new BasicNameValuePair("conta", conta.getText().toString()));
	    	postParameters.add(new BasicNameValuePair("senha", senha.getText().toString()));
	    	
	    	// The parameter names agencia, conta and senha are the form keys sent in the request.
	    	HttpFactory.connectStartActivity(Url.entrar, postParameters, intent, this, "LOGIN", "Autenticando...");
	    	
	    	agencia.setText("");
	    	conta.setText("");
	    	senha.setText("");
        }
    }

}
