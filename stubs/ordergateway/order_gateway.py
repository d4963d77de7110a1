#!/usr/bin/env python3
# Stand-in for the Order Gateway that the order gateway plugin (part 013) posts to, for local runs
# and tests only. Not the real gateway. It takes the <order-gateway-message version="1.0"> XML
# POSTs (to <url>/<message-type>), prints and keeps each one, answers order-retrieve with the
# order it holds under the asked order-id (from a small data file: dealer, country, brand,
# article and labour items) and every other message with an empty body. GET /messages lists the
# kept messages (for a tester).
#
#   python3 stubs/ordergateway/order_gateway.py 8802 [--orders stubs/ordergateway/orders.json]   (port 0: any free port)
#
# The connector points at it with order-gateway.url=http://127.0.0.1:8802/order-gateway/
import argparse
import json
import os
import sys
import threading
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from xml.sax.saxutils import escape, quoteattr

def tag(name, value, attrs=''):
    if value is None:
        return ''
    return '<%s%s>%s</%s>' % (name, attrs, escape(str(value)), name)


def item_xml(item):
    desc = tag('description', item.get('description'), ' lang=%s' % quoteattr(item.get('lang', 'en')))
    rest = desc + tag('units', item.get('units')) + tag('price', item.get('price'))
    if item['item-type'] == 'LABOUR':
        data = '<labour-data>%s%s</labour-data>' % (tag('operation-id', item['operation-id']), rest)
    else:
        data = '<article-data>%s%s</article-data>' % (tag('article-id', item['article-id']), rest)
    return '<item>%s%s%s</item>' % (tag('item-id', item['item-id']), tag('item-type', item['item-type']), data)


def order_xml(order):
    head = ''.join(tag(k, order.get(k)) for k in ('dealer-id', 'country', 'order-id', 'customer-name', 'customer-ref'))
    body = head + tag('brand', order['brand']) + tag('currency', order.get('currency'))
    body += ''.join(item_xml(i) for i in order.get('items', []))
    return ('<order-gateway-message version="1.0"><order-retrieve-response><order>%s</order></order-retrieve-response>'
            '</order-gateway-message>' % body)


class Gateway:
    def __init__(self, orders_file):
        with open(orders_file, encoding='utf-8') as fh:
            self.orders = {o['order-id']: o for o in json.load(fh)['orders']}
        self.messages = []
        self.lock = threading.Lock()

    def handle(self, message_type, body):
        with self.lock:
            self.messages.append((message_type, body))
        print('--- %s\n%s' % (message_type, body), flush=True)
        if message_type != 'order-retrieve':
            return ''
        root = ET.fromstring(body)
        msg = root.find('order-retrieve')
        order_id = msg.findtext('order-id') if msg is not None else None
        order = self.orders.get(order_id)
        return order_xml(order) if order is not None else ''


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        length = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(length).decode('utf-8')
        message_type = self.path.rstrip('/').rsplit('/', 1)[-1]
        try:
            answer = self.server.gateway.handle(message_type, body)
        except ET.ParseError as e:
            self.send_error(400, 'Bad XML: %s' % e)
            return
        self.reply(answer)

    def do_GET(self):
        if self.path.rstrip('/').endswith('/messages'):
            with self.server.gateway.lock:
                kept = list(self.server.gateway.messages)
            self.reply('<messages>%s</messages>' % ''.join(
                '<received type=%s>%s</received>' % (quoteattr(t), escape(b)) for t, b in kept))
        else:
            self.send_error(404)

    def reply(self, text):
        data = text.encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'application/xml; charset=UTF-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        sys.stderr.write('gateway: ' + fmt % args + '\n')


def main():
    parser = argparse.ArgumentParser(description='Order Gateway stand-in')
    parser.add_argument('port', type=int)
    parser.add_argument('--orders', default=os.path.join(os.path.dirname(os.path.abspath(__file__)), 'orders.json'))
    args = parser.parse_args()
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    server.gateway = Gateway(args.orders)
    print('Order Gateway stand-in on http://127.0.0.1:%d/order-gateway/' % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
