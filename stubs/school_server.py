#!/usr/bin/env python3
"""Stand-in for the school server, which this project can't have: a small HTTP server that
answers the app's API (uk.co.syrodex.myschoolapp.app.api.MSAApi) from the data file beside it.

Every answer is JSON: {"status": true/false, "message": ..., "data": ...}.
  GET  version?version_code=N          status false with a message below the minimum version code
  GET  schools[?group_id=G&post_code=P] all schools, or those of a group (and post code)
  GET  flying_start?post_code=P        the Flying Start schools of a post code
  GET  school?school_id=N              one school; status false with a message when unknown
  POST check_password (school_id, password, form-encoded)   data true only for that school's password

Run: python3 stubs/school_server.py [--port 8642] [--data stubs/schools.json] [--min-version N]
"""
import argparse
import json
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit


def brief(school):
    return {"school_id": school["school_id"], "school_name": school["school_name"],
            "has_entry_password": bool(school.get("entry_password"))}


def same_post_code(a, b):
    return a.replace(" ", "").upper() == b.replace(" ", "").upper()


class SchoolData:
    def __init__(self, path, min_version):
        with open(path, encoding="utf-8") as f:
            data = json.load(f)
        self.schools = data["schools"]
        self.min_version = data["min_version_code"] if min_version is None else min_version
        self.too_old_message = data["too_old_message"]

    def find(self, school_id):
        return next((s for s in self.schools if str(s["school_id"]) == school_id), None)

    def answer(self, path, params):
        """The reply to one call: (status, message, data)."""
        if path == "version":
            code = int(params.get("version_code", "0"))
            if code < self.min_version:
                return False, self.too_old_message, None
            return True, None, None
        if path == "schools":
            found = self.schools
            if "group_id" in params:
                found = [s for s in found if str(s.get("group_id")) == params["group_id"]]
            if "post_code" in params:
                found = [s for s in found if same_post_code(s.get("post_code", ""), params["post_code"])]
            return True, None, [brief(s) for s in found]
        if path == "flying_start":
            post_code = params.get("post_code", "")
            return True, None, [brief(s) for s in self.schools
                                if s.get("flying_start") and same_post_code(s.get("post_code", ""), post_code)]
        if path == "school":
            school = self.find(params.get("school_id", ""))
            if school is None:
                return False, "Unknown school", None
            return True, None, brief(school)
        if path == "check_password":
            school = self.find(params.get("school_id", ""))
            if school is None:
                return False, "Unknown school", None
            return True, None, bool(school.get("entry_password")) and school["entry_password"] == params.get("password")
        return None


def handler(data):
    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            url = urlsplit(self.path)
            self.reply(url.path.strip("/"), parse_qs(url.query))

        def do_POST(self):
            url = urlsplit(self.path)
            length = int(self.headers.get("Content-Length", "0"))
            self.reply(url.path.strip("/"), parse_qs(self.rfile.read(length).decode("utf-8")))

        def reply(self, path, query):
            result = data.answer(path, {k: v[0] for k, v in query.items()})
            if result is None:
                self.send(404, {"status": False, "message": "Not found", "data": None})
            else:
                status, message, body = result
                self.send(200, {"status": status, "message": message, "data": body})

        def send(self, code, body):
            payload = json.dumps(body).encode("utf-8")
            self.send_response(code)
            self.send_header("Content-Type", "application/json")
            self.send_header("Content-Length", str(len(payload)))
            self.end_headers()
            self.wfile.write(payload)

    return Handler


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8642)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "schools.json"))
    parser.add_argument("--min-version", type=int, help="overrides the data file's min_version_code")
    args = parser.parse_args()
    server = ThreadingHTTPServer(("localhost", args.port), handler(SchoolData(args.data, args.min_version)))
    print("School server on http://localhost:%d/" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
