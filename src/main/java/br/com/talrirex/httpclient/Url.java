/*
 * Holds the server base address and the endpoint paths relative to it. HttpFactory.makeRequest
 * joins getUrl() with one of these paths to build each request address.
 */
package br.com.talrirex.httpclient;

public class Url {
	private static String urlHomologacao = "https://servidor.example/wshom/api/";
	private static String url            = "https://servidor.example/ws/api/";
	public static String saldo              = "saldo";
	/**
	 * Used by HttpFactory.clienteInvalido for the logout call.
	 */
	public static String sair               = "acesso/sair";
	public static String listarFavorecidos  = "consulta/listarfavorecidos";
	public static String obterConvenio      = "pagamentos/obterconvenio";
	/**
	 * makeRequest matches this value to leave out the Token header.
	 */
	public static String entrar             = "acesso/entrar";
	public static String extrato            = "extrato";
	public static String agendamentos       = "consulta/agendamentos";
	public static String pagamentos       = "consulta/agendamentos";
	public static String transferencia      = "Transferencia/Post";
	public static String pagTitulo      = "Pagamentos/Titulo";
	public static String pagConvenio      = "Pagamentos/Convenio";
	
	/**
	 * Returns the base in url, or the system property url.servidor when set; callers append an
	 * endpoint path directly.
	 */
	public static String getUrl(){
		return System.getProperty("url.servidor", url);
	}
}
