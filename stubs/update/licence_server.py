#!/usr/bin/env python3
# Stand-in for the licence server (part 017_update). A test replacement that always refuses:
# every request, including the ping GET /license-allocation/licenseserver/ext/ping, is answered
# 403, so the connector records the licence server as not available.
#
#   python3 stubs/update/licence_server.py [--port 18418]
"""Licence server stand-in (Python 3 stdlib only); refuses everything."""

import argparse
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        sys.stderr.write("licence-server: " + (fmt % args) + "\n")

    def refuse(self):
        body = b"refused\n"
        self.send_response(403)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    do_GET = do_POST = do_HEAD = refuse


def main():
    parser = argparse.ArgumentParser(description=__doc__)
    parser.add_argument("--port", type=int, default=18418)
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("licence server stand-in (refuses all) on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
