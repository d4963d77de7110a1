#!/usr/bin/env python3
# Stand-in for the relay server of the relay client plugin (003_combox), for local runs and tests.
# It speaks the relay protocol (XML <relay-message> posted to relay.url) from what it is sent:
# register-client sets the COMBOXSESSIONID cookie and answers with the dealer data of
# relay_data.json; await-request is held for its timeout and hands out the next command a tester
# queued (a command stays queued until a poll that is still waiting took it: a poll the client
# dropped, e.g. after a stall, a re-registration or a restart, gets none); results, email and
# close-session are printed and answered OK; client-credentials is answered with a technical user.
# Not the real relay server.
#
#   python3 stubs/relay/relay_stub.py [--port 18080] [--data relay_data.json]   start the stand-in
#   python3 stubs/relay/relay_stub.py queue FILE [--port 18080]                 queue a command
#   GET  /results            the messages received so far (JSON), GET /sessions the open sessions
#   POST /queue              body: the command XML (an action element or a whole relay-message)
#   POST /control/expire     drops all sessions (the next message gets SESSION_EXPIRED)
#   POST /control/stall?seconds=N   the next await-request is held N s past its timeout
import argparse, collections, http.cookies, json, os, select, socket, sys, threading, time, urllib.request, uuid
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

VERSION = "2.2"
commands = collections.deque()
queued = threading.Condition()
received = []
sessions = {}
lock = threading.Lock()
state = {"stall": 0, "next_id": 1, "data": {}}


def log(text):
    print(time.strftime("%H:%M:%S"), text, flush=True)


def message(request_id, action_xml):
    return ('<?xml version="1.0" encoding="UTF-8"?><relay-message version="%s" request-id="%s">%s'
            '</relay-message>' % (VERSION, request_id or "", action_xml)).encode("utf-8")


def response(code, text=None):
    body = "<message>%s</message>" % esc(text) if text else ""
    return '<response code="%s">%s</response>' % (code, body)


