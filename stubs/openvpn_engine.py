#!/usr/bin/env python3
"""Stand-in for the OpenVPN engine and its tun device (the real engine can't run here).

Started by OpenVPNService as `<xinhuo.engine> --config FILE`. It reads the config's remote,
connect-retry, auth-user-pass, key and management options, connects to the app's management
socket (management-client) and speaks that subset of OpenVPN's management interface: hold release,
state on, bytecount N, username/password answers to >PASSWORD requests, signal SIGTERM. It then
really tries the remote over TCP (the VPN endpoint of stubs/api_server.py) and reports the states
that follow from what happens, with >BYTECOUNT lines counting the bytes exchanged while up.
"""
import socket
import sys
import threading
import time

out_lock = threading.Lock()
answers = {}
events = {name: threading.Event() for name in ("hold", "stop", "Auth", "Private Key")}
bytecount_interval = [0]


def parse(path):
    options, block = {}, None
    for line in open(path, encoding="utf-8"):
        words = line.split()
        if block:
            options[block] += line
            if line.strip() == "</%s>" % block:
                block = None
        elif words and words[0].startswith("<") and not words[0].startswith("</"):
            block = words[0][1:-1]
            options[block] = ""
        elif words and not words[0].startswith(("#", ";")):
            options.setdefault(words[0], words[1:])
    return options


def send(mgmt, line):
    with out_lock:
        mgmt.sendall((line + "\n").encode())


def state(mgmt, name, message="", address=""):
    send(mgmt, ">STATE:%d,%s,%s,%s,,,," % (time.time(), name, message, address))


def unquote(word):
    if word.startswith('"') and word.endswith('"'):
        word = word[1:-1].replace('\\"', '"').replace("\\\\", "\\")
    return word


def read_commands(mgmt):
    for raw in mgmt.makefile(encoding="utf-8"):
        line = raw.strip()
        if line == "hold release":
            events["hold"].set()
        elif line.startswith("bytecount "):
            bytecount_interval[0] = int(line.split()[1])
        elif line.startswith(("username ", "password ")):
            kind, _, rest = line.partition(" ")
            realm, value = rest[1:].split("' ", 1)
            answers[(realm, kind)] = unquote(value)
            if kind == "password":
                events[realm].set()
        elif line.startswith("signal SIG"):
            events["stop"].set()
        send(mgmt, "SUCCESS: %s" % line.split(" ")[0])
    events["stop"].set()


def ask(mgmt, realm, request):
    send(mgmt, ">PASSWORD:Need '%s' %s" % (realm, request))
    while not events[realm].wait(0.2):
        if events["stop"].is_set():
            return None
    return answers.get((realm, "password"))


def run(options, mgmt):
    host, port = options["remote"][0], int(options["remote"][1])
    retry_max = int(options.get("connect-retry-max", ["5"])[0])
    retry_delay, retry_max_delay = (int(x) for x in options.get("connect-retry", ["2", "300"])[:2])
    stop = events["stop"]
    if "ENCRYPTED" in options.get("key", "") and not ask(mgmt, "Private Key", "password"):
        send(mgmt, ">PASSWORD:Verification Failed: 'Private Key'")
        return
    user = password = ""
    if "auth-user-pass" in options:
        password = ask(mgmt, "Auth", "username/password")
        user = answers.get(("Auth", "username"), "")
        if password is None:
            return
    attempts = 0
    while not stop.is_set():
        state(mgmt, "RESOLVE")
        state(mgmt, "TCP_CONNECT")
        try:
            remote = socket.create_connection((host, port), timeout=5)
        except OSError as e:
            attempts += 1
            state(mgmt, "RECONNECTING", type(e).__name__)
            if attempts >= retry_max:
                return
            stop.wait(min(retry_delay * attempts, retry_max_delay))
            continue
        with remote:
            state(mgmt, "WAIT")
            state(mgmt, "AUTH")
            remote.sendall(("%s\t%s\n" % (user, password)).encode())
            reader = remote.makefile("rb")
            reply = reader.readline().decode().split()
            if reply[:1] != ["OK"]:
                send(mgmt, ">PASSWORD:Verification Failed: 'Auth'")
                return
            state(mgmt, "GET_CONFIG")
            state(mgmt, "ASSIGN_IP", "", reply[1])
            state(mgmt, "ADD_ROUTES")
            state(mgmt, "CONNECTED", "SUCCESS", reply[1])
            received, sent = len(" ".join(reply)) + 1, len(user) + len(password) + 2
            while not stop.wait(max(bytecount_interval[0], 1)):
                ping = b"PING %f\n" % time.time()
                try:
                    remote.sendall(ping)
                    echo = reader.readline()
                except OSError:
                    echo = b""
                if not echo:
                    state(mgmt, "RECONNECTING", "connection-reset")
                    break
                sent, received = sent + len(ping), received + len(echo)
                if bytecount_interval[0]:
                    send(mgmt, ">BYTECOUNT:%d,%d" % (received, sent))


def main():
    options = parse(sys.argv[sys.argv.index("--config") + 1])
    mhost, mport = options["management"][:2]
    mgmt = socket.create_connection((mhost, int(mport)))
    send(mgmt, ">INFO:OpenVPN Management Interface Version 3 -- type 'help' for more info")
    threading.Thread(target=read_commands, args=(mgmt,), daemon=True).start()
    if "management-hold" in options:
        send(mgmt, ">HOLD:Waiting for hold release:0")
        while not events["hold"].wait(0.2):
            if events["stop"].is_set():
                return
    try:
        run(options, mgmt)
    finally:
        state(mgmt, "EXITING", "SIGTERM" if events["stop"].is_set() else "exit-with-error")
        mgmt.close()


if __name__ == "__main__":
    main()
