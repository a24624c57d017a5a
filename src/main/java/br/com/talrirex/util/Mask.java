/*
 * Lays digits into a '#' mask, both as a pure function and as a TextWatcher that rewrites an
 * EditText on each change. The watcher keeps the last text it saw to tell deletions from
 * insertions, and it calls formatar so typing and one-shot formatting give the same layout.
 */
package br.com.talrirex.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps the digits of an EditText in the places marked '#' of a mask, with the mask's other
 * characters between them, as "#####.##### #####.######" does for a typed line.
 */
public class Mask {

	/**
	 * Formats while typing: each separator is written as soon as the digit before it is. A
	 * deletion is left as it is, and so is a text that holds a letter, such as an error message.
	 */
	public static TextWatcher insert(final String mask, final EditText ediTxt) {
		return new TextWatcher() {
			// The last text seen. A shorter new text means a deletion, which is left alone so the
			// user can erase separators.
			private String anterior = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String texto = s.toString();
				// Text with any letter is not reformatted, so a message put in the field stays as
				// written.
				if (texto.length() < anterior.length() || texto.matches(".*[a-zA-Z].*")) {
					anterior = texto;
					return;
				}
				// All non-digits are dropped first, so the mask's own characters already in the
				// field are not counted twice.
				String formatado = formatar(mask, texto.replaceAll("[^\\d]", ""));
				anterior = formatado;
				// The setText below calls this watcher again with the same text, which stops here.
				if (!formatado.equals(texto)) {
					ediTxt.setText(formatado);
					// The cursor goes to the end because the whole text was replaced.
					ediTxt.setSelection(formatado.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}

	/**
	 * Puts the digits into the mask in order, up to the next '#' that no digit is left for.
	 */
	static String formatar(String mask, String digitos) {
		StringBuilder formatado = new StringBuilder();
		int i = 0;
		for (char m : mask.toCharArray()) {
			if (m != '#') {
				formatado.append(m);
			} else if (i < digitos.length()) {
				formatado.append(digitos.charAt(i++));
			} else {
				// Stopping at the first '#' with no digit keeps separators only up to the last
				// digit. Example: mask "##.##" with "12" gives "12.", and with "123" gives "12.3".
				// Digits beyond the mask are dropped.
				break;
			}
		}
		return formatado.toString();
	}
}
