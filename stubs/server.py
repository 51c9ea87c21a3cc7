#!/usr/bin/env python3
"""Stand-in for the LSPO app's server (the real one cannot be reached), for local runs and tests.

Python 3 standard library only. Starting data (party roster, news, process pages, latest version,
demo account and its questions) comes from data.json beside this file; accounts, verification
requests, questions and feedback are then kept in memory while it runs, and every answer is
computed from the request and that state.

    python3 stubs/server.py [port] [-v]     port defaults to 8080, 0 = any free port

Listens on 127.0.0.1 and prints one line "listening http://127.0.0.1:PORT" to stdout. Request
logging goes to stderr, only with -v. The app's paths are served after host:port under each of the
prefixes the code uses: /dangjian/laoshanparty/v1/, /portal/v1/ (register) and /app/v1/ (process).
Every answer is HTTP 200 {"errCode": 10000, "errDesc": ..., "data": ...}; errors carry another
errCode and a Chinese errDesc that the app shows to the user.
"""
import io
import json
import os
import re
import struct
import sys
import threading
import time
import zipfile
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

OK, E_PARAM, E_NAME_TAKEN, E_NO_USER, E_PASSWORD, E_NO_EMAIL = 10000, 10001, 10002, 10003, 10004, 10005
E_OLD_EMAIL, E_NOT_ON_ROSTER, E_NOT_MEMBER, E_NO_PACKAGE, E_NOT_FOUND = 10006, 10007, 10008, 10009, 10010
PREFIXES = ("/dangjian/laoshanparty/v1/", "/portal/v1/", "/app/v1/")
MEDIA = "/dangjian/laoshanparty/media/"
DOWNLOAD = "/dangjian/laoshanparty/download/"
NEWS_KINDS = ("notice", "spirit", "pioneer", "policy")
MEMBER_KEYS = ("member_name", "member_gender", "member_nation", "member_education", "member_birth",
               "member_worktime", "join_party_time", "now_party_time", "formal_member_time",
               "birth_address", "home_address", "living_address", "qq", "weixin", "member_phone",
               "member_enter", "member_email", "school", "id_card")

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
ACCOUNTS = {a["username"]: dict(a, pending=None) for a in DATA["accounts"]}
QUESTIONS = [dict(q) for q in DATA["questions"]]
FEEDBACK, RESET_MAILS = [], []
LOCK = threading.Lock()


class Fail(Exception):
    def __init__(self, code, desc, data=None):
        super().__init__(desc)
        self.code, self.desc, self.data = code, desc, data  # None: [] for list answers, else {}


def png(width, height, rgb):
    """A plain one-colour PNG, made here so no binary files are needed."""
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    rows = b"".join(b"\x00" + bytes(rgb) * width for _ in range(height))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def apk_bytes():
    """The 'new version' file: a small zip (as an APK is) made in memory."""
    v, buf = DATA["version"], io.BytesIO()
    with zipfile.ZipFile(buf, "w") as z:
        z.writestr(zipfile.ZipInfo("README.txt", (2025, 1, 1, 0, 0, 0)),
                   "LSPO %s (version code %s), served by the stand-in server.\n" % (v["version_name"], v["version_code"]))
    return buf.getvalue()


def text(body, key, required=True):
    value = body.get(key)
    value = "" if value is None else str(value).strip()
    if required and not value:
        raise Fail(E_PARAM, "缺少参数 %s" % key)
    return value


def account(name):
    if name not in ACCOUNTS:
        raise Fail(E_NO_USER, "用户 %s 不存在" % name)
    return ACCOUNTS[name]


def roster_match(name, idcard):
    for m in DATA["roster"]:
        if m["member_name"] == name and m["id_card"].upper() == idcard.upper():
            return m
    return None


def user_info(a):
    p = a["pending"]
    if p:  # while a manager request waits, the data shows what was asked for
        return {"real_name": p["real_name"], "real_idcard": p["real_idcard"], "real_organization": p["party_name"],
                "is_verified": a["is_verified"], "is_manager": 1}
    return {k: a[k] for k in ("real_name", "real_idcard", "real_organization", "is_verified", "is_manager")}


