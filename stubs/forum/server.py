#!/usr/bin/env python3
"""Forum stand-in (stubs/): the forum server that the app's forum module talks to, which can't be had
here. Serves one forum from forum.json beside it, in JSON, on this machine's loopback:

  GET  /config      the forum's settings flags
  POST /signin      {"userName", "password"}: checks the password, opens a session
  POST /signout     closes the session named in the X-Session header
  GET  /statistics  threads, posts, members, members with a post, open sessions, guests seen lately
  GET  /avatars/<file>  a member's avatar: the PNG of that name beside this file

A request that names a session that is not open is refused. Usage: server.py [port] (default 8765).
"""
import json
import os
import secrets
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "forum.json")) as data_file:
    FORUM = json.load(data_file)
GUEST_SECONDS = 300
sessions = {}  # session -> member
guests = {}  # (address, user agent) -> when last seen
lock = threading.Lock()


def member(name):
    return next((m for m in FORUM["members"] if m["name"] == name), None)


def statistics():
    posts = [post for thread in FORUM["threads"] for post in thread["posts"]]
    now = time.time()
    return {
        "totalThreads": len(FORUM["threads"]),
        "totalPosts": len(posts),
        "totalMembers": len(FORUM["members"]),
        "activeMembers": len({post["author"] for post in posts}),
        "totalOnline": len(sessions),
        "guestOnline": sum(1 for seen in guests.values() if now - seen < GUEST_SECONDS),
    }


class Forum(BaseHTTPRequestHandler):
    def do_GET(self):
        name = self.path[len("/avatars/"):]
        if self.path.startswith("/avatars/") and name and any(m["avatar"] == name for m in FORUM["members"]):
            with open(os.path.join(HERE, name), "rb") as image:
                self.send(200, "image/png", image.read())
        else:
            self.answer(None)

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        self.answer(json.loads(self.rfile.read(length) or b"{}"))

    def answer(self, body):
        with lock:
            status, reply = self.route(body)
        self.send(status, "application/json", json.dumps(reply).encode())

    def send(self, status, content_type, data):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def route(self, body):
        visitor = (self.client_address[0], self.headers.get("User-Agent"))
        session = self.headers.get("X-Session")
        if session and session not in sessions:
            return 401, {"success": False, "message": "Your session has ended. Please sign in again."}
        if not session:
            guests[visitor] = time.time()

        if self.path == "/config" and body is None:
            return 200, {"success": True, "config": FORUM["settings"]}
        if self.path == "/statistics" and body is None:
            return 200, {"success": True, "statistics": statistics()}
        if self.path == "/signin" and body is not None:
            found = member(body.get("userName"))
            if not found or found["password"] != body.get("password"):
                return 401, {"success": False, "message": "Wrong user name or password."}
            session = secrets.token_hex(16)
            sessions[session] = found
            guests.pop(visitor, None)
            avatar = found["avatar"] and "http://%s/avatars/%s" % (self.headers["Host"], found["avatar"])
            user = {"userName": found["name"], "userId": found["id"], "avatarUrl": avatar}
            return 200, {"success": True, "session": session, "user": user}
        if self.path == "/signout" and body is not None:
            return 200, {"success": sessions.pop(session, None) is not None}
        return 404, {"success": False, "message": "No such page."}

    def log_message(self, format, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    ThreadingHTTPServer(("127.0.0.1", port), Forum).serve_forever()
