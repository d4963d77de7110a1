#!/usr/bin/env python3
# Stand-in for a dealer system speaking the "BB" MESSAGE protocol v1.4.0.0 (part 010_dmsvw).
# A test replacement, not the real DMS: listens on 127.0.0.1, takes the XML the connector posts to
# <url>/ShopData.bb, <url>/WorkshopOrder.bb and <url>/SparepartOrder.bb and answers
# GetStockInformation from a small stock file (stock.csv), ListOrder / GetOrder from the orders it
# keeps per category (loaded from orders.json, kept in memory) and applies UpdateOrder items to the
# order it names. Unknown dealers, orders and articles are answered with EXCEPTION/ERROR.
#
#   python3 stubs/dmsbb/dmsbb_stub.py [--port 18089] [--stock stock.csv] [--orders orders.json]
"""BB DMS stand-in (Python 3 stdlib only)."""

import argparse
import csv
import json
import os
import sys
import threading
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
CATEGORIES = ("WorkshopOrder", "SparepartOrder")

# Error codes: 1114/1115/1116 are the article-level codes the connector passes over; the rest fail.
CODE_UNKNOWN_ARTICLE = "1114"
CODE_ARTICLE_NOTE = "1115"
CODE_UNKNOWN_DEALER = "1001"
CODE_UNKNOWN_ORDER = "2001"
CODE_UNKNOWN_REQUEST = "9001"


class Store:
    """Stock per article and orders per category; guarded by one lock."""

    def __init__(self, stock_file, orders_file):
        self.lock = threading.Lock()
        self.stock = {}
        with open(stock_file, newline="", encoding="utf-8") as f:
            for row in csv.DictReader(f, delimiter=";"):
                self.stock[row["sparepart_no"].strip()] = row
        with open(orders_file, encoding="utf-8") as f:
            data = json.load(f)
        self.dealers = set(data.get("dealers", []))
        self.orders = {c: {o["order_no"]: o for o in data.get(c, [])} for c in CATEGORIES}
        self.next_item = 1000


def params_of(request):
    out = {}
    for p in request.findall("PARAM"):
        out.setdefault(p.get("NAME"), []).append((p.text or "").strip())
    return out


def first(params, name):
    values = params.get(name)
    return values[0] if values else None


def sub(parent, tag, text=None, **attrs):
    e = ET.SubElement(parent, tag, {k: v for k, v in attrs.items() if v is not None})
    if text is not None:
        e.text = str(text)
    return e


def add_error(exception, level, code, text, topic_ref=None, topic=None):
    err = sub(exception, "ERROR", LEVEL=level)
    sub(err, "CODE", code)
    sub(err, "TEXT", text)
    if topic_ref is not None:
        sub(err, "TOPIC", topic, REF=topic_ref)


def order_element(parent, order, brand_id, dealer, country):
    o = sub(parent, "ORDER", COUNTRY_CODE=country, BRAND_ID=order.get("brand_id", brand_id), DEALER=dealer)
    sub(o, "ORDER_NO", order["order_no"])
    sub(o, "ORDER_TYPE", order.get("order_type", ""), TYPE=order.get("order_type_code"))
    sub(o, "ORDER_STATUS", order.get("order_status", ""))
    sub(o, "STATUS", order.get("status", ""))
    sub(o, "DATE", order["date"])
    sub(o, "CUSTOMER_REF", order.get("customer_ref", ""))
    if order.get("vehicle_ref"):
        sub(o, "VEHICLE_REF", order["vehicle_ref"])
    return o


def sparepart_element(parent, item):
    sp = sub(parent, "SPAREPART")
    sub(sp, "SPAREPART_NO", item["sparepart_no"])
    if item.get("description"):
        sub(sp, "DESCRIPTION", item["description"], LANG=item.get("lang", "de"))
    sub(sp, "STOCKS", item["quantity"], TYPE="ORDER")
    if item.get("price"):
        sub(sp, "PRICE", item["price"], CURRENCY=item.get("currency", "EUR"), TYPE="NET")
    if item.get("vat"):
        sub(sp, "TAXCODE", "VAT", RATE=item["vat"])
    return sp


