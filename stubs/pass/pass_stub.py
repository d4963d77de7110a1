#!/usr/bin/env python3
# Stand-in for a dealer system speaking the "PaSS" XML protocol (part 007_dmsbmw), for local runs
# and tests only; not the real DMS. Listens on 127.0.0.1 and takes the PaSSRequest XML the
# connector posts to <url>/<action>:
#   isDMSAvailable              -> level 0 when the interface version is one it speaks (2.00)
#   getPartPriceAndAvailability -> a PartPriceMdl and a PartAvailabilityMdl per part, from the price
#                                  and stock file (parts.csv); a customer price where the file has
#                                  one for the query's customer. Unknown parts: status 3 and a
#                                  level-1 note; inactive parts (status 2): a level-2 warning.
#   processOrder                -> keeps the order with the request's user id and language (in
#                                  memory, and logs it as one JSON line) and
#                                  answers its PaSS order number and a DMS order number of its
#                                  own; a position with an unknown part gives a level-2 warning.
# An unknown dealer (LocalDealerNumber not in --dealers) gets a level-3 DMSExceptionMdl.
#
#   python3 stubs/pass/pass_stub.py [--port 18090] [--parts parts.csv] [--dealers 12345,23456]
"""PaSS DMS stand-in (Python 3 stdlib only)."""

import argparse
import csv
import itertools
import json
import os
import sys
import threading
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from xml.sax.saxutils import escape, quoteattr

HERE = os.path.dirname(os.path.abspath(__file__))


def text(el, path, default=None):
    child = el.find(path) if el is not None else None
    return child.text.strip() if child is not None and child.text is not None else default


def tag(name, value):
    return "" if value is None else "<%s>%s</%s>" % (name, escape(str(value)), name)


class PassDms:
    """Parts and kept orders, guarded by one lock."""

    def __init__(self, parts_file, dealers):
        self.lock = threading.Lock()
        self.dealers = set(dealers)
        self.parts = {}
        with open(parts_file, newline="", encoding="utf-8") as f:
            for row in csv.DictReader(f, delimiter=";"):
                prices = {}
                for pair in filter(None, (row.get("customer_prices") or "").split("|")):
                    customer, price = pair.split("=")
                    prices[customer.strip()] = price.strip()
                row["customer_prices"] = prices
                row["inventory"] = float(row["inventory"])
                self.parts[row["part_number"].strip()] = row
        self.orders = []
        self.numbers = itertools.count(1)

    def handle(self, action, root):
        header = root.find("Header")
        if text(header, "Action") != action:
            return 3, "E900", "Action %s does not match the URL (%s)" % (text(header, "Action"), action), ""
        dealer = text(header, "AuthenticationMdl/Dealer/LocalDealerNumber", "")
        if dealer not in self.dealers:
            return 3, "E100", "Unknown dealer '%s'" % dealer, ""
        body = root.find("Body")
        if action == "isDMSAvailable":
            major = text(body, "VersionMdl/interfaceVersion/major")
            if major != "2.00":
                return 3, "E200", "Interface version %s not supported" % major, ""
            return 0, "0", None, ""
        if action == "getPartPriceAndAvailability":
            return self.part_query(body.find("PartQueryMdl"))
        if action == "processOrder":
            return self.process_order(dealer, body.find("OrderMdl"), header.find("AuthenticationMdl/User"))
        return 3, "E901", "Unknown action %s" % action, ""

    def part_query(self, query):
        customers = [c.text.strip() for c in query.findall("CustomerNumber") if c.text]
        items, notes, level = [], [], 0
        with self.lock:
            for number in [p.text.strip() for p in query.findall("PartNumber") if p.text]:
                part = self.parts.get(number)
                if part is None:
                    items.append("<PartPriceMdl>%s<Status>3</Status></PartPriceMdl>" % tag("PartNumber", number))
                    items.append("<PartAvailabilityMdl>%s<AvailabilityInventory>0</AvailabilityInventory>"
                                 "<Status>3</Status></PartAvailabilityMdl>" % tag("PartNumber", number))
                    notes.append("Part %s unknown" % number)
                    level = max(level, 1)
                    continue
                if part["status"] == "2":
                    notes.append("Part %s inactive" % number)
                    level = max(level, 2)
                customer_prices = "".join(
                    "<CustomerSpecificPartPriceMdl>%s%s</CustomerSpecificPartPriceMdl>"
                    % (tag("CustomerNumber", c), tag("CustomerSpecificPartPrice", part["customer_prices"][c]))
                    for c in customers if c in part["customer_prices"])
                items.append("<PartPriceMdl>%s%s%s%s%s</PartPriceMdl>" % (
                    tag("PartNumber", number), tag("RecommendedRetailPrice", part["retail_price"]),
                    tag("CurrencyISOCode", part["currency"]), tag("Status", part["status"]), customer_prices))
                items.append("<PartAvailabilityMdl>%s%s%s%s</PartAvailabilityMdl>" % (
                    tag("PartNumber", number), tag("ReferenceUnit", part["reference_unit"]),
                    tag("AvailabilityInventory", part["inventory"]), tag("Status", part["status"])))
        return level, "W%d" % level if level else "0", "; ".join(notes) or None, "".join(items)

    def process_order(self, dealer, order, user):
        if order is None or order.find("OrderPartMdl") is None:
            return 3, "E300", "Order has no positions", ""
        positions = [{"part": text(p, "PartNumber"), "unit": text(p, "ReferenceUnit"),
                      "quantity": text(p, "PurchaseOrderQuantity"), "price": text(p, "OrderPrice")}
                     for p in order.findall("OrderPartMdl")]
        notes, level = [], 0
        with self.lock:
            for position in positions:
                if position["part"] not in self.parts:
                    notes.append("Part %s unknown" % position["part"])
                    level = max(level, 2)
            kept = {"dealer": dealer, "passOrderNumber": text(order, "PaSSOrderNumber"),
                    "dmsOrderNumber": "D%05d" % next(self.numbers), "name": text(order, "OrderName"),
                    "date": text(order, "OrderDate"), "deliveryDay": text(order, "AppointedDeliveryDay"),
                    "userId": text(user, "UserId"), "language": text(user, "Language"), "printOut": text(order, "PrintOut"),
                    "customer": text(order, "CustomerNumber"), "currency": text(order, "CurrencyISOCode"),
                    "positions": positions}
            self.orders.append(kept)
        print("processOrder " + json.dumps(kept), flush=True)
        body = "<OrderNumberMdl>%s%s</OrderNumberMdl>" % (
            tag("PaSSOrderNumber", kept["passOrderNumber"]), tag("DMSOrderNumber", kept["dmsOrderNumber"]))
        return level, "W%d" % level if level else "0", "; ".join(notes) or None, body


