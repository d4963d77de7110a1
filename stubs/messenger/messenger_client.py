#!/usr/bin/env python3
# Stand-in for the desktop messenger (the client side of part 011's messenger server), for local runs.
# It finds the server by a UDP datagram, registers over TCP (UTF-8 XML messages ended by byte 26) with
# a version, host, locale, e-mail address and brand filter, sends alive-check and list-message-filter,
# prints every message the server sends (status, notifications, order finished, software update),
# downloads the setup file from the address a software-update message names, and closes the connection.
# Usage: messenger_client.py [--port 3001] [--version 5.1] [--brands VW,BMW] [--email a@b.test] [--wait 5]
import argparse, re, socket, time, urllib.request

ap = argparse.ArgumentParser()
ap.add_argument("--host", default="localhost")
ap.add_argument("--port", type=int, default=3001)
ap.add_argument("--version", default=None, help="client version; left out when not given")
ap.add_argument("--brands", default="", help="brand codes for the message filter; empty = include all")
ap.add_argument("--email", action="append", default=[])
ap.add_argument("--wait", type=float, default=3, help="seconds to listen for pushed messages")
a = ap.parse_args()

udp = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
udp.settimeout(3)
udp.sendto(b"messenger?", (a.host, a.port))
print("UDP answer:", udp.recvfrom(256)[0].decode())

s = socket.create_connection((a.host, a.port))
ids = iter(range(1, 1000))

def send(action):
    s.sendall(('<messenger version="2.0" request-id="c%d">%s</messenger>' % (next(ids), action)).encode("utf-8") + b"\x1a")

def messages(seconds):
    s.settimeout(seconds)
    data = b""
    try:
        while True:
            chunk = s.recv(4096)
            if not chunk:
                print("connection closed by the server")
                return
            data += chunk
            while b"\x1a" in data:
                msg, data = data.split(b"\x1a", 1)
                yield re.sub(r"<\?xml[^>]*\?>", "", msg.decode("utf-8"))
    except socket.timeout:
        return

version = '<version update-level="0">%s</version>' % a.version if a.version else ""
brands = "".join('<brand code="%s"/>' % b for b in a.brands.split(",") if b)
flt = '<message-filter>%s</message-filter>' % brands if brands else '<message-filter include-all="true"/>'
emails = "".join("<notification-email>%s</notification-email>" % e for e in a.email)
send("<register-client>%s<hostname>%s</hostname><hostuser>tester</hostuser><locale>en</locale>%s%s</register-client>"
     % (version, socket.gethostname(), emails, flt))
send("<alive-check/>")
send("<list-message-filter/>")
for m in messages(a.wait):
    print("<-", m)
    up = re.search(r"<http-host>(.*?)</http-host><http-port>(.*?)</http-port><http-path>(.*?)</http-path>", m)
    if up:
        body = urllib.request.urlopen("http://%s:%s%s" % up.groups()).read()
        print("   downloaded %d bytes from %s:%s%s" % ((len(body),) + up.groups()))
send("<close-connection/>")
time.sleep(0.2)
s.close()
