#!/usr/bin/env python3
"""Stand-in for the VPN provider's API server and its VPN endpoint (the real ones can't be had here).

Python 3 standard library only. Keeps accounts, SMS codes, servers, certificates, shared
credentials, online sessions, history and recent servers in memory, seeded from seed.json beside
this file, and answers the app's JNI library `util` from that state.

API: one request per TCP connection, a line `Method<TAB>arg<TAB>arg...`; the answer is the rest of
the connection. The address is the setting xinhuo.api (host:port), given here as the first argument
(default 127.0.0.1:8765).
VPN endpoint (what the engine stand-in reaches as the config's `remote`): on seed.json's vpnPort, a
line `username<TAB>password` is answered `OK <tunnel address>` or `AUTH_FAILED`; then every line is
echoed back.
"""
import base64
import datetime
import json
import os
import random
import socketserver
import sys
import threading
import zlib

seed = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"), encoding="utf-8"))
lock = threading.Lock()
accounts = {a["username"]: dict(a) for a in seed["accounts"]}
servers = {s["id"]: s for s in seed["servers"]}
sms = {}             # phone -> (code, day sent)
last_sms = [""]      # text of the last SMS sent
recent = {}          # user id -> server id
sessions = {}        # session id -> user id      (non-radius)
radius = {}          # user name -> server id     (radius)
history_by_id = {}   # user id -> last session id
history_by_name = {} # user name -> last radius user name
FORMAT = "%Y-%m-%d %H:%M:%S"


def today():
    return datetime.date.today().isoformat()


def userlogin(user="", password="", form=""):
    if not user or not password:
        return "DATA_ERR"
    account = accounts.get(user)
    if account is None or account["password"] != password:
        return "CODE_ERR"
    answer = {k: v for k, v in account.items() if k not in ("password", "phone")}
    answer.update(isfree=account["usertype"], marquee=seed["marquee"])
    text = json.dumps(answer)
    return base64.b64encode(zlib.compress(text.encode())).decode() if form == "zlib" else text


def send_sms(phone=""):
    if not (phone.isdigit() and len(phone) == 11):
        return -65535
    if any(a["phone"] == phone for a in accounts.values()):
        return -65533
    if phone in sms and sms[phone][1] == today():
        return -65534
    code = "%06d" % random.randrange(10 ** 6)
    sms[phone] = (code, today())
    last_sms[0] = "您的验证码是 %s，请勿告诉他人。" % code
    return 0


def client_register(user="", password="", phone="", code="", ip=""):
    if not (user and password and phone and code):
        return -1
    if user in accounts:
        return -2
    if sms.get(phone, ("",))[0] != code:
        return -3
    del sms[phone]
    expire = datetime.datetime.now() + datetime.timedelta(days=seed["newAccountDays"])
    accounts[user] = {"id": max(a["id"] for a in accounts.values()) + 1, "username": user, "password": password,
                      "phone": phone, "guestId": 0, "usertype": 0, "businessId": None, "userstate": 1,
                      "expire": expire.strftime(FORMAT), "userbusiness": "试用会员", "businessTitle": "试用会员",
                      "level": 0, "levelName": "试用", "levelDiscount": 1.0, "maxconnect": 1}
    return 0


def server_list():
    keys = ("id", "province", "city", "serverTitle", "serverHost")
    return [{k: s[k] for k in keys} for s in servers.values()]


def get_detail(user_id="", token="", kind=""):
    if kind == "servers":
        return json.dumps(server_list())
    if kind == "province_group":
        groups = {}
        for s in server_list():
            groups.setdefault(s["province"], []).append(s)
        return json.dumps([{"label": "%s (%d)" % (p, len(c)), "children": json.dumps(c)} for p, c in groups.items()])
    return ""


def server_detail(user_id="", user="", server_id=""):
    s = servers.get(int(server_id or 0))
    return json.dumps(s) if s else ""


def cert_detail(is_radius="", user="", pool_id=""):
    cert = seed["certpools"].get(pool_id)
    return json.dumps(cert) if cert else ""


