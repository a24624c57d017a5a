/*
 * Exercises the rule helpers directly, with no screens. BarCodeExtrator turns 44-digit barcodes
 * into masked títulos and convênios lines, checks typed lines, and reads the due date and value
 * from them. Data's month bounds are measured against today's Calendar, Formatar parses signed
 * money, and the Mask watcher runs on a bare EditText. TITULO and LINHA_TITULO are a matching
 * pair: the line is exactly what the barcode yields.
 */
package br.com.talrirex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the screens: FEBRABAN lines, due dates, month bounds, money and the mask. */
@RunWith(RobolectricTestRunner.class)
public class RegrasTest {

	private static final String TITULO = "34192999900000350001234567890123456789012345";
	private static final String LINHA_TITULO = "34191.23454 67890.123457 67890.123457 2 99990000035000";

	/**
	 * Failures come back as message strings in place of a line. A changed general check digit
	 * gives "Digito verificador incorreto", and a 43-digit code gives "Codigo de barras inválido".
	 */
	@Test
	public void titulosLineIsBuiltFromTheBarcodeWithItsCheckDigits() {
		assertEquals(LINHA_TITULO, BarCodeExtrator.calcularLinhaDigitavelTitulos(TITULO));
		assertEquals("00190.00009 01234.567806 00000.000174 7 10000000123456",
				BarCodeExtrator.calcularLinhaDigitavelTitulos("00197100000001234560000001234567800000000017"));
		assertEquals("Digito verificador incorreto",
				BarCodeExtrator.calcularLinhaDigitavelTitulos(TITULO.replace("34192", "34193")));
		assertEquals("Codigo de barras inválido", BarCodeExtrator.calcularLinhaDigitavelTitulos(TITULO.substring(1)));
	}

	/**
	 * Lines are accepted with or without dots and spaces. The checker refuses a wrong field check
	 * digit, a wrong general digit, a changed value, or a line of 53 characters instead of 54.
	 */
	@Test
	public void titulosLineIsCheckedFieldByField() {
		assertTrue(BarCodeExtrator.checarLinhaDigitavelTitulos(LINHA_TITULO));
		assertTrue(BarCodeExtrator.checarLinhaDigitavelTitulos(LINHA_TITULO.replaceAll("[^\\d]", "")));
		assertFalse(BarCodeExtrator.checarLinhaDigitavelTitulos(LINHA_TITULO.replace(".23454", ".23455")));
		assertFalse(BarCodeExtrator.checarLinhaDigitavelTitulos(LINHA_TITULO.replace(" 2 ", " 3 ")));
		assertFalse(BarCodeExtrator.checarLinhaDigitavelTitulos(LINHA_TITULO.replace("35000", "35001")));
		assertFalse(BarCodeExtrator.checarLinhaDigitavelTitulos(LINHA_TITULO.substring(0, 53)));
	}

	/**
	 * Factor 1000 lands one day after factor 9999, and factor 0000 yields "0" instead of a date.
	 * The last ten digits are cents, so 0000123456 reads 1.234,56. getValor also accepts the
	 * unformatted 47-digit line.
	 */
	@Test
	public void dueDateFactorRestartsIn2025AndValueIsMoney() {
		assertEquals("22/02/2025", BarCodeExtrator.getVencimento("00190.00009 01234.567806 00000.000174 7 10000000123456"));
		assertEquals("21/02/2025", BarCodeExtrator.getVencimento(LINHA_TITULO));
		assertEquals("0", BarCodeExtrator.getVencimento("00190.00009 01234.567806 00000.000174 3 00000000000000"));
		assertEquals("350,00", BarCodeExtrator.getValor(LINHA_TITULO));
		assertEquals("1.234,56", BarCodeExtrator.getValor("00190000090123456780600000000174710000000123456"));
		assertEquals("0,00", BarCodeExtrator.getValor("00190000090123456780600000000174300000000000000"));
	}

