#!/usr/bin/env python3
# Stand-in for the partslink24 POI server (part 014_pl24). A test replacement, not the real server:
# listens on 127.0.0.1, takes the XML requests the connector posts (namespace
# http://www.partslink24.com/poi), checks the poi:authentication (an order token, or
# account/user/password of an account in the data file), answers poi:order-retrieval with the
# order from the data file (status, catalog brand, options, customer, addresses, order and delivery
# date, items, comments)
# and marks the order locked on poi:order-lock. Unknown orders, bad credentials, orders locked
# already and unknown requests are answered with response-status status="error" and a message.
# Orders are loaded from orders.json and kept in memory.
#
#   python3 stubs/poi/poi_stub.py [--port 18094] [--orders stubs/poi/orders.json]
"""partslink24 POI stand-in (Python 3 stdlib only)."""

import argparse
import copy
import json
import os
import sys
import threading
import xml.etree.ElementTree as ET
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
NS = "http://www.partslink24.com/poi"
ADDRESS_FIELDS = ("gender", "title", "first-name", "last-name", "company", "department", "position",
                  "phone", "fax", "email", "address1", "address2", "po-box", "postal-code", "city",
                  "province")


def q(name):
    return "{%s}%s" % (NS, name)


class PoiError(Exception):
    def __init__(self, error_type, text):
        super().__init__(text)
        self.error_type = error_type
        self.text = text


class Store:
    """Accounts and orders from the data file; guarded by one lock."""

    def __init__(self, orders_file):
        with open(orders_file, encoding="utf-8") as f:
            data = json.load(f)
        self.lock = threading.Lock()
        self.accounts = data["accounts"]
        self.orders = {o["order-id"]: copy.deepcopy(o) for o in data["orders"]}

    def find(self, auth, order_id):
        """The order the credentials may see, else a PoiError."""
        token = auth.get("token")
        order = self.orders.get(order_id)
        if token:
            if order is None or order.get("token") != token:
                # a token opens exactly one order; an unknown id is reported as such
                if order is None:
                    raise PoiError("unknown-order", "Order '%s' not found" % order_id)
                raise PoiError("authentication", "Invalid token")
            return order
        account = next((a for a in self.accounts
                        if a["account"] == auth.get("account") and a["user"] == auth.get("user")
                        and a["password"] == auth.get("password")), None)
        if account is None:
            raise PoiError("authentication", "Invalid account, user or password")
        if order is None or order["account"] != account["account"]:
            raise PoiError("unknown-order", "Order '%s' not found" % order_id)
        return order

    def retrieve(self, auth, order_id):
        with self.lock:
            return copy.deepcopy(self.find(auth, order_id))

    def lock_order(self, auth, order_id, application):
        with self.lock:
            order = self.find(auth, order_id)
            if order.get("locked"):
                raise PoiError("order-locked", "Order '%s' is locked already" % order_id)
            if not order.get("lockable"):
                raise PoiError("order-not-lockable", "Order '%s' cannot be locked" % order_id)
            order["locked"] = True
            order["lockable"] = False
            order["locked-by"] = application
            return copy.deepcopy(order)


def text(v):
    if isinstance(v, bool):
        return "true" if v else "false"
    return str(v)


def sub(parent, name, attrs=None, body=None):
    el = ET.SubElement(parent, q(name), {k: text(v) for k, v in (attrs or {}).items() if v is not None})
    if body is not None:
        el.text = body
    return el


def add_address(parent, name, address, attrs=None):
    el = sub(parent, name, attrs)
    for field in ADDRESS_FIELDS:
        if field in address:
            sub(el, field, body=text(address[field]))
    if "country" in address:
        sub(el, "country", {"code": address["country"]})
    return el


def add_order_status(parent, order):
    status = sub(parent, "order-status", {"order-id": order["order-id"], "status-code": order["status-code"],
                                          "locked": order["locked"], "lockable": order["lockable"]})
    sub(status, "catalog", {"brand": order["brand"]})


def add_order(parent, order):
    el = sub(parent, "order")
    add_order_status(el, order)
    sub(el, "catalog", {"brand": order["brand"]})
    sub(el, "options", {"order-type": order.get("order-type"), "currency": order.get("currency"),
                        "vat-rate": order.get("vat-rate"), "discount-amount": order.get("discount-amount")})
    if "customer" in order:
        add_address(el, "customer-data", order["customer"],
                    {"customer-number": order.get("customer-number"),
                     "customer-reference": order.get("customer-reference")})
    for name in ("shipping-address", "billing-address"):
        if name in order:
            add_address(el, name, order[name])
    if "order-date" in order or "delivery-date" in order:
        sub(el, "submission-data", {k: order.get(k) for k in ("order-date", "delivery-date")})
    for item in order.get("items", []):
        attrs = {k: item.get(k) for k in ("pos", "sub-pos", "part-number", "description", "quantity",
                                          "retail-price", "recommended-retail-price", "discount", "vin",
                                          "comment")}
        sub(el, "order-item", attrs)
    for c in order.get("comments", []):
        sub(el, "order-comment", {k: v for k, v in c.items() if k != "text"}, c["text"])


def response(verb, status, error=None):
    ET.register_namespace("poi", NS)
    root = ET.Element(q("response"), {"version": "1.0", "verb": verb})
    rs = sub(root, "response-status", {"status": status,
                                       "timestamp": datetime.now(timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")})
    if error is not None:
        sub(rs, "message", {"type": "error", "error-type": error.error_type, "lang": "en"}, error.text)
    return root


def handle(store, body):
    """Answers one request document; returns the response root element."""
    try:
        req = ET.fromstring(body)
    except ET.ParseError as e:
        return response("unknown", "error", PoiError("invalid-request", "Request is not XML: %s" % e))
    auth_el = req.find(q("authentication"))
    auth = dict(auth_el.attrib) if auth_el is not None else {}
    retrieval = req.find(q("order-retrieval"))
    lock = req.find(q("order-lock"))
    try:
        if retrieval is not None:
            order = store.retrieve(auth, retrieval.get("order-id"))
            root = response("retrieve-order", "ok")
            add_order(root, order)
            return root
        if lock is not None:
            order = store.lock_order(auth, lock.get("order-id"), auth.get("application"))
            root = response("lock-order", "ok")
            add_order_status(root, order)
            return root
        raise PoiError("invalid-request", "Neither order-retrieval nor order-lock in the request")
    except PoiError as e:
        verb = "retrieve-order" if retrieval is not None else "lock-order" if lock is not None else "unknown"
        return response(verb, "error", e)


def make_handler(store):
    class Handler(BaseHTTPRequestHandler):
        def do_POST(self):
            length = int(self.headers.get("Content-Length", 0))
            body = self.rfile.read(length)
            root = handle(store, body)
            out = ET.tostring(root, encoding="utf-8", xml_declaration=True)
            self.send_response(200)
            self.send_header("Content-Type", "text/xml; charset=UTF-8")
            self.send_header("Content-Length", str(len(out)))
            self.end_headers()
            self.wfile.write(out)

        def log_message(self, fmt, *args):
            sys.stderr.write("poi-stub: " + (fmt % args) + "\n")

    return Handler


def main():
    ap = argparse.ArgumentParser(description=__doc__)
    ap.add_argument("--port", type=int, default=18094, help="0 picks a free port")
    ap.add_argument("--orders", default=os.path.join(HERE, "orders.json"))
    args = ap.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), make_handler(Store(args.orders)))
    print("poi-stub listening on 127.0.0.1:%d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
