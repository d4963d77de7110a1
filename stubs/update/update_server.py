#!/usr/bin/env python3
# Stand-in for the software update server (part 017_update). A test replacement, not the real
# server: listens on 127.0.0.1 and answers the update query
#   GET <any path>?service=...&ticket=T&entity=<name>;<level>...&account=A&user=U&beta=0|1&all=0
# with the updates it holds in a folder (listed in <folder>/updates.csv: entity name, from and to
# level, status, beta flag, key, file name; size and MD5 are taken from the file itself), as
#   <updates service date><for-entity name level><update from to status uri size md5 key filename/>
# for each entity asked, and serves the files under /files/<file name>. A query without a ticket
# issued for the account and user it names is refused (403).
#
#   python3 stubs/update/update_server.py [--port 18417] [--folder stubs/update/updates] [--log FILE]
"""Update server stand-in (Python 3 stdlib only)."""

import argparse
import csv
import hashlib
import os
import sys
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlsplit
from xml.sax.saxutils import quoteattr

HERE = os.path.dirname(os.path.abspath(__file__))


def read_updates(folder):
    """The updates held in the folder, one dict per line of updates.csv."""
    updates = []
    with open(os.path.join(folder, "updates.csv"), newline="", encoding="utf-8") as f:
        for row in csv.reader(f, delimiter=";"):
            if not row or row[0].startswith("#"):
                continue
            name, level_from, level_to, status, beta, key, file_name = [c.strip() for c in row]
            path = os.path.join(folder, file_name)
            with open(path, "rb") as data:
                content = data.read()
            updates.append({"name": name, "from": int(level_from), "to": int(level_to), "status": status,
                            "beta": beta == "1", "key": key, "filename": file_name,
                            "size": len(content), "md5": hashlib.md5(content).hexdigest()})
    return updates


class Handler(BaseHTTPRequestHandler):
    folder = None
    log_file = None

    def log_message(self, fmt, *args):
        sys.stderr.write("update-server: " + (fmt % args) + "\n")

    def record(self, line):
        if self.log_file:
            with open(self.log_file, "a", encoding="utf-8") as f:
                f.write(line + "\n")

    def send(self, code, body, content_type):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path.startswith("/files/"):
            return self.serve_file(unquote(url.path[len("/files/"):]))
        self.record("query " + url.query)
        query = parse_qs(url.query)
        ticket = query.get("ticket", [""])[0]
        account, user = query.get("account", [""])[0], query.get("user", [""])[0]
        # The native library's stand-in forms the ticket as <organization>/<user>/<checksum>.
        if not ticket.startswith(account + "/" + user + "/") or not account or not user:
            return self.send(403, b"invalid ticket\n", "text/plain")
        beta = query.get("beta", ["0"])[0] == "1"
        held = read_updates(self.folder)
        host = self.headers.get("Host", "127.0.0.1:%d" % self.server.server_address[1])
        now = datetime.now(timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")
        out = ['<?xml version="1.0" encoding="UTF-8"?>',
               '<updates service=%s date="%s">' % (quoteattr(query.get("service", [""])[0]), now)]
        for entity in query.get("entity", []):
            name, _, level = entity.rpartition(";")
            level = int(level or 0)
            out.append('<for-entity name=%s level="%d">' % (quoteattr(name), level))
            # The chain of updates from the installed level on, in level order.
            for u in sorted(held, key=lambda u: u["from"]):
                if u["name"] != name or u["from"] < level or (u["beta"] and not beta):
                    continue
                uri = "http://%s/files/%s" % (host, quote(u["filename"]))
                out.append('<update from="%d" to="%d" status="%s" uri=%s size="%d" md5="%s" key=%s filename=%s/>'
                           % (u["from"], u["to"], u["status"], quoteattr(uri), u["size"], u["md5"],
                              quoteattr(u["key"]), quoteattr(u["filename"])))
            out.append('</for-entity>')
        out.append('</updates>')
        self.send(200, "\n".join(out).encode("utf-8"), "application/xml; charset=UTF-8")

    def serve_file(self, name):
        self.record("file " + name)
        path = os.path.join(self.folder, name)
        if "/" in name or name.startswith(".") or not os.path.isfile(path):
            return self.send(404, b"no such file\n", "text/plain")
        with open(path, "rb") as f:
            self.send(200, f.read(), "application/octet-stream")


def main():
    parser = argparse.ArgumentParser(description=__doc__)
    parser.add_argument("--port", type=int, default=18417)
    parser.add_argument("--folder", default=os.path.join(HERE, "updates"))
    parser.add_argument("--log", help="file to append each query and download to")
    args = parser.parse_args()
    Handler.folder = os.path.abspath(args.folder)
    Handler.log_file = args.log
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("update server stand-in on http://127.0.0.1:%d, updates in %s" % (server.server_address[1], Handler.folder),
          flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