	/**
	 * The third digit picks the check: 6 in 8366 uses module 10, and 8 in 8181 uses module 11.
	 * Each 11-digit block gets its own digit after a hyphen. The checker refuses a changed digit,
	 * a wrong check digit, a line not starting with 8, and a third digit of 7.
	 */
	@Test
	public void conveniosLineUsesModule10Or11AsTheThirdDigitSays() {
		String modulo10 = "83660000001234501332022603150000009000000000";
		String modulo11 = "81810000004500048000000000000000000000000123";
		assertEquals("83660000001-9 23450133202-2 26031500000-0 09000000000-1",
				BarCodeExtrator.calcularLinhaDigitavelConvenios(modulo10));
		assertEquals("81810000004-9 50004800000-2 00000000000-0 00000000123-6",
				BarCodeExtrator.calcularLinhaDigitavelConvenios(modulo11));
		assertTrue(BarCodeExtrator.checarLinhaDigitavelConvenios("836600000019234501332022260315000000090000000001"));
		assertTrue(BarCodeExtrator.checarLinhaDigitavelConvenios("818100000049500048000002000000000000000000001236"));
		assertFalse(BarCodeExtrator.checarLinhaDigitavelConvenios("836600000019234501332023260315000000090000000001"));
		assertFalse(BarCodeExtrator.checarLinhaDigitavelConvenios("836600000018234501332022260315000000090000000001"));
		assertFalse(BarCodeExtrator.checarLinhaDigitavelConvenios("736600000019234501332022260315000000090000000001"));
		assertEquals("Codigo de barras inválido",
				BarCodeExtrator.calcularLinhaDigitavelConvenios(modulo10.replace("8366", "8367")));
	}

	/**
	 * Every bound is recomputed from Calendar, so the test holds on any day. One day past the
	 * month's last day must be day 1 of the next month, and % 12 wraps December (11) to January
	 * (0).
	 */
	@Test
	public void monthBoundsFollowTodaysCalendar() throws Exception {
		SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
		Calendar hoje = Calendar.getInstance();
		assertEquals(formato.format(hoje.getTime()), Data.getDataAtual());
		assertEquals(hoje.get(Calendar.MONTH), Data.getMesAtual());
		Calendar dia = Calendar.getInstance();
		dia.setTime(formato.parse(Data.getPrimeiroDiaDoMesAtual()));
		assertEquals(1, dia.get(Calendar.DAY_OF_MONTH));
		assertEquals(hoje.get(Calendar.MONTH), dia.get(Calendar.MONTH));
		dia.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(formato.format(dia.getTime()), Data.getUltimoDiaDoMesAnterior());
		dia.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals(formato.format(dia.getTime()), Data.getPrimeiroDiaDoMesAnterior());
		dia.setTime(formato.parse(Data.getUltimoDiaDoMesAtual()));
		dia.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(1, dia.get(Calendar.DAY_OF_MONTH));
		assertEquals((hoje.get(Calendar.MONTH) + 1) % 12, dia.get(Calendar.MONTH));
	}

	/**
	 * A trailing + or - sets the sign and no sign reads as positive; removerUltimoCaractere drops
	 * only the last character.
	 */
	@Test
	public void moneyTextsParseWithTheirSign() {
		assertEquals(1234.56f, Formatar.stringFormatadaToFloat("1.234,56+"), 0.001f);
		assertEquals(-350f, Formatar.stringFormatadaToFloat("350,00-"), 0.001f);
		assertEquals(12f, Formatar.stringFormatadaToFloat("12,00"), 0.001f);
		assertEquals("5.000,00", Formatar.removerUltimoCaractere("5.000,00+"));
	}

	/**
	 * 33 digits are the three fields plus the general digit. Typed key by key, they gain the
	 * mask's dots and spaces, including the space after that digit, and reach 40 characters. A
	 * full masked text is left as set, a deleted dot is not put back, and a message containing
	 * letters is not masked.
	 */
	@Test
	public void maskFormatsWhileTypingAndLeavesDeletionsAndMessages() {
		EditText campo = new EditText(RuntimeEnvironment.getApplication());
		campo.addTextChangedListener(Mask.insert(BarCodeExtrator.MASCARA_TITULOS, campo));
		for (char digito : LINHA_TITULO.replaceAll("[^\\d]", "").substring(0, 33).toCharArray()) {
			campo.append(String.valueOf(digito));
		}
		assertEquals(LINHA_TITULO.substring(0, 40), campo.getText().toString());
		campo.setText(LINHA_TITULO);
		assertEquals(LINHA_TITULO, campo.getText().toString());
		campo.setText("34191.");
		campo.getText().delete(5, 6);
		assertEquals("34191", campo.getText().toString());
		campo.setText("Codigo de barras inválido");
		assertEquals("Codigo de barras inválido", campo.getText().toString());
	}
}
