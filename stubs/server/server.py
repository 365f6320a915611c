#!/usr/bin/env python3
"""Stand-in for the servers the app calls (registration, image, other-auth, buy-sell, Telegram Bot API),
for local runs and tests. Not the real services: loopback only, state in a JSON file.

Usage: python3 stubs/server/server.py PORT STATE_FILE
  STATE_FILE is created from seed.json (beside this file) when absent, loaded at start and saved after
  every change. Uploaded images go to the folder "images" beside STATE_FILE. Prints "listening on PORT".
  Requests may come in absolute form (the JVM's http.proxyHost/http.proxyPort point here) or origin form.

Endpoints (dispatch is on the end of the path, whatever the host):
  .../YandexTaxi/hs/Registration/Proc?mode=M&ver=V[&...]  registration server; reply
      {"meta":{"status":"SUCCESS"|"ERROR","code":n,"message":"..."},"data":...}; code 99 when V < min_version.
      Modes: reg (POST JSON body), reg_sms, status, get_agent_drivers, del_agent_driver, get_driver,
      get_actions, take_action, get_ads, get_ads_groups, get_my_ads, del_ad, ad_publish (POST JSON body),
      ping, get_average_banner_ad.
  POST .../img20181206/add        JPEG bytes in the body; reply as above with data = image id.
  GET  .../img20181206/get?id=ID  the stored JPEG.
  GET  .../other-auth/telegram/check?code=C&phone=P  {"status":"OK"|"ERROR","status_code":..,"info":..};
      OK only after the bot got "/start 3265-<phone>-<C>" (phones compared by digits).
  GET|POST /bot/start?payload=3265-<phone>-<code>  plays the user pressing Start in the bot after the app
      opened https://t.me/...?start=<payload>; "text=/start <payload>" is accepted too.
  POST .../ads  buy-sell createAds, JSON {title, body, phone}; reply {"status":"OK"}.
  GET|POST .../sendMessage?chat_id=&text=&parse_mode=  Telegram Bot API; reply {"ok":true,"result":{...}}.
  GET /telegram/messages?chat_id=X  messages kept for that chat.   GET /state  the whole state.
  GET /admin/set?key=K&value=JSON  sets one top-level state key (e.g. min_version, banner) for a run;
      key raw_reply (a string) is the registration server's next reply body, sent as it is, once.
"""
import base64, hashlib, json, os, re, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qsl

LOCK = threading.Lock()
STATE = {}
STATE_FILE = IMG_DIR = None


def save():
    tmp = STATE_FILE + ".tmp"
    with open(tmp, "w", encoding="utf-8") as f:
        json.dump(STATE, f, ensure_ascii=False, indent=1)
    os.replace(tmp, STATE_FILE)


def digits(s):
    return re.sub(r"[^0-9]", "", s or "")


def put_image(data):
    iid = hashlib.md5(data).hexdigest()
    with open(os.path.join(IMG_DIR, iid + ".jpg"), "wb") as f:
        f.write(data)
    return iid


class Err(Exception):
    def __init__(self, code, message):
        self.code, self.message = code, message


def public(d):
    return {k: v for k, v in d.items() if k != "img"}


def find_driver(phone):
    return next((d for d in STATE["drivers"] if d["phone"] == digits(phone)), None)


# ---- registration server modes: (query params, body) -> data ----
def json_body(body):
    try:
        return json.loads(body.decode("utf-8"))
    except ValueError:
        raise Err(3, "Неверные данные")


def m_reg(q, body):
    obj = json_body(body)
    phone = digits(obj.get("phone"))
    if not phone:
        raise Err(3, "Не указан телефон")
    rid = str(obj.get("id") or int(time.time() * 1000))
    other = find_driver(phone)
    if other and other["id"] != rid:
        raise Err(103, "Водитель с таким номером уже зарегистрирован")
    imgs = {k: put_image(base64.b64decode(v)) for k, v in (obj.get("img") or {}).items() if v}
    STATE["drivers"] = [d for d in STATE["drivers"] if d["id"] != rid]
    obj.update(id=rid, phone=phone, agent=digits(obj.get("agent")), status="0", img=imgs)
    obj.setdefault("method", 1)
    STATE["drivers"].append(obj)
    save()
    return {"id": rid}


def m_reg_sms(q, body):
    phone = digits(q.get("phone"))
    if not phone:
        raise Err(3, "Не указан телефон")
    if find_driver(phone):
        raise Err(103, "Водитель с таким номером уже зарегистрирован")
    rid = str(int(time.time() * 1000))
    STATE["drivers"].append({"id": rid, "phone": phone, "agent": digits(q.get("agent")), "method": 3, "status": "0"})
    save()
    return {"id": rid}


