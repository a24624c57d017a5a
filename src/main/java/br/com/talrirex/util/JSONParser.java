/*
 * Turns an HTTP response body into a JSONObject or a JSONArray, hiding every read or parse failure
 * behind a null return.
 */
package br.com.talrirex.util;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a response body as UTF-8 JSON. Both methods consume the entity, so each response is read
 * once, and both return null when the body is missing or is not the expected JSON.
 */
public class JSONParser {

	public static JSONObject getJSON(HttpResponse response) {
		try {
			// Any exception, from I/O, from parsing, or from a body that is an array when an
			// object is wanted, ends in null.
			return new JSONObject(getTexto(response));
		} catch (Exception e) {
			return null;
		}
	}

	public static JSONArray getJsonList(HttpResponse response) {
		try {
			return new JSONArray(getTexto(response));
		} catch (Exception e) {
			return null;
		}
	}

	private static String getTexto(HttpResponse response) throws IOException, JSONException {
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			// A missing entity is raised as JSONException so both callers handle it like bad JSON
			// and return null.
			throw new JSONException("Resposta sem corpo");
		}
		// UTF-8 is only the default; a charset declared by the entity's Content-Type takes
		// precedence.
		return EntityUtils.toString(entity, "UTF-8");
	}
}
