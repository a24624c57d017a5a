#!/usr/bin/env python3
"""Stand-in for the bank's web service, for local runs and tests only: NOT the real server.

Serves the app's form-encoded POSTs under /ws/api/ (the paths in httpclient/Url.java) from the
data in stubs/dados.json, kept in memory and changed by the orders it takes; nothing is saved.
Usage: python3 stubs/servidor.py PORT  -- listens on 127.0.0.1 only; PORT 0 picks a free port.
The first line on stdout is the port it listens on. Standard library only.
"""
import datetime as dt
import json
import os
import re
import sys
import threading
import traceback
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

INICIO = dt.datetime.now()
TOKEN_INVALIDO = "Invalid indentity or client."
LOCK = threading.Lock()
TOKENS = {}          # token -> (conta, DEVICE it was issued to)
CONTAS, CONVENIOS = [], {}
PROXIMO = [1]        # next CodigoAgendamento

class Recusa(Exception):
    def __init__(self, status, msg):
        super().__init__(msg)
        self.status, self.msg = status, msg

def centavos(reais):
    return int(round(reais * 100))

def fmt(c, sinal=True):
    """Cents as "1.234,56+" / "350,00-" (zero is "0,00+"); without sign as "1.234,56"."""
    r, cc = divmod(abs(c), 100)
    txt = "{:,}".format(r).replace(",", ".") + ",%02d" % cc
    return txt + ("-" if c < 0 else "+") if sinal else txt

def dinheiro(s):
    """ "1.234,56" (also "1234,5" or "1234") in cents; None when there is no number."""
    s = (s or "").strip().rstrip("+")
    if not re.fullmatch(r"[\d.]*(,\d*)?", s) or not re.search(r"\d", s):
        return None
    inteiro, _, frac = s.partition(",")
    return int(inteiro.replace(".", "") or 0) * 100 + int((frac + "00")[:2])

def data(s):
    """Lenient d/m/yyyy ("5/3/2026" or "05/03/2026"); None when it is no date."""
    m = re.fullmatch(r"\s*(\d{1,2})/(\d{1,2})/(\d{4})\s*", s or "")
    try:
        return dt.date(int(m[3]), int(m[2]), int(m[1])) if m else None
    except ValueError:
        return None

def dma(d):
    return d.strftime("%d/%m/%Y")

def digitos(s):
    return re.sub(r"\D", "", s or "")

def carregar(caminho):
    with open(caminho, encoding="utf-8") as f:
        dados = json.load(f)
    dia = lambda n: INICIO.date() + dt.timedelta(days=n)
    CONVENIOS.update((c["codigo"], c["nome"]) for c in dados["convenios"])
    for c in dados["contas"]:
        c["saldo"], c["limite"] = centavos(c["saldo"]), centavos(c["limite"])
        c["alterado"] = INICIO
        c["lancamentos"] = [{"data": dia(l["dia"]), "historico": l["historico"],
                             "valor": centavos(l["valor"])} for l in c["lancamentos"]]
        c["agendamentos"] = [novo_agendamento(a["tipo"], dia(a["dia"]), centavos(a["valor"]),
                                              a["historico"], a["status"])
                             for a in c["agendamentos"]]
        CONTAS.append(c)

def novo_agendamento(tipo, quando, valor, historico, status="Agendado"):
    PROXIMO[0] += 1
    return {"codigo": PROXIMO[0] - 1, "tipo": tipo, "data": quando, "valor": valor,
            "historico": historico, "status": status}

def efetivar(conta, ag):
    conta["saldo"] -= ag["valor"]
    conta["lancamentos"].append({"data": ag["data"], "historico": ag["historico"],
                                 "valor": -ag["valor"]})
    conta["lancamentos"].sort(key=lambda l: l["data"])
    conta["alterado"] = dt.datetime.now()
    ag["status"] = "Efetivado"

def efetivar_vencidos(conta):
    """Orders whose day has come while the server ran are carried out as that day begins."""
    for ag in conta["agendamentos"]:
        if ag["status"] == "Agendado" and ag["data"] <= dt.date.today():
            efetivar(conta, ag)

def periodo(f):
    ini, fim = data(f.get("datainicio")), data(f.get("datafinal"))
    if ini is None or fim is None:
        raise Recusa(409, "Período inválido.")
    return (ini, fim) if ini <= fim else (fim, ini)

# ---- paths ----------------------------------------------------------------------------------

def entrar(f, device):
    for c in CONTAS:
        if (digitos(c["agencia"]).lstrip("0") == digitos(f.get("agencia")).lstrip("0")
                and digitos(c["conta"]).lstrip("0") == digitos(f.get("conta")).lstrip("0")
                and c["senha"] == f.get("senha")):
            token = uuid.uuid4().hex
            TOKENS[token] = (c, device)
            return {"Nome": c["nome"], "Token": token}
    raise Recusa(401, "Agência, conta ou senha inválida.")

