/*
 * Builds dates as "dd/MM/yyyy" from the current Calendar, moving to day 1 and then back or forward
 * by months for the month bounds, with getActualMaximum giving each month's last day.
 */
package br.com.talrirex.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Today's date and the bounds of the current and previous month as "dd/MM/yyyy", and today's
 * parts as ints. getMesAtual is 0-based, as DatePickerDialog and Calendar take it.
 */
public class Data {

	/** A date as "dd/MM/yyyy". */
	static String formatar(Calendar c) {
		// A new formatter is made on every call because SimpleDateFormat is not thread-safe, and
		// Locale.US keeps the digits ASCII.
		return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.getTime());
	}

	private static Calendar diaDoMes(int meses, boolean ultimo) {
		Calendar c = Calendar.getInstance();
		// Moving to day 1 before adding months gives the first day directly, and it stays in the
		// target month. Example: in March, -1 month gives 1 February, whose actual maximum is 28
		// or 29.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, meses);
		if (ultimo) {
			c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		return c;
	}

	public static String getDataAtual() {
		return formatar(Calendar.getInstance());
	}

	public static String getPrimeiroDiaDoMesAtual() {
		return formatar(diaDoMes(0, false));
	}

	public static String getUltimoDiaDoMesAtual() {
		return formatar(diaDoMes(0, true));
	}

	public static String getPrimeiroDiaDoMesAnterior() {
		return formatar(diaDoMes(-1, false));
	}

	public static String getUltimoDiaDoMesAnterior() {
		return formatar(diaDoMes(-1, true));
	}

	public static int getAnoAtual() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public static int getMesAtual() {
		return Calendar.getInstance().get(Calendar.MONTH);
	}

	public static int getDiaAtual() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}
}