def make_handler(dms):
    class Handler(BaseHTTPRequestHandler):
        def do_POST(self):
            action = self.path.split("?")[0].rstrip("/").rsplit("/", 1)[-1]
            data = self.rfile.read(int(self.headers.get("Content-Length", 0)))
            try:
                level, code, message, body = dms.handle(action, ET.fromstring(data))
            except ET.ParseError as e:
                level, code, message, body = 3, "E902", "Malformed request: %s" % e, ""
            print("%s level=%d %s" % (action, level, message or ""), flush=True)
            reply = ('<?xml version="1.0" encoding="UTF-8"?><PaSSResponse><Header>'
                     '<DMSExceptionMdl code=%s level="%d">%s</DMSExceptionMdl></Header><Body>%s</Body></PaSSResponse>'
                     % (quoteattr(code), level, tag("Message", message), body)).encode("utf-8")
            self.send_response(200)
            self.send_header("Content-Type", "text/xml; charset=utf-8")
            self.send_header("Content-Length", str(len(reply)))
            self.end_headers()
            self.wfile.write(reply)

        def log_message(self, fmt, *args):
            pass

    return Handler


def main():
    parser = argparse.ArgumentParser(description="PaSS DMS stand-in")
    parser.add_argument("--port", type=int, default=18090)
    parser.add_argument("--parts", default=os.path.join(HERE, "parts.csv"))
    parser.add_argument("--dealers", default="12345,23456")
    args = parser.parse_args()
    dms = PassDms(args.parts, [d.strip() for d in args.dealers.split(",")])
    server = ThreadingHTTPServer(("127.0.0.1", args.port), make_handler(dms))
    print("PaSS stand-in listening on http://127.0.0.1:%d/pass" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    sys.exit(0)


if __name__ == "__main__":
    main()
