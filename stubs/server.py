# Stand-in for the app's servers (store.example, login.example, account.example,
# content.example, myaccount.example, cdn.example), written for the app's tests and tries.
# Usage: python3 stubs/server.py <state-dir>
# Serves HTTPS on 127.0.0.1:443 once this command returns, until the process that started it ends.
import errno, http.server, json, os, ssl, subprocess, sys, threading, time
from urllib.parse import parse_qsl, urlsplit

HOSTS = ["store.example", "login.example", "account.example", "content.example", "myaccount.example", "cdn.example"]
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")) as f:
    DATA = json.load(f)
FILES = dict(DATA["files"], **{"titles/FMEMERG.json": json.dumps(DATA["manifest"])})
histories, redeemed, lock = {}, set(), threading.Lock()


def by_email(email):
    return next((a for a in DATA["accounts"] if a["email"].lower() == str(email).lower()), None)


def login(b):
    a = by_email(b.get("Email", ""))
    if a and a["password"] == b.get("password"):
        return 200, {"customerId": a["customerId"], "email": a["email"]}
    return 401, {"message": "Invalid e-mail or password."}


def reset_link(b):
    a = by_email(b.get("Email", ""))
    return (200, {"message": f"A reset link was sent to {a['email']}."}) if a else (404, {"message": "No account uses this e-mail."})


def group_details(b):
    g = next((g for g in DATA["groups"] if all(str(g[k]) == str(b.get(k)) for k in ("customerId", "productKey", "inAppPurchaseId"))), None)
    return (200, {"groupKey": g["groupKey"], "groupName": g["groupName"]}) if g else (404, {"message": "No group for this customer and purchase."})


def receipt(b):
    product, purchases = DATA["products"].get(b.get("ProductKey")), b.get("PurchaseInfo")
    if not product:
        return 400, {"message": f"Unknown product key {b.get('ProductKey')!r}."}
    if not purchases:
        return 400, {"message": "PurchaseInfo is empty."}
    for p in purchases:
        pid = p.get("ProductId")
        if not p.get("PurchaseToken"):
            return 400, {"message": f"Purchase of {pid!r} has no PurchaseToken."}
        if pid not in product["productIds"]:
            return 400, {"message": f"Product {pid!r} is not sold with {b['ProductKey']}."}
        if p.get("Type") != (2 if pid.startswith("sub.") else 1):
            return 400, {"message": f"Type {p.get('Type')!r} is wrong for {pid!r}."}
    return 200, {"edition": product["edition"], "productIds": [p["ProductId"] for p in purchases]}


def history_key(d):
    return tuple(str(d.get(k, "")) for k in ("customerId", "productId", "groupKey", "contentGuid"))


def post_history(b):
    if b.get("customerId") in (None, ""):
        return 400, {"message": "customerId is required."}
    histories[history_key(b)] = b
    return 200, {"data": b}


def get_history(q):
    h = histories.get(history_key(q))
    return (200, {"data": h}) if h else (404, {"message": "No history for this content."})


def account_status(q):
    a = next((a for a in DATA["accounts"] if str(a["customerId"]) == q.get("customerId")), None)
    if not a:
        return 404, {"message": "Unknown customer."}
    return 200, {k: a[k] for k in ("customerId", "email", "accountStatus")}


def redeem(f):
    v = next((v for v in DATA["vouchers"] if (v["code"], v["productKey"], v["productId"]) == (f.get("voucherCode"), f.get("productKey"), f.get("productId"))), None)
    if not v:
        return 404, {"message": "Unknown voucher."}
    with lock:
        if v["code"] in redeemed:
            return 409, {"message": "This voucher was already used."}
        redeemed.add(v["code"])
    return 200, {"message": "Voucher redeemed.", "edition": DATA["products"][v["productKey"]]["edition"]}


# Paths are matched without a trailing slash.
POSTS = {"/api/login": login, "/api/resetpasswordlink": reset_link, "/api/groupdetails": group_details,
         "/api/receipt": receipt, "/api/v1/topichistory": post_history, "/api/voucher/redeem": redeem}
GETS = {"/api/v1/topichistory": get_history, "/api/accountstatus": account_status}


class Handler(http.server.BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def handle(self):
        try:
            super().handle()
        except ssl.SSLError as e:  # e.g. a client that does not trust the certificate
            self.log_message("TLS failed: %s", e.reason)

    def send(self, status, body, ctype="application/json"):
        data = body.encode() if isinstance(body, str) else json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlsplit(self.path)
        name = url.path.lstrip("/")
        if url.path.rstrip("/") in GETS:
            self.send(*GETS[url.path.rstrip("/")](dict(parse_qsl(url.query))))
        elif name in FILES:
            self.send(200, FILES[name], "application/json" if name.endswith(".json") else "text/html; charset=utf-8")
        else:
            self.send(404, {"message": f"Nothing at {url.path}."})

    def do_POST(self):
        path = urlsplit(self.path).path.rstrip("/")
        raw = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()
        if path not in POSTS:
            return self.send(404, {"message": f"Nothing at {path}."})
        try:
            body = dict(parse_qsl(raw)) if path == "/api/voucher/redeem" else json.loads(raw)
            if not isinstance(body, dict):
                raise ValueError
            status, reply = POSTS[path](body)
        except (ValueError, AttributeError, TypeError):
            status, reply = 400, {"message": "Malformed request body."}
        self.send(status, reply)


def main(state):
    os.makedirs(state, exist_ok=True)
    cert, key, trust, log = (os.path.join(state, n) for n in ("cert.pem", "key.pem", "trust.p12", "server.log"))
    if not (os.path.exists(cert) and os.path.exists(key)):
        if os.path.exists(trust):
            os.remove(trust)
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650",
                        "-subj", "/CN=store.example", "-addext", "subjectAltName=" + ",".join("DNS:" + h for h in HOSTS),
                        "-keyout", key, "-out", cert], check=True, capture_output=True)
    if not os.path.exists(trust):
        subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "stub", "-storetype", "PKCS12",
                        "-file", cert, "-keystore", trust, "-storepass", "stubpass"], check=True, capture_output=True)

    deadline = time.time() + 10  # a previous run's server may still be exiting
    while True:
        try:
            httpd = http.server.ThreadingHTTPServer(("127.0.0.1", 443), Handler)
            break
        except OSError as e:
            if e.errno != errno.EADDRINUSE or time.time() > deadline:
                raise
            time.sleep(0.25)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    # Handshake in the request's thread, not in the accept loop.
    httpd.socket = ctx.wrap_socket(httpd.socket, server_side=True, do_handshake_on_connect=False)

    invoker = os.getppid()
    child = os.fork()
    if child:  # parent: the server is ready
        with open(os.path.join(state, "server.pid"), "w") as f:
            f.write(f"{child}\n")
        os._exit(0)
    fd = os.open(log, os.O_WRONLY | os.O_CREAT | os.O_TRUNC, 0o644)
    os.dup2(os.open(os.devnull, os.O_RDONLY), 0)
    os.dup2(fd, 1)
    os.dup2(fd, 2)
    print(f"serving on 127.0.0.1:443 while pid {invoker} lives", file=sys.stderr)
    threading.Thread(target=httpd.serve_forever, daemon=True).start()
    while True:
        time.sleep(1)
        try:
            os.kill(invoker, 0)
        except ProcessLookupError:
            print(f"pid {invoker} is gone, stopping", file=sys.stderr)
            return


if __name__ == "__main__":
    main(sys.argv[1])