def num(query, key):
    try:
        return int(query.get(key, "0") or 0)
    except ValueError:
        raise Fail(E_PARAM, "参数 %s 不是整数" % key)


def page(items, query, when):
    """Newest first; startTime = strictly newer than, endTime = strictly older than; offset, maxCount."""
    start, end, count, offset = (num(query, k) for k in ("startTime", "endTime", "maxCount", "offset"))
    items = sorted(items, key=when, reverse=True)
    items = [i for i in items if (not start or when(i) > start) and (not end or when(i) < end)][offset:]
    return items[:count] if count > 0 else items


class App:
    def __init__(self, host):
        self.base = "http://" + host

    def media(self, item):
        return {k: (self.base + v if isinstance(v, str) and v.startswith("/") else v) for k, v in item.items()}

    def member_of(self, name):
        a = account(name)
        if not a["is_verified"]:
            raise Fail(E_NOT_MEMBER, "尚未通过党员认证")
        return a

    # ---- POST endpoints ----
    def register(self, b):
        name, password, email = text(b, "username"), text(b, "password"), text(b, "email")
        if re.search(r"[\s/?#%]", name):
            raise Fail(E_PARAM, "用户名不能含有空格或 / ? # %")
        if name in ACCOUNTS:
            raise Fail(E_NAME_TAKEN, "用户名已存在")
        if len(password) < 6:
            raise Fail(E_PARAM, "密码至少6位")
        if "@" not in email:
            raise Fail(E_PARAM, "邮箱格式不正确")
        ACCOUNTS[name] = a = {"username": name, "password": password, "email": email, "real_name": "",
                              "real_idcard": "", "real_organization": "", "is_verified": False,
                              "is_manager": 0, "pending": None}
        return "注册成功", user_info(a)

    def login(self, b):
        a = account(text(b, "username"))
        if a["password"] != text(b, "password"):
            raise Fail(E_PASSWORD, "密码错误")
        return "登录成功", user_info(a)

    def reset(self, b):
        email = text(b, "email")
        if not any(a["email"].lower() == email.lower() for a in ACCOUNTS.values()):
            raise Fail(E_NO_EMAIL, "该邮箱未注册")
        RESET_MAILS.append(email)
        return "密码已发至邮箱 " + email, {}

    def change_password(self, user, b):
        a = account(user)
        if a["password"] != text(b, "old_password"):
            raise Fail(E_PASSWORD, "原密码错误")
        new1, new2 = text(b, "new_password1"), text(b, "new_password2")
        if new1 != new2:
            raise Fail(E_PARAM, "两次输入的新密码不一致")
        if len(new1) < 6:
            raise Fail(E_PARAM, "新密码至少6位")
        a["password"] = new1
        return "密码修改成功", {}

    def change_email(self, user, b):
        a = account(user)
        if text(b, "userName", False) not in ("", user):
            raise Fail(E_PARAM, "用户名与当前账号不符")
        if a["email"].lower() != text(b, "old_email").lower():
            raise Fail(E_OLD_EMAIL, "原邮箱不正确")
        new = text(b, "new_email")
        if "@" not in new:
            raise Fail(E_PARAM, "新邮箱格式不正确")
        a["email"] = new
        return "邮箱修改成功", {"email": new}

    def member_verify(self, user, b):
        a = account(user)
        m = roster_match(text(b, "real_name"), text(b, "real_idcard"))
        if not m:
            raise Fail(E_NOT_ON_ROSTER, "姓名与身份证号不在党员名册中")
        a.update(real_name=m["member_name"], real_idcard=m["id_card"], real_organization=m["party_name"],
                 is_verified=True)
        return "党员认证成功", user_info(a)

    def party_verify(self, user, b):
        a = account(user)
        req = {k: text(b, k) for k in ("real_name", "real_idcard", "party_name")}
        if len(req["real_idcard"]) != 18:
            raise Fail(E_PARAM, "无效身份证长度")
        if a["is_manager"] == 2:
            raise Fail(E_PARAM, "已是党组织管理员")
        a["pending"] = req
        return "申请已提交，等待人工审核", user_info(a)

    def comment(self, b):
        c = text(b, "comment", False)
        if not c:
            raise Fail(E_PARAM, "意见为空, 不能提交！")
        if len(c) > 500:
            raise Fail(E_PARAM, "内容过长")
        FEEDBACK.append({"comment": c, "app_version": text(b, "app_version", False),
                         "phone_info": text(b, "phone_info", False), "time": int(time.time())})
        return "提交成功", {"id": len(FEEDBACK)}

    def ask(self, user, b):
        account(user)
        content = text(b, "question_content", False)
        if not content:
            raise Fail(E_PARAM, "问题为空, 不能提交！")
        if len(content) > 300:
            raise Fail(E_PARAM, "问题不能超过300字")
        try:
            qtype = int(b.get("question_type") or 0)
        except (TypeError, ValueError):
            raise Fail(E_PARAM, "参数 question_type 不是整数")
        q = {"question_id": max([x["question_id"] for x in QUESTIONS] + [0]) + 1, "user": user,
             "question_type": qtype, "question_content": content, "answer_content": "",
             "question_time": int(time.time()), "answer_time": 0}
        QUESTIONS.append(q)
        return "提问成功", self.question(q)

    # ---- GET endpoints ----
    def info(self, user):
        a = account(user)
        p = a["pending"]
        if p:  # decided as a reviewer would: approved only for a manager of that party on the roster
            m = roster_match(p["real_name"], p["real_idcard"])
            a["pending"] = None
            if m and m["manager"] and m["party_name"] == p["party_name"]:
                a.update(real_name=m["member_name"], real_idcard=m["id_card"], real_organization=m["party_name"],
                         is_verified=True, is_manager=2)
            else:
                a["is_manager"] = 3
        return "OK", user_info(a)

    def party(self, user):
        org = self.member_of(user)["real_organization"]
        return "OK", [{k: m[k] for k in MEMBER_KEYS} for m in DATA["roster"] if m["party_name"] == org]

    def news(self, kind, query):
        keys = ("title", "content", "date", "author", "url", "url2", "url4", "url8")
        items = page(DATA["news"][kind], query, lambda i: i["date"])
        return "OK", [self.media({k: i[k] for k in keys}) for i in items]

    def process(self, query):
        kind = query.get("type", "")
        if kind not in DATA["process"]:
            raise Fail(E_PARAM, "未知的业务类型 %s" % kind)
        return "OK", self.media(DATA["process"][kind])

    @staticmethod
    def question(q):
        return {"question_id": q["question_id"], "question_type": q["question_type"],
                "question_content": q["question_content"], "answer_content": q["answer_content"],
                "question_time": q["question_time"], "answer_time": q["answer_time"],
                "type": 1 if q["answer_content"] else 0}

    def questions(self, user, query):
        account(user)
        mine = [q for q in QUESTIONS if q["user"] == user]  # "newer" = asked or answered later
        return "OK", [self.question(q) for q in page(mine, query, lambda q: max(q["question_time"], q["answer_time"]))]

    def version(self, query):
        v = DATA["version"]
        if query.get("packageName") != v["package"]:
            raise Fail(E_NO_PACKAGE, "未知的应用 %s" % query.get("packageName", ""), {"errorCode": E_NO_PACKAGE})
        return "OK", {"download_url": self.base + DOWNLOAD + v["file"], "version_code": str(v["version_code"]),
                      "version_name": v["version_name"], "description": v["description"]}

    def route(self, method, rest, query, body):
        parts = [unquote(p) for p in rest.strip("/").split("/")] if rest.strip("/") else []
        n, post = len(parts), method == "POST"
        if post and parts == ["register"]: return self.register(body)
        if post and parts == ["login"]: return self.login(body)
        if post and parts == ["password", "reset"]: return self.reset(body)
        if post and parts == ["comment"]: return self.comment(body)
        if post and n == 3 and parts[1:] == ["password", "change"]: return self.change_password(parts[0], body)
        if post and n == 2 and parts[1] == "changeemail": return self.change_email(parts[0], body)
        if post and n == 3 and parts[1:] == ["member", "verify"]: return self.member_verify(parts[0], body)
        if post and n == 3 and parts[1:] == ["party", "verify"]: return self.party_verify(parts[0], body)
        if post and n == 2 and parts[1] == "question": return self.ask(parts[0], body)
        if not post and n == 1 and parts[0] in NEWS_KINDS: return self.news(parts[0], query)
        if not post and parts == ["process"]: return self.process(query)
        if not post and parts == ["version"]: return self.version(query)
        if not post and n == 2 and parts[1] == "info": return self.info(parts[0])
        if not post and n == 2 and parts[1] == "party": return self.party(parts[0])
        if not post and n == 2 and parts[1] == "partywork":
            self.member_of(parts[0])
            return self.news("partywork", query)
        if not post and n == 2 and parts[1] == "questions": return self.questions(parts[0], query)
        raise Fail(E_NOT_FOUND, "没有这个接口: %s %s" % (method, rest))


