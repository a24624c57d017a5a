/*
 * Draws a card position at random from the whole card.
 */
package br.com.talrirex.util;

import java.util.Random;

/**
 * Picks the position of the security card whose code the user is asked for.
 */
public class GerarPosicaoCartao {

	/** Positions printed on the card, 1 to POSICOES. */
	private static final int POSICOES = 20;

	private static final Random random = new Random();

	public static String gerarNumero() {
		// nextInt(20) gives 0 to 19, and the +1 shifts that to 1 to 20.
		return String.valueOf(random.nextInt(POSICOES) + 1);
	}
}
