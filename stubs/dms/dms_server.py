#!/usr/bin/env python3
# Stand-in for a dealer system (DMS) that speaks the XML-over-HTTP DMS protocol of part 008
# (versions 1.0, 2.0, 2.1, 3.0, 3.1), for local runs and tests only. Not the real DMS.
# One server speaks one version (--version). It answers commands-available with that version and
# its command list, stock-information from a small stock data file, keeps the orders it is sent
# (order-create, order-append, order-submit) in memory so that order-list and order-get return
# them, and answers <error> for anything it cannot do.
#
#   python3 stubs/dms/dms_server.py --port 8801 --version 3.1 [--stock stubs/dms/stock.csv]
#
# The connector points at it with dms.<brand>.<n>.url=http://127.0.0.1:8801/dms and
# dms.<brand>.<n>.type=obnefen (see stubs/dms/connector.properties.example).
import argparse
import csv
import datetime
import itertools
import os
import sys
import threading
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from xml.sax.saxutils import escape, quoteattr

COMMANDS = {
    '1.0': [],  # 1.0 has no commands-available
    '2.0': ['stock-information', 'order-list', 'order-get', 'order-create', 'order-append'],
    '2.1': ['stock-information', 'order-list', 'order-get', 'order-create', 'order-append'],
    '3.0': ['stock-information', 'order-list', 'order-get', 'order-append', 'order-submit'],
    '3.1': ['stock-information', 'order-list', 'order-get', 'order-append', 'order-submit'],
}


def text(el, name, default=None):
    child = el.find(name) if el is not None else None
    return child.text if child is not None and child.text is not None else default


def tag(name, value, attrs=''):
    if value is None:
        return ''
    return '<%s%s>%s</%s>' % (name, attrs, escape(str(value)), name)