def driver_or_err(q):
    d = find_driver(q.get("tel"))
    if not d:
        raise Err(2, "Водитель не найден")
    return d


def m_status(q, body):
    d = driver_or_err(q)
    return {"status": d["status"], "message": d.get("message", ""), "congratulation": d.get("congratulation", "")}


def m_get_driver(q, body):
    return public(driver_or_err(q))


def m_get_agent_drivers(q, body):
    a = digits(q.get("agent"))
    rows = [dict(public(d), count_orders=d.get("count_orders", 0), driver_commission=d.get("driver_commission", 0))
            for d in STATE["drivers"] if a and (d.get("agent") == a or d["phone"] == a)]
    return {"agents": rows}


def m_del_agent_driver(q, body):
    d = find_driver(q.get("tel"))
    if not d or d.get("agent") != digits(q.get("agent")):
        raise Err(2, "Водитель не найден")
    STATE["drivers"].remove(d)
    save()
    return {"phone": d["phone"]}


def m_get_actions(q, body):
    taken = STATE["taken_actions"].get(digits(q.get("tel")), {})
    return [dict(a, date_action=taken.get(a["id"], "")) for a in STATE["actions"]]


def m_take_action(q, body):
    aid, tel = q.get("action", ""), digits(q.get("tel"))
    if not any(a["id"] == aid for a in STATE["actions"]):
        raise Err(4, "Акция не найдена")
    if not tel:
        raise Err(3, "Не указан телефон")
    taken = STATE["taken_actions"].setdefault(tel, {})
    if aid in taken:
        raise Err(5, "Вы уже участвуете в этой акции")
    taken[aid] = time.strftime("%d.%m.%Y")
    save()
    return {"action": aid, "date_action": taken[aid]}


def m_get_ads(q, body):
    ads = [a for a in STATE["ads"] if a.get("status") != 3]
    bt, grp, s = q.get("bonus_type", ""), q.get("ads_group", ""), q.get("search", "").lower()
    if bt not in ("", "-1"):
        ads = [a for a in ads if str(a.get("bonus_type")) == bt]
    if grp:
        ads = [a for a in ads if str(a.get("ads_group", "")) == grp]
    if s:
        ads = [a for a in ads if any(s in str(a.get(k) or "").lower() for k in ("type", "name", "description", "address"))]
    desc = q.get("sort_type", "DESC") != "ASC"
    ads.sort(key=lambda a: int(a["num"]), reverse=desc)
    if q.get("last_num", "").isdigit():
        last = int(q["last_num"])
        ads = [a for a in ads if (int(a["num"]) < last if desc else int(a["num"]) > last)]
    count = int(q["count"]) if q.get("count", "").isdigit() else 30
    return ads[:count]


def m_get_ads_groups(q, body):
    return STATE["ad_groups"]


def m_get_my_ads(q, body):
    tel = digits(q.get("tel"))
    return [a for a in STATE["ads"] if tel and a.get("owner") == tel]


def m_del_ad(q, body):
    tel = digits(q.get("tel"))
    ad = next((a for a in STATE["ads"] if a["num"] == q.get("id") and a.get("owner") == tel), None)
    if not ad:
        raise Err(2, "Объявление не найдено")
    STATE["ads"].remove(ad)
    save()
    return {"num": ad["num"]}


def m_ad_publish(q, body):
    ad = json_body(body)
    tel = digits(q.get("tel"))
    if not tel:
        raise Err(3, "Не указан телефон")
    old = next((a for a in STATE["ads"] if ad.get("num") and a["num"] == str(ad["num"]) and a.get("owner") == tel), None)
    if old:
        STATE["ads"].remove(old)
        num = old["num"]
    else:
        num = str(STATE["next_num"])
        STATE["next_num"] += 1
    ad.update(num=num, owner=tel, status=1)
    STATE["ads"].append(ad)
    save()
    return {"num": num}


def m_ping(q, body):
    last = int(q["last_msg_id"]) if q.get("last_msg_id", "").isdigit() else 0
    return {"messages": [m for m in STATE["messages"] if m["id"] > last]}


def m_get_average_banner_ad(q, body):
    return STATE["banner"]


MODES = {k[2:]: v for k, v in globals().items() if k.startswith("m_")}


def registration(q, body):
    try:
        ver = int(q.get("ver", "0")) if q.get("ver", "").isdigit() else 0
        if ver < int(STATE["min_version"]):
            raise Err(99, "Требуется обновить приложение")
        fn = MODES.get(q.get("mode", ""))
        if not fn:
            raise Err(1, "Неизвестный режим: " + q.get("mode", ""))
        data = fn(q, body)
        return {"meta": {"status": "SUCCESS", "code": 0, "message": "OK"}, "data": data}
    except Err as e:
        return {"meta": {"status": "ERROR", "code": e.code, "message": e.message}, "data": ""}


