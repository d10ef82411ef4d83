#!/usr/bin/env python3
"""Stand-in for the chat server (the real one can't be had here). Serves POST /chat: JSON
{"cmd", "session", "body"} as the app's chat package sends it; answers {"rows": [...]}.
It keeps each session's visitor info, department, tags, transcript setting, app state, path and
push token, greets the visitor on init, answers each message, and closes the chat on "end".
Usage: python3 stubs/chat-server/chat_server.py [port]   (default 8790, 0 picks a free one;
prints "listening <port>" once it is up)."""
import json, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

AGENT = "Support agent"
sessions = {}


def row(kind, text, name=AGENT):
    return {"type": kind, "name": name, "text": text}


def handle(cmd, sid, body):
    if cmd == "init":
        if not body.get("account"):
            return 403, {"error": "account key required"}
        sessions[sid] = s = dict(body, tags=set(), messages=[], ended=False)
        name = s.get("visitor", {}).get("name") or "there"
        return 200, {"rows": [row("CHAT_EVENT", AGENT + " joined the chat"),
                              row("AGENT_MESSAGE", "Hi %s, you are through to %s." % (name, s.get("department") or "support"))]}
    s = sessions.get(sid)
    if s is None or s["ended"]:
        return 404, {"error": "no open chat"}
    if cmd == "message":
        text = (body.get("text") or "").strip()
        if not text:
            return 400, {"error": "empty message"}
        s["messages"].append(text)
        return 200, {"rows": [row("AGENT_MESSAGE", "Answer %d: we have your message \"%s\"." % (len(s["messages"]), text))]}
    if cmd == "end":
        s["ended"] = True
        return 200, {"rows": [row("CHAT_EVENT", "Chat ended")]}
    if cmd == "tags":
        s["tags"] |= set(body.get("add", []))
        s["tags"] -= set(body.get("remove", []))
    elif cmd == "app":
        s["app"] = body.get("action")
    elif cmd == "path":
        s.setdefault("path", []).extend(e.get("name") for e in body.get("events", []))
    elif cmd == "push":
        s["push"] = body.get("token")
    elif cmd not in ("keepalive", "button"):
        return 400, {"error": "unknown command " + str(cmd)}
    return 200, {"rows": []}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        try:
            req = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
            if self.path.rstrip("/") != "/chat":
                code, answer = 404, {"error": "not found"}
            else:
                code, answer = handle(req.get("cmd"), req.get("session"), req.get("body") or {})
        except ValueError:
            code, answer = 400, {"error": "bad request"}
        data = json.dumps(answer).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8790), Handler)
    print("listening", server.server_address[1], flush=True)
    server.serve_forever()