class Dms:
    def __init__(self, version, name, stock_file):
        self.version = version
        self.name = name
        self.stock = {}  # article-id -> {description, lang, price, currency, stores: [...]}
        with open(stock_file, newline='', encoding='utf-8') as f:
            for row in csv.DictReader(f, delimiter=';'):
                art = self.stock.setdefault(row['article_id'], {
                    'description': row['description'], 'lang': row['lang'],
                    'price': row['price'], 'currency': row['currency'], 'stores': []})
                art['stores'].append(row)
        self.orders = {}  # order-id -> dict, in creation order
        self.ids = itertools.count(1001)
        self.lock = threading.Lock()

    # ---- helpers

    def v3(self):
        return self.version.startswith('3')

    def error(self, message):
        return '<error version="%s">%s</error>' % (self.version, tag('message', message))

    def head(self, req):
        # 3.x responses carry dealer-id and country right after the root
        if not self.v3():
            return ''
        return tag('dealer-id', text(req, 'dealer-id', '')) + tag('country', text(req, 'country', ''))

    def respond(self, root, body, extra=''):
        return '<%s version="%s"%s>%s</%s>' % (root, self.version, extra, body, root)

    # ---- commands

    def handle(self, req):
        cmd = req.tag
        version = req.get('version')
        if cmd == 'commands-available':
            if not COMMANDS[self.version]:
                return self.error('commands-available is not supported')
            body = ''.join(tag('command', c) for c in COMMANDS[self.version])
            extra = ' dms-name=%s' % quoteattr(self.name) if self.v3() else ''
            return self.respond('commands-available-response', body, extra)
        if version != self.version:
            return self.error('Protocol version %s is not supported, this DMS speaks %s' % (version, self.version))
        handler = {
            'stock-information': self.stock_information, 'order-list': self.order_list,
            'order-get': self.order_get, 'order-create': self.order_create,
            'order-append': self.order_append, 'order-submit': self.order_submit,
        }.get(cmd)
        if handler is None or (cmd not in COMMANDS[self.version] and self.version != '1.0') \
                or (self.version == '1.0' and cmd == 'order-submit'):
            return self.error('Command %s is not supported' % cmd)
        with self.lock:
            return handler(req)

    def stock_information(self, req):
        items = []
        for item in req.findall('item'):
            item_id, article = text(item, 'item-id'), text(item, 'article-id')
            requested = int(text(item, 'stock-requested', '0') or 0)
            data = self.stock.get(article)
            if data is None:
                items.append('<item>%s<error>true</error></item>' % tag('item-id', item_id) if self.v3()
                             else '<item>%s<error>true</error></item>' % tag('item-id', item_id))
                continue
            stores = ''
            for s in data['stores']:
                stock = int(s['stock'])
                store = tag('stock', stock) + tag('storage', s['storage'] or None)
                # a store that cannot serve the requested quantity names its next shipping date
                if stock < requested and s['shipping_on']:
                    store += tag('shipping-on', s['shipping_on'])
                stores += '<store id=%s type=%s>%s</store>' % (quoteattr(s['store_id']), quoteattr(s['store_type']), store)
            comment = tag('comment', 'requested %d' % requested) if self.version in ('2.1', '3.0', '3.1') else ''
            divisor = tag('divisor', 1) if self.version == '3.1' else ''
            items.append('<item>%s%s%s%s%s%s<error>false</error></item>' % (
                tag('item-id', item_id), tag('description', data['description'], ' lang=%s' % quoteattr(data['lang'])),
                tag('price', data['price'], ' currency=%s' % quoteattr(data['currency'])), divisor, comment, stores))
        return self.respond('stock-information-response', self.head(req) + ''.join(items))

    def new_order(self, req, order_id=None):
        order = {
            'order-id': order_id or str(next(self.ids)),
            # 2.0 sends the creation date with its time, the other versions the date alone
            'creation-date': datetime.datetime.now(datetime.timezone.utc).strftime('%Y-%m-%dT%H:%M:%SZ')
            if self.version == '2.0' else datetime.date.today().isoformat(),
            'editable': 'true', 'status': 'open',
            'brand': text(req, 'brand', ''),
            'dealer-id': text(req, 'dealer-id', ''),
            'customer-number': text(req, 'customer-number', ''),
            'customer-contract': text(req, 'customer-contract'),
            'customer-ref': text(req, 'customer-ref', ''),
            'customer-name': text(req, 'customer-name', ''),
            'vin': text(req, 'vin'), 'license-plate': text(req, 'license-plate'),
            'order-type': req.find('order-type'),
            'items': [],
        }
        self.orders[order['order-id']] = order
        return order

    def order_create(self, req):
        order = self.new_order(req)
        return self.respond('order-create-response', '<order-accepted>true</order-accepted>%s%s' % (
            tag('order-id', order['order-id']), tag('message', 'Order created', ' level="info"')))

    def order_append(self, req):
        order = self.orders.get(text(req, 'order-id'))
        if order is None:
            return self.error('Unknown order %s' % text(req, 'order-id'))
        self.append_items(order, req)
        if self.v3():
            return self.respond('order-append-response', self.head(req) + '<order-accepted>true</order-accepted>%s%s%s' % (
                tag('order-id', order['order-id']), tag('customer-ref', text(req, 'customer-ref')),
                tag('message', '%d items appended' % len(req.findall('item')))))
        results = ''.join('<item>%s%s</item>' % (tag('item-id', text(i, 'item-id')), tag('message', 'accepted', ' level="info"'))
                          for i in req.findall('item'))
        return self.respond('order-append-response', '<order-accepted>true</order-accepted>' + results)

    def append_items(self, order, req):
        for el in ('billing-address', 'delivery-address'):
            if req.find(el) is not None:
                order[el] = req.find(el)
        order['items'].extend(req.findall('item'))

    def order_submit(self, req):
        order = self.new_order(req)
        order['status'] = 'submitted'
        self.append_items(order, req)
        return self.respond('order-submit-response', self.head(req) + '<order-accepted>true</order-accepted>%s%s%s' % (
            tag('order-id', order['order-id']), tag('customer-ref', text(req, 'customer-ref')),
            tag('message', 'Order submitted with %d items' % len(order['items']))))

    def address(self, order, name):
        el = order.get(name)
        if el is None:
            return ''
        if el.find('address-line') is not None:
            lines = [l.text or '' for l in el.findall('address-line')]
        else:  # structured address as the connector sends it: first line name, then street, city
            parts = [' '.join(p for p in (text(el, 'first-name'), text(el, 'last-name')) if p),
                     text(el, 'address1'), ' '.join(p for p in (text(el, 'postal-code'), text(el, 'city')) if p)]
            lines = [p for p in parts if p]
        return '<%s>%s</%s>' % (name, ''.join(tag('address-line', l) for l in lines), name)

    def summary(self, order):
        ot = order['order-type']
        if self.v3():
            order_type = ET.tostring(ot, encoding='unicode').strip() if ot is not None else ''
            return (tag('order-id', order['order-id']) + tag('creation-date', order['creation-date']) +
                    tag('editable', order['editable']) + tag('status', order['status']) + tag('brand', order['brand']) +
                    tag('customer-number', order['customer-number']) + tag('customer-ref', order['customer-ref'] or None) +
                    tag('customer-name', order['customer-name']) + self.address(order, 'billing-address') +
                    self.address(order, 'delivery-address') + tag('vin', order['vin']) +
                    tag('license-plate', order['license-plate']) + order_type)
        order_type = tag('order-type', ot.text if ot is not None else None)
        if self.version == '1.0':
            addr = ''
        else:
            addr = self.address(order, 'billing-address') + self.address(order, 'delivery-address')
        return (tag('order-id', order['order-id']) + tag('creation-date', order['creation-date']) +
                tag('editable', order['editable']) + tag('status', order['status']) + tag('brand', order['brand']) +
                tag('customer-number', order['customer-number']) + tag('customer-contract', order['customer-contract']) +
                tag('customer-ref', order['customer-ref']) + tag('customer-name', order['customer-name']) + addr +
                tag('vin', order['vin']) + tag('license-plate', order['license-plate']) + order_type)

    def order_list(self, req):
        wanted = text(req, 'customer-number')
        orders = [o for o in self.orders.values()
                  if (not wanted or o['customer-number'] == wanted) and (not self.v3() or not text(req, 'order-id')
                                                                       or o['order-id'] == text(req, 'order-id'))]
        return self.respond('order-list-response', self.head(req) + ''.join('<order>%s</order>' % self.summary(o) for o in orders))

    def order_get(self, req):
        order = self.orders.get(text(req, 'order-id'))
        if order is None:
            return self.error('Unknown order %s' % text(req, 'order-id'))
        items = ''.join(ET.tostring(i, encoding='unicode').strip() for i in order['items'])
        if self.v3():
            # the 3.x get response carries the header fields in the order of the list entry, then
            # the order type, the items last
            body = self.head(req) + self.summary(order) + items
        else:
            body = self.summary(order) + items
        return self.respond('order-get-response', body)


def main():
    parser = argparse.ArgumentParser(description='DMS stand-in (protocol 1.0 to 3.1)')
    parser.add_argument('--port', type=int, default=8801)
    parser.add_argument('--version', default='3.1', choices=sorted(COMMANDS))
    parser.add_argument('--name', default='Stand-in DMS')
    parser.add_argument('--stock', default=os.path.join(os.path.dirname(os.path.abspath(__file__)), 'stock.csv'))
    args = parser.parse_args()
    dms = Dms(args.version, args.name, args.stock)

    class Handler(BaseHTTPRequestHandler):
        def do_POST(self):
            body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
            try:
                answer = dms.handle(ET.fromstring(body))
            except ET.ParseError as e:
                answer = dms.error('Cannot read request: %s' % e)
            data = ('<?xml version="1.0" encoding="UTF-8"?>' + answer).encode('utf-8')
            self.send_response(200)
            self.send_header('Content-Type', 'text/xml; charset=utf-8')
            self.send_header('Content-Length', str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def log_message(self, fmt, *a):
            sys.stderr.write('dms %s: %s\n' % (args.version, fmt % a))

    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print('DMS stand-in (protocol %s) on http://127.0.0.1:%d/' % (args.version, server.server_address[1]), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