def parse_body(raw, ctype):
    """JSON or form-encoded by Content-Type; otherwise whichever of the two parses."""
    s = raw.decode("utf-8", "replace").strip()
    if not s:
        return {}
    def as_json():
        v = json.loads(s)
        return v if isinstance(v, dict) else {}
    def as_form():
        return {k: v[-1] for k, v in parse_qs(s, keep_blank_values=True).items()}
    if "json" in ctype:
        return as_json()
    if "x-www-form-urlencoded" in ctype:
        return as_form()
    try:
        return as_json()
    except ValueError:
        return as_form()


class Handler(BaseHTTPRequestHandler):
    server_version = "LSPOStandIn/1.0"

    def send(self, status, body, ctype):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.send_header("Cache-Control", "no-cache")  # keeps Volley from reusing answers (POSTs too)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def handle_any(self):
        try:  # a client may send a non-ASCII user name raw (UTF-8) instead of %-encoded
            url = urlsplit(self.path.encode("latin-1").decode("utf-8"))
        except UnicodeError:
            url = urlsplit(self.path)
        path = url.path
        query = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        if self.command != "POST" and path.startswith(MEDIA) and re.fullmatch(r"[\w-]+\.png", path[len(MEDIA):]):
            name = path[len(MEDIA):-4]
            ratio = re.search(r"-([248])3$", name)
            w, h = (int(ratio.group(1)) * 40, 120) if ratio else (160, 120)
            c = zlib.crc32(re.sub(r"-[248]3$", "", name).encode())
            return self.send(200, png(w, h, (c & 0x7f | 0x60, c >> 8 & 0x7f | 0x40, c >> 16 & 0x7f | 0x60)), "image/png")
        if self.command != "POST" and path == DOWNLOAD + DATA["version"]["file"]:
            return self.send(200, APK, "application/vnd.android.package-archive")
        prefix = next((p for p in PREFIXES if path.startswith(p)), None)
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length > 0 else b""
        status = 200
        try:
            if prefix is None:
                raise Fail(E_NOT_FOUND, "没有这个地址: " + path)
            try:
                body = parse_body(raw, self.headers.get("Content-Type", "").lower())
            except ValueError:
                raise Fail(E_PARAM, "请求内容无法解析")
            with LOCK:
                desc, data = App(self.headers.get("Host") or "%s:%d" % self.server.server_address[:2]).route(
                    self.command, path[len(prefix):], query, body)
            reply = {"errCode": OK, "errDesc": desc, "data": data}
        except Fail as e:
            status = 404 if e.code == E_NOT_FOUND else 200
            listy = path.rstrip("/").rsplit("/", 1)[-1] in NEWS_KINDS + ("party", "partywork", "questions")
            reply = {"errCode": e.code, "errDesc": e.desc, "data": e.data if e.data is not None else [] if listy else {}}
        self.send(status, json.dumps(reply, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

    do_GET = do_POST = do_HEAD = do_PUT = do_DELETE = handle_any

    def log_message(self, fmt, *args):
        if VERBOSE:
            sys.stderr.write("%s %s\n" % (self.address_string(), fmt % args))


APK = apk_bytes()
VERBOSE = "-v" in sys.argv[1:]

if __name__ == "__main__":
    ports = [a for a in sys.argv[1:] if a != "-v"]
    httpd = ThreadingHTTPServer(("127.0.0.1", int(ports[0]) if ports else 8080), Handler)
    httpd.daemon_threads = True
    print("listening http://127.0.0.1:%d" % httpd.server_address[1], flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        httpd.server_close()
