/*
 * Converts between the 44-digit FEBRABAN barcode and the 47- or 48-digit typed line, in both
 * directions, and reads the due date and value from a título line. Each conversion checks the
 * check digits with modulo10 or resto11 before building or accepting anything, and the results are
 * laid out by Mask.formatar and Data.formatar. The calcular methods return an error text instead
 * of a line, while the checar methods return false.
 */
package br.com.talrirex.util;

import java.util.Calendar;
import java.util.Locale;

/**
 * FEBRABAN barcodes and typed lines of bank slips (títulos) and collection slips (convênios).
 * Every method takes the line with or without the mask's dots, dashes and spaces.
 *
 * A título barcode has 44 digits: bank(3) currency(1) general check digit(1) due-date factor(4)
 * value in cents(10) free field(25). A convênio barcode starts with 8, its third digit picks
 * mod 10 (6 or 7) or mod 11 (8 or 9), and its fourth digit is the general check digit.
 */
public class BarCodeExtrator {

	public static final String MASCARA_TITULOS = "#####.##### #####.###### #####.###### # ##############";
	public static final String MASCARA_CONVENIOS = "###########-# ###########-# ###########-# ###########-#";

	private static final String INVALIDO = "Codigo de barras inválido";
	private static final String DIGITO_INCORRETO = "Digito verificador incorreto";

	private static String digitos(String texto) {
		// Removes every character that is not a digit, so masked and unmasked input give the same
		// string.
		return texto.replaceAll("[^\\d]", "");
	}

	/** Digits from the right times 2, 1, 2, …, the digits of each product summed. */
	static int modulo10(String numero) {
		// Example with "27": 7*2=14 adds 1+4=5, then 2*1 adds 2, so soma=7 and the digit is 3.
		// When soma is a multiple of 10, the outer %10 turns 10 into 0.
		int soma = 0, peso = 2;
		for (int i = numero.length() - 1; i >= 0; i--) {
			int produto = (numero.charAt(i) - '0') * peso;
			soma += produto / 10 + produto % 10;
			peso = 3 - peso;
		}
		return (10 - soma % 10) % 10;
	}

	/** The rest of the sum of the digits from the right times 2 to 9, over and over. */
	private static int resto11(String numero) {
		int soma = 0, peso = 2;
		for (int i = numero.length() - 1; i >= 0; i--) {
			soma += (numero.charAt(i) - '0') * peso;
			// Weights run 2,3,...,9 and then start at 2 again. Example with "123": 3*2 + 2*3 + 1*4
			// = 16, and the rest is 5.
			peso = peso == 9 ? 2 : peso + 1;
		}
		return soma % 11;
	}

	/** General check digit of a título: 1 where 11 - rest gives 0, 10 or 11. */
	static int digitoGeralTitulo(String barras) {
		// The sum covers the 43 digits around position 4, leaving out the check digit itself. A
		// rest of 0 or 1 would give 11 or 10, so the digit becomes 1.
		int digito = 11 - resto11(barras.substring(0, 4) + barras.substring(5));
		return (digito >= 10) ? 1 : digito;
	}

	// Títulos

	public static String calcularLinhaDigitavelTitulos(String codigoBarras) {
		String b = codigoBarras.trim();
		// Only the raw barcode is accepted here: exactly 44 digits, with no mask or inner spaces,
		// since only the ends are trimmed.
		if (!b.matches("\\d{44}")) {
			return INVALIDO;
		}
		if (digitoGeralTitulo(b) != b.charAt(4) - '0') {
			return DIGITO_INCORRETO;
		}
		// Field 1 is bank and currency (0-3) plus the first five digits of the free field (19-23).
		// Fields 2 and 3 are the other twenty free-field digits.
		String campo1 = b.substring(0, 4) + b.substring(19, 24);
		String campo2 = b.substring(24, 34);
		String campo3 = b.substring(34, 44);
		// Resulting 47 digits: field1+DV, field2+DV, field3+DV, then the general DV, then the
		// factor and value (5-18).
		String linha = campo1 + modulo10(campo1) + campo2 + modulo10(campo2) + campo3
				+ modulo10(campo3) + b.charAt(4) + b.substring(5, 19);
		return Mask.formatar(MASCARA_TITULOS, linha);
	}

