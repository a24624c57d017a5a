/*
 * Sends form-encoded POST requests to the app's server and turns the results into screen changes
 * or error alerts. makeRequest adds a DEVICE header and, except on login, a Token header from
 * Sessao, and replaces being offline or any request exception with a locally built 454 response.
 * getErroMessage maps a status code to the text shown to the user. Each connect method shows a
 * blocking progress dialog and runs makeRequest on a new thread. On success it puts the JSON body
 * in the intent's "response" extra and the code in its "status" extra, starts that intent and
 * finishes the current activity. Otherwise it posts an alert back through a Handler, and on one
 * specific message it logs out through clienteInvalido.
 */
package br.com.talrirex.httpclient;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import br.com.talrirex.unicredapp.LoginActivity;
import br.com.talrirex.unicredapp.Sessao;
import br.com.talrirex.util.Alerta;
import br.com.talrirex.util.JSONParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseFactory;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpFactory {

	// Status code used locally when there is no network connection
	private static final int ERRO_DE_INTERNET = 454;

	/**
	 * Returns the server response, or a 454 response when offline or on any exception of the
	 * request.
	 */
	public static HttpResponse makeRequest(Context context,String URL, 
			ArrayList<NameValuePair> nameValuePairs) {
		HttpResponse httpresponse = null;
		// When offline, no request is made; the response has a null reason phrase and no entity.
		if(!isNetworkAvailable(context)){
			HttpResponseFactory factory = new DefaultHttpResponseFactory();  
			httpresponse = factory.newHttpResponse(new BasicStatusLine(  
					HttpVersion.HTTP_1_1, ERRO_DE_INTERNET, null), null);  

		}else{
			HttpClient httpclient = new DefaultHttpClient();
			   
	        HttpParams httpParameters = httpclient.getParams();
	        // Only the connection timeout, in milliseconds, is set here; no socket read timeout is
	        // configured.
	        int timeoutConnection = 10000;
	        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	        
			HttpPost httppost = new HttpPost(Url.getUrl()+URL);

			httppost.setHeader("DEVICE", Sessao.getDevice(context));
			
			// The login path is compared by content, so only a call to Url.entrar goes out without
			// the Token header.
			if(!URL.equals(Url.entrar)){
				httppost.setHeader("Token", Sessao.getToken(context));
			}
			
			try {

				// With null parameters the POST has no body, as clienteInvalido sends for the
				// logout call.
				if (nameValuePairs != null) {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
					httppost.setEntity(entity);
				}
				
				// Any status the server returns, including 4xx and 5xx, is passed back unchanged;
				// only exceptions become 454.
				return httpclient.execute(httppost);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Each exception above ends here, as the same local 454 response.
			HttpResponseFactory factory = new DefaultHttpResponseFactory();  
			httpresponse = factory.newHttpResponse(new BasicStatusLine(  
					HttpVersion.HTTP_1_1, ERRO_DE_INTERNET, null), null);  
		}
		return httpresponse;
	}
  
	public static String  getErroMessage(HttpResponse response){
		String message="null";
		// For 401, 403 and 409 the text comes from the body's "Message" field; if that throws
		// JSONException, the literal string "null" is returned. Every other code, including 200,
		// falls to "Erro no servidor".
		switch(response.getStatusLine().getStatusCode()){
		case HttpStatus.SC_UNAUTHORIZED:
			try {
				message = JSONParser.getJSON(response).getString("Message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case HttpStatus.SC_FORBIDDEN:
			try {
				message = JSONParser.getJSON(response).getString("Message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case HttpStatus.SC_CONFLICT:
			try {
				message = JSONParser.getJSON(response).getString("Message");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case ERRO_DE_INTERNET :
			message = "Internet indisponível";
			break;
		default:
			message = "Erro no servidor";
			break;
		}
		return message;
	}

	public static void connectStartActivity(final String URL,
			final ArrayList<NameValuePair> postParameters,
			final Intent intent,final Activity activityAtual, final String titulo,final String msg) {

		// The dialog is indeterminate and not cancelable, so the user waits until one of the
		// branches below dismisses it.
		final ProgressDialog dialog = ProgressDialog
				.show(activityAtual,titulo, msg, true, false);
		// The Handler binds to the calling thread's Looper, so these methods must be called from a
		// thread that has one, normally the UI thread. Error alerts run there.
		final Handler handler = new Handler();
		new Thread() {
			public void run() {

				final HttpResponse response = makeRequest(activityAtual,URL, postParameters);
				// Only 200 moves on. If the body does not parse to a JSON object, the next
				// activity still starts, but without the "response" and "status" extras.
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					JSONObject json = JSONParser.getJSON(response);
					if(json != null){
						intent.putExtra("response", json.toString());
						intent.putExtra("status", response.getStatusLine().getStatusCode());
					}
					dialog.dismiss();
					activityAtual.startActivity(intent);
					activityAtual.finish();
				}else{
					handler.post(new Runnable() {
						public void run() {
							dialog.dismiss();
							String msg = getErroMessage(response);
							Alerta.makeAlert(activityAtual, msg);
							// Only this exact server message triggers logout and a return to the
							// login screen.
							if(msg.equals("Invalid indentity or client.")){
								clienteInvalido(activityAtual);
							}
						}
					});
				}
			}
		}.start();
	}
	
	public static void clienteInvalido(final Activity activityAtual){
		new Thread() {
			public void run() {
				// The logout response is ignored, so LoginActivity opens even when that call fails
				// or returns 454.
				HttpFactory.makeRequest(activityAtual,Url.sair,null);

				Intent intent = new Intent(activityAtual,
						LoginActivity.class);
				activityAtual.startActivity(intent);
				activityAtual.finish();						
			}
		}.start();
	}

	public static void connectForceStartActivity(final String URL,
			final ArrayList<NameValuePair> postParameters,
			final Intent intent,final Activity activityAtual, final String titulo,final String msg) {

		final ProgressDialog dialog = ProgressDialog
				.show(activityAtual,titulo, msg, true, false);
		final Handler handler = new Handler();
		new Thread() {
			public void run() {

				final HttpResponse response = makeRequest(activityAtual,URL, postParameters);
				// 401 and 403 are also forwarded to the next activity, which can tell them apart
				// through the "status" extra. The error branch here is reached only for 409, 454
				// and other codes.
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK 
						|| response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED
						|| response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN){
					JSONObject json = JSONParser.getJSON(response);
					if(json != null){
						intent.putExtra("response", json.toString());
						intent.putExtra("status", response.getStatusLine().getStatusCode());
					}
					dialog.dismiss();
					activityAtual.startActivity(intent);
					activityAtual.finish();
				}else{
					handler.post(new Runnable() {
						public void run() {
							dialog.dismiss();
							String msg = getErroMessage(response);
							Alerta.makeAlert(activityAtual, msg);
							if(msg.equals("Invalid indentity or client.")){
								clienteInvalido(activityAtual);
							}
						}
					});
				}
			}
		}.start();
	}
	
	public static void connectArrayStartActivity(final String URL,
			final ArrayList<NameValuePair> postParameters,
			final Intent intent,final Activity activityAtual, final String titulo,final String msg) {

		final ProgressDialog dialog = ProgressDialog
				.show(activityAtual,titulo, msg, true, false);
		final Handler handler = new Handler();
		new Thread() {
			public void run() {

				final HttpResponse response = makeRequest(activityAtual,URL, postParameters);
				// The next activity starts only on 200 with a body that parses to a JSON array;
				// anything else is shown as an error.
				JSONArray json = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
						? JSONParser.getJsonList(response) : null;
				// A 200 whose body getJsonList returns null for still ends here. getErroMessage
				// then shows "Erro no servidor", because 200 falls to its default case.
				if(json != null){
					intent.putExtra("response", json.toString());
					intent.putExtra("status", response.getStatusLine().getStatusCode());
					dialog.dismiss();
					activityAtual.startActivity(intent);
					activityAtual.finish();
				}else{
					handler.post(new Runnable() {
						public void run() {
							dialog.dismiss();
							String msg = getErroMessage(response);
							Alerta.makeAlert(activityAtual, msg);
							if(msg.equals("Invalid indentity or client.")){
								clienteInvalido(activityAtual);
							}
						}
					});
				}
			}
		}.start();
	}

	private static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A device reports no network either when there is no active network at all or when the
		// active one is not yet connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