def req_auth(group=""):
    pool = seed["sharedCredentials"].get(group)
    return json.dumps(random.choice(pool)) if pool else ""


def online_count(user_id, user):
    return sum(1 for u in sessions.values() if u == user_id) + (1 if user in radius else 0)


def check_max_online(user_id="", user=""):
    account = accounts.get(user)
    if account is None:
        return -1
    return 1 if online_count(int(user_id), user) >= account["maxconnect"] else 0


def unradius_connect(session="", user_id="", user="", server_id="", host="", calling="", auth_id=""):
    if not session or user not in accounts:
        return -1
    sessions[session] = int(user_id)
    return 0


def closed(found):
    return 1 if found else -1


def sync_history(user_id="", server_id="", session="", is_radius=""):
    history_by_id[int(user_id)] = session
    return ""


def radius_connect(user="", server_id=""):
    radius[user] = int(server_id)
    history_by_name[user] = user
    return 0


def sync_server_recent(user_id="", server_id=""):
    recent[int(user_id)] = int(server_id)
    return ""


OPS = {
    "Userlogin": userlogin,
    "SendSms": send_sms,
    "GetSendSmsMessage": lambda: last_sms[0],
    "ClientRegister": client_register,
    "GetDetail": get_detail,
    "SyncServerRecent": sync_server_recent,
    "GetServerRecent": lambda count="", user_id="": recent.get(int(user_id or 0), 0),
    "GetServerDetail": server_detail,
    "GetCertDetail": cert_detail,
    "ReqAuth": req_auth,
    "CheckMaxOnline": check_max_online,
    "UnRadiusConnect": unradius_connect,
    "UnRadiusDisConnect": lambda session="": closed(sessions.pop(session, None) is not None),
    "RadiusConnect": radius_connect,
    "RadiusDisConnect": lambda user="": closed(radius.pop(user, None) is not None),
    "RefreshOnline": lambda session="": 0 if session in sessions else -1,
    "SyncHistory": sync_history,
    "GetHistorySessionForUserID": lambda user_id="": history_by_id.get(int(user_id or 0), ""),
    "DelHistoryForUserID": lambda user_id="": history_by_id.pop(int(user_id or 0), ""),
    "GetHistoryForUserName": lambda user="": history_by_name.get(user, ""),
    "DelHistoryForUserName": lambda user="": history_by_name.pop(user, ""),
}


class Api(socketserver.StreamRequestHandler):
    def handle(self):
        op, *args = self.rfile.readline().decode().rstrip("\n").split("\t")
        try:
            with lock:
                answer = OPS[op](*args)
        except (KeyError, TypeError, ValueError) as e:
            print("bad request %r: %r" % (op, e), file=sys.stderr)
            answer = ""
        self.wfile.write(str(answer).encode())


class Vpn(socketserver.StreamRequestHandler):
    def handle(self):
        user, _, password = self.rfile.readline().decode().rstrip("\n").partition("\t")
        with lock:
            pooled = any(c["username"] == user and c["passwd"] == password
                         for pool in seed["sharedCredentials"].values() for c in pool)
            ok = pooled or (user in accounts and accounts[user]["password"] == password)
        if not ok:
            self.wfile.write(b"AUTH_FAILED\n")
            return
        self.wfile.write(b"OK 10.8.0.%d\n" % random.randrange(2, 250))
        for line in self.rfile:
            self.wfile.write(line)


def main():
    host, port = (sys.argv[1] if len(sys.argv) > 1 else "127.0.0.1:8765").rsplit(":", 1)
    socketserver.ThreadingTCPServer.allow_reuse_address = True
    socketserver.ThreadingTCPServer.daemon_threads = True
    api = socketserver.ThreadingTCPServer((host, int(port)), Api)
    vpn = socketserver.ThreadingTCPServer((host, seed["vpnPort"]), Vpn)
    threading.Thread(target=vpn.serve_forever, daemon=True).start()
    print("API stand-in on %s:%s, VPN endpoint on port %d" % (host, port, seed["vpnPort"]), flush=True)
    api.serve_forever()


if __name__ == "__main__":
    main()