def sair(conta, f, token):
    TOKENS.pop(token, None)
    return {"Message": "Sessão encerrada."}

def saldo(conta, f, token):
    return {"SaldoReal": fmt(conta["saldo"]), "LimiteChequeEspecial": fmt(conta["limite"]),
            "SaldoAutomacao": fmt(conta["saldo"] + conta["limite"])}

def extrato(conta, f, token):
    ini, fim = periodo(f)
    lanc = [l for l in conta["lancamentos"] if ini <= l["data"] <= fim]
    final = conta["saldo"] - sum(l["valor"] for l in conta["lancamentos"] if l["data"] > fim)
    movimento = sum(l["valor"] for l in lanc)
    return {"SaldoInicial": fmt(final - movimento), "SaldoFinal": fmt(final),
            "Credito": fmt(sum(l["valor"] for l in lanc if l["valor"] > 0)),
            "Debito": fmt(sum(l["valor"] for l in lanc if l["valor"] < 0)),
            "DataUltimaImportacao": conta["alterado"].strftime("%d/%m/%Y %H:%M"),
            "Lancamentos": [{"Data": dma(l["data"]), "Historico": l["historico"],
                             "Valor": fmt(l["valor"])} for l in lanc]}

def agendamentos(conta, f, token):
    tipo = (f.get("tipoagendamento") or "").strip()
    if tipo not in ("0", "1"):
        raise Recusa(409, "Tipo de agendamento inválido.")
    ini, fim = periodo(f)
    lista = sorted((a for a in conta["agendamentos"]
                    if a["tipo"] == int(tipo) and ini <= a["data"] <= fim),
                   key=lambda a: (a["data"], a["codigo"]))
    return {"lancamentos": [{"Data": dma(a["data"]), "Status": a["status"],
                             "Valor": fmt(-a["valor"])} for a in lista]}

def favorecidos(conta, f, token):
    tipo = (f.get("tipo") or "").strip()
    if tipo not in ("0", "1"):
        raise Recusa(409, "Tipo de favorecido inválido.")
    lista = []
    for p in conta["favorecidos"]:
        if p["tipo"] == int(tipo):
            item = {"Id": p["id"], "Nome": p["nome"], "Agencia": p["agencia"], "Conta": p["conta"]}
            if p["tipo"] == 1:
                item["NomeBanco"] = p["banco"]
            lista.append(item)
    return lista

def ler_convenio(linha):
    """48-digit line -> (value in cents, company code), dropping each block's check digit."""
    d = digitos(linha)
    if len(d) != 48 or d[0] != "8":
        raise Recusa(409, "Linha digitável inválida.")
    barras = "".join(d[i:i + 11] for i in range(0, 48, 12))
    if barras[15:19] not in CONVENIOS:
        raise Recusa(409, "Convênio não cadastrado.")
    return int(barras[4:15]), barras[15:19]

def obter_convenio(conta, f, token):
    valor, codigo = ler_convenio(f.get("linhadigitavel"))
    return {"Valor": fmt(valor, False), "Cedente": CONVENIOS[codigo], "CodigoExterno": codigo}

def autorizar(conta, f, valor, achar):
    """Card first (403), then funds (403), then payee/convênio and the order itself (409)."""
    posicao = digitos(f.get("numero")).lstrip("0")
    if not posicao or conta["cartao"].get(posicao) != (f.get("contrasenha") or "").strip():
        raise Recusa(403, "Contra-senha inválida.")
    if valor is not None and valor > conta["saldo"] + conta["limite"]:
        raise Recusa(403, "Saldo insuficiente.")
    alvo = achar()
    if valor is None or valor <= 0:
        raise Recusa(409, "Valor inválido.")
    quando = data(f.get("datapagamento"))
    if quando is None or quando < dt.date.today():
        raise Recusa(409, "Data de pagamento inválida.")
    return alvo, quando

def agendar(conta, tipo, quando, valor, historico):
    ag = novo_agendamento(tipo, quando, valor, historico)
    conta["agendamentos"].append(ag)
    if quando == dt.date.today():
        efetivar(conta, ag)
    agora = dt.datetime.now()
    return ag, {"Data": dma(agora), "Hora": agora.strftime("%H:%M"), "DataPagamento": dma(quando),
                "CodigoAgendamento": ag["codigo"], "Valor": fmt(valor, False)}