class Handler(BaseHTTPRequestHandler):
    store = None

    def log_message(self, fmt, *args):
        sys.stderr.write("dmsbb-stub: " + (fmt % args) + "\n")

    def do_POST(self):
        length = int(self.headers.get("Content-Length", "0"))
        body = self.rfile.read(length)
        target = self.path.split("?")[0].rstrip("/").rsplit("/", 1)[-1]
        if not target.endswith(".bb"):
            self.send_error(404)
            return
        try:
            request = ET.fromstring(body).find("COMMAND/REQUEST")
        except ET.ParseError as e:
            self.send_error(400, str(e))
            return
        answer = ET.Element("MESSAGE", DTD="XMLMSG", VERSION="1.4.0.0")
        exception = ET.Element("EXCEPTION")
        name = request.get("NAME") if request is not None else None
        dtd = target[:-3]
        params = params_of(request) if request is not None else {}
        sys.stderr.write("dmsbb-stub: %s %s %s\n" % (name, target, " ".join(
            "%s=%s" % (k, ",".join(v)) for k, v in params.items())))
        with self.store.lock:
            if first(params, "DEALER") not in self.store.dealers:
                add_error(exception, "Error", CODE_UNKNOWN_DEALER, "Unknown dealer '%s'" % first(params, "DEALER"))
            elif name == "GetStockInformation" and dtd == "ShopData":
                self.stock_information(answer, exception, request, params)
            elif name in ("ListOrder", "GetOrder", "UpdateOrder") and dtd in CATEGORIES:
                getattr(self, name.lower())(answer, exception, request, params, dtd)
            else:
                add_error(exception, "Error", CODE_UNKNOWN_REQUEST, "Request '%s' not served at %s" % (name, target))
        if len(exception):
            answer.append(exception)
        data = ET.tostring(answer, encoding="utf-8", xml_declaration=True)
        self.send_response(200)
        self.send_header("Content-Type", "text/xml; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def response(self, answer, request, dtd, rid=None):
        result = sub(answer, "RESULT")
        return sub(result, "RESPONSE", NAME=request.get("NAME"), DTD=dtd, VERSION="1.4.0.0",
                   ID=rid if rid is not None else request.get("ID"))

    def stock_information(self, answer, exception, request, params):
        data = sub(self.response(answer, request, "ShopData"), "DATA")
        for no in params.get("SPAREPART_NO", []):
            row = self.store.stock.get(no)
            if row is None:
                add_error(exception, "Error", CODE_UNKNOWN_ARTICLE, "Article %s unknown" % no, "SPAREPART_NO", no)
                continue
            sp = sub(data, "SPAREPART", BRAND_ID=first(params, "BRAND_ID"), DEALER=first(params, "DEALER"))
            sub(sp, "SPAREPART_NO", no)
            sub(sp, "DESCRIPTION", row["description"], LANG=row["lang"])
            sub(sp, "STOCKS", row["stock"], TYPE="ACTUAL")
            sub(sp, "PRICE", row["price"], CURRENCY=row["currency"])
            sub(sp, "STORE", row["store"])
            if row.get("note"):
                add_error(exception, "Information", CODE_ARTICLE_NOTE, row["note"], "SPAREPART_NO", no)

    def visible(self, order, params):
        brand = first(params, "BRAND_ID")
        return brand is None or order.get("brand_id", brand) == brand

    def listorder(self, answer, exception, request, params, dtd):
        data = sub(self.response(answer, request, dtd), "DATA")
        for order in self.store.orders[dtd].values():
            if self.visible(order, params):
                order_element(data, order, first(params, "BRAND_ID"), first(params, "DEALER"), first(params, "COUNTRY_CODE"))

    def getorder(self, answer, exception, request, params, dtd):
        no = first(params, "ORDER_NO")
        response = self.response(answer, request, dtd)
        order = self.store.orders[dtd].get(no)
        if order is None or not self.visible(order, params):
            add_error(exception, "Error", CODE_UNKNOWN_ORDER, "Order %s not found in %s" % (no, dtd), "ORDER_NO", no)
            return
        data = sub(response, "DATA")
        order_element(data, order, first(params, "BRAND_ID"), first(params, "DEALER"), first(params, "COUNTRY_CODE"))
        for item in order.get("items", []):
            oi = sub(data, "ORDER_ITEM", OIID=item.get("oiid"))
            sub(oi, "ORDER_ITEM_ID", item["item_id"])
            sparepart_element(oi, item)

    def updateorder(self, answer, exception, request, params, dtd):
        no = first(params, "ORDER_NO")
        order = self.store.orders[dtd].get(no)
        if order is None or not self.visible(order, params):
            add_error(exception, "Error", CODE_UNKNOWN_ORDER, "Order %s not found in %s" % (no, dtd), "ORDER_NO", no)
            return
        data = sub(self.response(answer, request, dtd, rid=no), "DATA")
        for oi in request.findall("DATA/ORDER_ITEM"):
            oiid = oi.get("OIID")
            sub(data, "ORDER_ITEM", OIID=oiid)
            sp = oi.find("SPAREPART")
            no_ = (sp.findtext("SPAREPART_NO") or "").strip() if sp is not None else ""
            if no_ not in self.store.stock:
                add_error(exception, "Error", CODE_UNKNOWN_ARTICLE, "Article %s unknown" % no_, "OIID", oiid)
                continue
            self.store.next_item += 1
            price = sp.find("PRICE")
            tax = sp.find("TAXCODE")
            order.setdefault("items", []).append({
                "item_id": str(self.store.next_item),
                "oiid": oiid,
                "sparepart_no": no_,
                "description": sp.findtext("DESCRIPTION") or self.store.stock[no_]["description"],
                "quantity": sp.findtext("STOCKS") or "1",
                "price": price.text if price is not None else self.store.stock[no_]["price"],
                "currency": price.get("CURRENCY") if price is not None else self.store.stock[no_]["currency"],
                "vat": tax.get("RATE") if tax is not None else None,
            })


def main():
    ap = argparse.ArgumentParser(description=__doc__)
    ap.add_argument("--port", type=int, default=18089)
    ap.add_argument("--stock", default=os.path.join(HERE, "stock.csv"))
    ap.add_argument("--orders", default=os.path.join(HERE, "orders.json"))
    args = ap.parse_args()
    Handler.store = Store(args.stock, args.orders)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("dmsbb-stub listening on http://127.0.0.1:%d/" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