def esc(text):
    return (str(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace('"', "&quot;"))


def attrs(d):
    return "".join(' %s="%s"' % (k, esc(v)) for k, v in d.items() if v is not None)


def register_result(action):
    data = state["data"]
    services = [(s.get("name"), [b.text for b in s.iter("brand")]) for s in action.iter("service")]
    components = [c.get("name") or (c.findtext("name") or "") for c in action.iter("component")]
    brands = [(b.get("name"), b.get("dms-index"), [c.text for c in b.iter("command")])
              for b in action.findall("./commands-available/brand")]
    log("register-client account=%s user=%s host=%s services=%s components=%s commands=%s" % (
        action.findtext("account-login"), action.findtext("user-login"), action.findtext("hostname"),
        services, components, brands))
    xml = '<register-client-result code="OK">'
    if data.get("dealer-address"):
        xml += "<dealer-address%s/>" % attrs(data["dealer-address"])
    if data.get("open-orders"):
        xml += "<open-orders>%s</open-orders>" % "".join(
            "<order%s/>" % attrs(o) for o in data["open-orders"])
    if data.get("dealer-brands"):
        xml += "<dealer-brands>%s</dealer-brands>" % "".join(
            "<brand%s>%s</brand>" % (attrs({k: v for k, v in b.items() if k != "user24"}), esc(b["user24"]))
            for b in data["dealer-brands"])
    return xml + "</register-client-result>"


def wrap_command(xml_text):
    """A queued command: an action element or a whole relay-message; gets a fresh request-id."""
    root = ET.fromstring(xml_text)
    if root.tag == "relay-message":
        root = list(root)[0]
    with lock:
        request_id = "req-%d" % state["next_id"]
        state["next_id"] += 1
    return request_id, ET.tostring(root, encoding="unicode")


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        pass

    def send(self, body, status=200, ctype="text/xml", cookie=None):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.send_header("Connection", "close")
        if cookie:
            self.send_header("Set-Cookie", "COMBOXSESSIONID=%s; Path=/" % cookie)
        self.end_headers()
        try:
            self.wfile.write(body)
            self.wfile.flush()
            return True
        except (BrokenPipeError, ConnectionResetError):
            log("client gave up before the answer")
            return False

    def dropped(self):
        """True when the client has closed this connection (it reads as at its end)."""
        try:
            if not select.select([self.connection], [], [], 0)[0]:
                return False
            return self.connection.recv(1, socket.MSG_PEEK) == b""
        except OSError:
            return True

    def do_GET(self):
        if self.path.startswith("/results"):
            with lock:
                body = json.dumps(received, indent=1)
            self.send(body.encode(), ctype="application/json")
        elif self.path.startswith("/sessions"):
            with lock:
                body = json.dumps(sessions)
            self.send(body.encode(), ctype="application/json")
        else:
            self.send(b"not found", 404, "text/plain")

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("utf-8") if length else ""
        if self.path.startswith("/queue"):
            request_id, xml = wrap_command(body)
            with queued:
                commands.append((request_id, xml))
                queued.notify()
            log("queued %s: %s" % (request_id, xml))
            return self.send(json.dumps({"request-id": request_id}).encode(), ctype="application/json")
        if self.path.startswith("/control/expire"):
            with lock:
                sessions.clear()
            log("all sessions dropped")
            return self.send(b"ok", ctype="text/plain")
        if self.path.startswith("/control/stall"):
            state["stall"] = int(self.path.split("seconds=")[-1])
            return self.send(b"ok", ctype="text/plain")
        self.relay(body)

    def relay(self, body):
        try:
            root = ET.fromstring(body)
            action = list(root)[0]
        except Exception as e:  # what the relay answers to an unreadable request
            return self.send(message(None, response("ERROR", "Request caused JAXBException")))
        request_id, name = root.get("request-id"), action.tag
        cookies = http.cookies.SimpleCookie(self.headers.get("Cookie") or "")
        session = cookies["COMBOXSESSIONID"].value if "COMBOXSESSIONID" in cookies else None
        entry = {"time": time.time(), "request-id": request_id, "action": name, "xml": body}
        with lock:
            received.append(entry)
        if name == "register-client":
            session = uuid.uuid4().hex
            with lock:
                sessions[session] = {"account": action.findtext("account-login"),
                                     "host": action.findtext("hostname")}
            return self.send(message(request_id, register_result(action)), cookie=session)
        if name == "client-credentials":
            user = action.findtext("user-login") or ""
            log("client-credentials account=%s user=%s" % (action.findtext("account-login"), user))
            result = ("<client-credentials-result><account-login>%s</account-login><user-login>combox-%s"
                      "</user-login><user-password>%s</user-password></client-credentials-result>" % (
                          esc(action.findtext("account-login") or ""), esc(user), uuid.uuid4().hex[:12]))
            return self.send(message(request_id, result))
        with lock:
            known = session in sessions
        if not known:
            log("%s without a valid session -> SESSION_EXPIRED" % name)
            return self.send(message(request_id, response("SESSION_EXPIRED")))
        if name == "await-request":
            timeout = int(action.get("timeout") or 30)
            hold = max(1, timeout - 1) + state["stall"]
            state["stall"] = 0
            end = time.time() + hold
            while time.time() < end:
                if self.dropped():
                    log("await-request (timeout %s s) dropped by the client" % timeout)
                    return
                with queued:
                    if not commands:
                        queued.wait(min(0.5, max(0, end - time.time())))
                    if not commands or self.dropped():
                        continue
                    cmd_id, xml = commands.popleft()
                log("await-request (timeout %s s) -> %s %s" % (timeout, cmd_id, xml))
                if not self.send(message(cmd_id, xml)):
                    with queued:
                        commands.appendleft((cmd_id, xml))
                        queued.notify()
                    log("%s queued again" % cmd_id)
                return
            return self.send(message(request_id, response("OK")))
        if name == "close-session":
            with lock:
                sessions.pop(session, None)
            log("close-session")
        elif name == "email":
            log("email template=%s to=%s parameters=%s" % (
                action.get("template"),
                [(t.get("email-address"), t.get("locale")) for t in action.iter("to")],
                {p.get("name"): p.text for p in action.iter("parameter")}))
        else:
            log("result %s for %s: %s" % (name, request_id, body))
        self.send(message(request_id, response("OK")))


def main():
    if len(sys.argv) > 1 and sys.argv[1] == "queue":
        p = argparse.ArgumentParser()
        p.add_argument("cmd"), p.add_argument("file"), p.add_argument("--port", type=int, default=18080)
        a = p.parse_args()
        with open(a.file, "rb") as f:
            req = urllib.request.Request("http://127.0.0.1:%d/queue" % a.port, data=f.read(), method="POST")
        print(urllib.request.urlopen(req).read().decode())
        return
    p = argparse.ArgumentParser()
    p.add_argument("--port", type=int, default=18080)
    p.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "relay_data.json"))
    a = p.parse_args()
    with open(a.data) as f:
        state["data"] = json.load(f)
    server = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    server.daemon_threads = True
    log("relay stand-in listening on http://127.0.0.1:%d/relay/connector/request" % a.port)
    server.serve_forever()


if __name__ == "__main__":
    main()
