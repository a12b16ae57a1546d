#!/usr/bin/env python3
"""Stand-in for the web servers the app talks to, on this machine (stubs/hosts points the names here).

HTTPS 443: the S3 bucket (browser-form upload, then GET of the stored object at the signed URL),
the passcode-recovery script (the mail goes to the outbox folder) and the report script (reports
are appended to reports.jsonl). Usage: web_standin.py RUN_DIR BUCKET_HOST
"""
import json
import os
import ssl
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

RUN_DIR, BUCKET_HOST = sys.argv[1], sys.argv[2]
OBJECTS = os.path.join(RUN_DIR, "s3")
OUTBOX = os.path.join(RUN_DIR, "outbox")


def parse_multipart(body, boundary):
    """The form's fields by name; the file part's value is its raw bytes."""
    fields = {}
    for part in body.split(b"--" + boundary):
        head, sep, value = part.partition(b"\r\n\r\n")
        if not sep or b'name="' not in head:
            continue
        name = head.split(b'name="', 1)[1].split(b'"', 1)[0].decode()
        if value.endswith(b"\r\n"):
            value = value[:-2]
        fields[name] = value
    return fields


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def answer(self, code, body, content_type="text/plain"):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.send_header("Connection", "close")
        self.end_headers()
        self.wfile.write(body)
        self.close_connection = True

    def host(self):
        return self.headers.get("Host", "").split(":")[0]

    def read_json(self):
        return json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")

    def read_upload(self):
        """Reads the form as S3 does: exactly Content-Length bytes; None when the stream ends first."""
        length = int(self.headers.get("Content-Length", 0))
        try:
            body = self.rfile.read(length)
        except (OSError, ssl.SSLError):
            return None
        return body if len(body) == length else None

    def do_POST(self):
        path = urlsplit(self.path).path
        if self.host() == BUCKET_HOST and path == "/":
            boundary = self.headers.get("Content-Type", "").split("boundary=")[-1].encode()
            body = self.read_upload()
            if body is None:
                return self.answer(400, b"<Error><Code>IncompleteBody</Code></Error>", "application/xml")
            fields = parse_multipart(body, boundary)
            key = fields.get("key", b"").decode()
            if not key or "file" not in fields:
                return self.answer(400, b"missing key or file")
            with open(os.path.join(OBJECTS, key.replace("/", "_")), "wb") as f:
                f.write(fields["file"])
            return self.answer(201, b"<PostResponse><Key>%s</Key></PostResponse>" % key.encode(), "application/xml")
        if path == "/mapp-script/password-recovery.php":
            request = self.read_json()
            name = os.path.join(OUTBOX, "%d.eml" % time.time_ns())
            with open(name, "w") as f:
                f.write("To: %s\nSubject: Your Pintel passcode\n\nYour passcode is %s\n"
                        % (request.get("email"), request.get("pass")))
            return self.answer(200, b"OK")
        if path == "/mapp-script/index.php":
            request = self.read_json()
            with open(os.path.join(RUN_DIR, "reports.jsonl"), "a") as f:
                f.write(json.dumps(dict(request, host=self.host())) + "\n")
            return self.answer(200, b"1")
        self.answer(404, b"not found")

    def do_GET(self):
        if self.host() == BUCKET_HOST:
            name = os.path.join(OBJECTS, unquote(urlsplit(self.path).path.lstrip("/")).replace("/", "_"))
            if os.path.isfile(name):
                with open(name, "rb") as f:
                    return self.answer(200, f.read(), "application/octet-stream")
        self.answer(404, b"not found")


def serve(port):
    server = ThreadingHTTPServer(("", port), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(RUN_DIR, "cert.pem"), os.path.join(RUN_DIR, "key.pem"))
    server.socket = context.wrap_socket(server.socket, server_side=True)
    server.serve_forever()


if __name__ == "__main__":
    os.makedirs(OBJECTS, exist_ok=True)
    os.makedirs(OUTBOX, exist_ok=True)
    serve(443)
