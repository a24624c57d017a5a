/*
 * Parses signed pt-BR money text into a Float and strips a trailing character.
 */
package br.com.talrirex.util;

/**
 * Money texts as the server and the screens show them: thousands dots, decimal comma and an
 * optional trailing sign, as in "1.234,56+".
 */
public class Formatar {

	public static String removerUltimoCaractere(String texto) {
		// An empty string throws StringIndexOutOfBoundsException.
		return texto.substring(0, texto.length() - 1);
	}

	/**
	 * "1.234,56+" gives 1234.56, "350,00-" gives -350.0 and "12,00" gives 12.0.
	 */
	public static Float stringFormatadaToFloat(String texto) {
		String valor = texto.trim();
		boolean negativo = valor.endsWith("-");
		if (negativo || valor.endsWith("+")) {
			valor = removerUltimoCaractere(valor);
		}
		// Dots are removed before the comma becomes a point: "1.234,56" becomes "1234,56" and then
		// "1234.56". In the other order every separator would be lost.
		Float numero = Float.valueOf(valor.replace(".", "").replace(',', '.'));
		return negativo ? -numero : numero;
	}
}
