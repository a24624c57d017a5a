/*
 * Stores the login session in one private SharedPreferences file held in a static field that every
 * static method shares. initSession has to run before any other static method, because it is the
 * only place prefs is created. It wipes all keys and then stores the device ANDROID_ID under
 * "DEVICE". saveSession adds the token and the holder's name, and the getters return "" for any
 * missing key.
 */
package br.com.talrirex.unicredapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.ArrayList;

public class Sessao {

	// Pointer to the context.
	private Context context;

	// Pointer to the shared preferences.
	public static SharedPreferences prefs = null;

	/**
	 * Default class constructor.
	 * 
	 * @param con
	 *            The current applications context.
	 */
	public Sessao(Context con) {
		context = con;
	}

	public static void initSession(Context con) {
		String device;
		// prefs is created only once; later calls reuse the same instance, even if they pass a
		// different context.
		if (prefs == null) {
			prefs = con.getSharedPreferences("br.com.talrirex.unicred", Context.MODE_PRIVATE);
		}
		// Clearing before DEVICE is written makes sure no token or name from an earlier login
		// survives a new session.
		prefs.edit().clear().commit();
		device = android.provider.Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID);
		prefs.edit().putString("DEVICE", device).commit();
	}

	public static void saveSession(Context con, String nomeCorrentista, String token) {
		prefs.edit().putString("token", token).commit();
		prefs.edit().putString("nomeCorrentista", nomeCorrentista).commit();
	}

	public static void deleteSession(Context con) {
		// This also removes DEVICE, so getDevice returns "" until initSession runs again.
		prefs.edit().clear().commit();
	}

	public static ArrayList<Object> getSession(Context con) {

		ArrayList<Object> sessoes = new ArrayList<Object>();

		String nomeCorrentista = prefs.getString("nomeCorrentista", "");
		String token = prefs.getString("token", "");

		// The result is [name, token] in that order only when both are non-empty; otherwise it is
		// null, not an empty list, so callers must check for null.
		if (!nomeCorrentista.equalsIgnoreCase("") && !token.equalsIgnoreCase(""))

		{
			sessoes.add(nomeCorrentista);
			sessoes.add(token);
		} else {
			sessoes = null;
		}

		return sessoes;
	}

	public static String getDevice(Context con) {
		return prefs.getString("DEVICE", "");
	}

	public static String getNomeCorrentista(Context con) {
		return prefs.getString("nomeCorrentista", "");
	}

	public static String getToken(Context con) {
		return prefs.getString("token", "");
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

}