def transferir(conta, f, token):
    fid = (f.get("favorecido") or "").strip()

    def achar():
        for p in conta["favorecidos"]:
            if str(p["id"]) == fid:
                return p
        raise Recusa(409, "Favorecido não cadastrado.")
    valor = dinheiro(f.get("valor"))
    fav, quando = autorizar(conta, f, valor, achar)
    ag, r = agendar(conta, 0, quando, valor, "TRANSFERENCIA - " + fav["nome"])
    r.update(CooperadoNome=conta["nome"], CooperadoConta=conta["conta"],
             CooperadoAgencia=conta["agencia"], FavorecidoNome=fav["nome"])
    if fav["tipo"] == 0:
        r.update(FavorecidoContaUnicred=fav["conta"], FavorecidoAgenciaUnicred=fav["agencia"])
    else:
        r.update(FavorecidoContaUnicred="0", FavorecidoAgenciaUnicred="0",
                 FavorecidoDocTedConta=fav["conta"], FavorecidoDocTedAgencia=fav["agencia"],
                 FavorecidoDocTedNomeBanco=fav["banco"])
    return r

def pagamento(conta, quando, valor, historico):
    ag, r = agendar(conta, 1, quando, valor, historico)
    r["Message"] = ("Pagamento efetuado com sucesso." if ag["status"] == "Efetivado"
                    else "Pagamento agendado com sucesso.")
    return r

def pagar_titulo(conta, f, token):
    valor, desconto = dinheiro(f.get("valor")), dinheiro(f.get("desconto") or "0")
    valor = None if valor is None or desconto is None else valor - desconto

    def achar():
        if len(digitos(f.get("linhadigitavel"))) != 47:
            raise Recusa(409, "Linha digitável inválida.")
    _, quando = autorizar(conta, f, valor, achar)
    cedente = (f.get("cedente") or "").strip()
    return pagamento(conta, quando, valor, "PAGTO TITULO" + (" - " + cedente if cedente else ""))

def pagar_convenio(conta, f, token):
    try:
        valor, codigo = ler_convenio(f.get("linhadigitavel"))
    except Recusa:
        valor, codigo = None, None

    def achar():
        externo = (f.get("codigoexterno") or "").strip()
        if codigo is None or (externo and externo != codigo):
            raise Recusa(409, "Convênio não cadastrado.")
    _, quando = autorizar(conta, f, valor, achar)
    return pagamento(conta, quando, valor, "PAGTO CONVENIO - " + CONVENIOS[codigo])

ROTAS = {"acesso/sair": sair, "saldo": saldo, "extrato": extrato,
         "consulta/agendamentos": agendamentos, "consulta/listarfavorecidos": favorecidos,
         "pagamentos/obterconvenio": obter_convenio, "transferencia/post": transferir,
         "pagamentos/titulo": pagar_titulo, "pagamentos/convenio": pagar_convenio}

def formulario(corpo, tipo):
    """Form fields, names lower-cased; the charset of Content-Type, else UTF-8, else Latin-1."""
    m = re.search(r"charset=\"?([\w.:-]+)", tipo or "", re.I)
    texto = corpo.decode("latin-1")
    for cs in ([m[1]] if m else []) + ["utf-8", "latin-1"]:
        try:
            return {k.lower(): v for k, v in
                    parse_qsl(texto, keep_blank_values=True, encoding=cs, errors="strict")}
        except (UnicodeDecodeError, LookupError):
            pass

class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        rota = urlsplit(self.path).path.strip("/").lower()
        corpo = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            rota = rota[7:] if rota.startswith("ws/api/") else ""
            if rota not in ROTAS and rota != "acesso/entrar":
                raise Recusa(404, "Caminho desconhecido.")
            f = formulario(corpo, self.headers.get("Content-Type"))
            device, token = self.headers.get("DEVICE", ""), self.headers.get("Token", "")
            with LOCK:
                if rota == "acesso/entrar":
                    resposta = entrar(f, device)
                else:
                    conta, dono = TOKENS.get(token, (None, None))
                    if conta is None or dono != device:
                        raise Recusa(401, TOKEN_INVALIDO)
                    efetivar_vencidos(conta)
                    resposta = ROTAS[rota](conta, f, token)
            self.responder(200, resposta)
        except Recusa as e:
            self.responder(e.status, {"Message": e.msg})
        except Exception:
            traceback.print_exc()
            self.responder(500, {"Message": "Erro no servidor."})

    def do_GET(self):
        self.responder(405, {"Message": "Use POST."})

    def responder(self, status, obj):
        corpo = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(corpo)))
        self.end_headers()
        self.wfile.write(corpo)

    def log_message(self, *args):
        pass

if __name__ == "__main__":
    carregar(os.path.join(os.path.dirname(os.path.abspath(__file__)), "dados.json"))
    servidor = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 0),
                                   Handler)
    servidor.daemon_threads = True
    print(servidor.server_address[1], flush=True)
    try:
        servidor.serve_forever()
    except KeyboardInterrupt:
        pass