	public static boolean checarLinhaDigitavelTitulos(String linhaDigitavel) {
		String l = digitos(linhaDigitavel);
		if (l.length() != 47) {
			return false;
		}
		// Reverses the line layout: 0-3, general DV at 32, factor and value at 33-46, then the
		// free field from 4-8, 10-19 and 21-30, giving 4+1+14+5+10+10 = 44 digits.
		String barras = l.substring(0, 4) + l.charAt(32) + l.substring(33) + l.substring(4, 9)
				+ l.substring(10, 20) + l.substring(21, 31);
		// All three field DVs and the general DV must match; one wrong digit gives false.
		return modulo10(l.substring(0, 9)) == l.charAt(9) - '0'
				&& modulo10(l.substring(10, 20)) == l.charAt(20) - '0'
				&& modulo10(l.substring(21, 31)) == l.charAt(31) - '0'
				&& digitoGeralTitulo(barras) == l.charAt(32) - '0';
	}

	/**
	 * "0" when the factor is 0000. Otherwise 07/10/1997 plus factor days; factors restart at 1000
	 * every 9000 days, so 9000 days are added while the date lies over 3000 days before today.
	 */
	public static String getVencimento(String linhaDigitavel) {
		// Expects the 47-digit layout, with the factor at 33-36. A shorter line throws
		// StringIndexOutOfBoundsException.
		int fator = Integer.parseInt(digitos(linhaDigitavel).substring(33, 37));
		if (fator == 0) {
			return "0";
		}
		Calendar vencimento = Calendar.getInstance();
		// Clearing first drops the current time, so the date starts at midnight.
		vencimento.clear();
		vencimento.set(1997, Calendar.OCTOBER, 7);
		vencimento.add(Calendar.DAY_OF_MONTH, fator);
		Calendar limite = Calendar.getInstance();
		// The limit keeps the current time of day, so a date exactly 3000 days back still counts
		// as before it.
		limite.add(Calendar.DAY_OF_MONTH, -3000);
		while (vencimento.before(limite)) {
			vencimento.add(Calendar.DAY_OF_MONTH, 9000);
		}
		return Data.formatar(vencimento);
	}

	/** The value field as money text: "0,00", "1.234,56". */
	public static String getValor(String linhaDigitavel) {
		// Example: value digits "0000123456" give 1234 reais, shown with the pt-BR grouping dot as
		// "1.234", plus 56 cents, padded to two digits, giving "1.234,56".
		long centavos = Long.parseLong(digitos(linhaDigitavel).substring(37, 47));
		return String.format(new Locale("pt", "BR"), "%,d", centavos / 100) + ","
				+ String.format(Locale.US, "%02d", centavos % 100);
	}

	// Convênios

	private static int digitoConvenio(String numero, boolean modulo10) {
		if (modulo10) {
			return modulo10(numero);
		}
		int resto = resto11(numero);
		// A rest of 0 or 1 gives 0; a rest of 5, for example, gives 6.
		return (resto <= 1) ? 0 : 11 - resto;
	}

	private static boolean barrasConvenioValidas(String b) {
		// Third digit 6 or 7 selects mod 10, and 8 or 9 selects mod 11; below 6 the barcode is
		// refused. The general DV at position 3 is computed over the other 43 digits.
		return b.matches("8\\d{43}") && b.charAt(2) >= '6'
				&& digitoConvenio(b.substring(0, 3) + b.substring(4), b.charAt(2) <= '7') == b.charAt(3) - '0';
	}

	public static String calcularLinhaDigitavelConvenios(String codigoBarras) {
		String b = codigoBarras.trim();
		if (!barrasConvenioValidas(b)) {
			return INVALIDO;
		}
		StringBuilder linha = new StringBuilder();
		// Four 11-digit blocks, each followed by its own DV with the barcode's modulus, give the
		// 48-digit line.
		for (int i = 0; i < 44; i += 11) {
			String bloco = b.substring(i, i + 11);
			linha.append(bloco).append(digitoConvenio(bloco, b.charAt(2) <= '7'));
		}
		return Mask.formatar(MASCARA_CONVENIOS, linha.toString());
	}

	public static boolean checarLinhaDigitavelConvenios(String linhaDigitavel) {
		String l = digitos(linhaDigitavel);
		// The line must have 48 digits and start with 8 before its blocks are read.
		if (!l.matches("8\\d{47}")) {
			return false;
		}
		StringBuilder barras = new StringBuilder();
		// Each 12-digit group is an 11-digit block at i and its DV at i+11. The blocks rebuild the
		// barcode, which then has to pass the general DV check as well.
		for (int i = 0; i < 48; i += 12) {
			String bloco = l.substring(i, i + 11);
			if (digitoConvenio(bloco, l.charAt(2) <= '7') != l.charAt(i + 11) - '0') {
				return false;
			}
			barras.append(bloco);
		}
		return barrasConvenioValidas(barras.toString());
	}
}