def telegram_check(q):
    code, phone = q.get("code", ""), digits(q.get("phone"))
    for p in STATE["bot_starts"]:
        parts = p.split("-")
        if len(parts) >= 3 and parts[0] == "3265" and parts[-1] == code and digits("-".join(parts[1:-1])) == phone:
            return {"status": "OK", "status_code": "0", "info": "Телефон подтверждён"}
    return {"status": "ERROR", "status_code": "1", "info": "Подтверждение в телеграм не получено"}


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, payload, ctype="application/json; charset=utf-8"):
        b = payload if isinstance(payload, bytes) else json.dumps(payload, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(b)))
        self.end_headers()
        self.wfile.write(b)

    def do_GET(self):
        self.handle_any(b"")

    def do_POST(self):
        self.handle_any(self.rfile.read(int(self.headers.get("Content-Length") or 0)))

    def handle_any(self, body):
        u = urlsplit(self.path)
        path = u.path.rstrip("/")
        q = {k: ("" if v == "null" else v) for k, v in parse_qsl(u.query, keep_blank_values=True)}
        if "x-www-form-urlencoded" in (self.headers.get("Content-Type") or "") and path.endswith(("/sendMessage", "/bot/start")):
            q.update(parse_qsl(body.decode("utf-8"), keep_blank_values=True))
        with LOCK:
            if path.endswith("/YandexTaxi/hs/Registration/Proc"):
                if "raw_reply" in STATE:
                    return self.reply(200, STATE.pop("raw_reply").encode("utf-8"))
                return self.reply(200, registration(q, body))
            if path.endswith("/img20181206/add") and self.command == "POST":
                if not body:
                    return self.reply(200, {"meta": {"status": "ERROR", "code": 3, "message": "Пустое изображение"}, "data": ""})
                return self.reply(200, {"meta": {"status": "SUCCESS", "code": 0, "message": "OK"}, "data": put_image(body)})
            if path.endswith("/img20181206/get"):
                f = os.path.join(IMG_DIR, re.sub(r"[^0-9a-f]", "", q.get("id", "").lower()) + ".jpg")
                if not os.path.isfile(f):
                    return self.reply(404, {"error": "not found"})
                with open(f, "rb") as fh:
                    return self.reply(200, fh.read(), "image/jpeg")
            if path.endswith("/other-auth/telegram/check"):
                return self.reply(200, telegram_check(q))
            if path == "/bot/start":
                p = q.get("payload") or re.sub(r"^/start\s+", "", q.get("text", ""))
                if not p:
                    return self.reply(400, {"ok": False, "description": "payload required"})
                STATE["bot_starts"].append(p)
                save()
                return self.reply(200, {"ok": True})
            if path.endswith("/ads") and self.command == "POST":
                try:
                    ad = json.loads(body.decode("utf-8"))
                except ValueError:
                    return self.reply(400, {"status": "ERROR"})
                STATE["buysell_ads"].append({k: ad.get(k) for k in ("title", "body", "phone")})
                save()
                return self.reply(200, {"status": "OK"})
            if path.endswith("/sendMessage"):
                if not q.get("chat_id") or not q.get("text"):
                    return self.reply(400, {"ok": False, "error_code": 400, "description": "Bad Request: chat_id and text required"})
                msg = {"message_id": STATE["next_message_id"], "chat": {"id": q["chat_id"]}, "date": int(time.time()),
                       "text": q["text"], "parse_mode": q.get("parse_mode", "")}
                STATE["next_message_id"] += 1
                STATE["telegram"].setdefault(q["chat_id"], []).append(msg)
                save()
                return self.reply(200, {"ok": True, "result": msg})
            if path == "/telegram/messages":
                return self.reply(200, {"ok": True, "result": STATE["telegram"].get(q.get("chat_id", ""), [])})
            if path == "/admin/set":
                STATE[q["key"]] = json.loads(q["value"])
                save()
                return self.reply(200, {"ok": True})
            if path == "/state":
                return self.reply(200, STATE)
            self.reply(404, {"error": "unknown path " + u.path})


def main():
    global STATE, STATE_FILE, IMG_DIR
    port, STATE_FILE = int(sys.argv[1]), os.path.abspath(sys.argv[2])
    IMG_DIR = os.path.join(os.path.dirname(STATE_FILE), "images")
    os.makedirs(IMG_DIR, exist_ok=True)
    src = STATE_FILE if os.path.exists(STATE_FILE) else os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json")
    with open(src, encoding="utf-8") as f:
        STATE = json.load(f)
    save()
    srv = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("listening on %d" % port, flush=True)
    srv.serve_forever()


if __name__ == "__main__":
    main()
