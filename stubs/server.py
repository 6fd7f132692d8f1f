#!/usr/bin/env python3
"""Stand-in for the app's SOAP server (in the namespace the app's code sends), for local runs and tests.

It does the real work on its own data: all state is in memory, loaded from the data file at
start (the file is never written). Python 3 standard library only.

Start:  python3 stubs/server.py --port PORT --data stubs/data.json --files DIR [--log]
  PORT 0 picks a free port; DIR receives uploaded images as DIR/<ticket>/<file> (created if
  missing; default a new temp folder). It listens on 127.0.0.1, prints one line "READY <port>"
  to stdout once listening, and runs until killed. --log prints one line per call to stderr.

Wire: HTTP POST, SOAP 1.1. The method is the Body's first child element, its child elements are
the properties (namespaces ignored; an empty element is ""). The reply is
<MethodResponse xmlns="NAMESPACE"><MethodResult>JSON</MethodResult></MethodResponse>;
an unknown method gets HTTP 500 with a SOAP Fault.
"""
import argparse
import base64
import json
import math
import os
import re
import sys
import tempfile
import threading
import uuid
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from xml.etree import ElementTree
from xml.sax.saxutils import escape

NAMESPACE = "Synergy.ICRM/"
DATE = "%d/%m/%Y"
DATE_TIME = "%d/%m/%Y %H:%M"   # CallDate, CloseDate, LastLoginDate
INVALID_SESSION = {"Exception": "Invalid Session"}
NO_RECORDS = {"Exception": "No Records to Display"}
CLOSED = {"Exception": "Ticket No Already Closed"}
BAD_TICKET = {"Exception": "Invalid Ticket No"}

# The name of the session property differs by method, as the app's callers send it.
GUID_PROPERTY = {"ChkUpdate": "GUID", "UploadImage": "GUID", "UploadImageQuestionnaires": "GUID",
                 "Acknowledgement": "GUID", "FetchAllocationDet": "Guid"}

# Keys of a call that are lists, not shown as plain fields.
LIST_KEYS = ("Links", "Spares", "Notes", "Answers", "Images")

lock = threading.Lock()
data = {}          # the data file's content, changed in place as the app works
sessions = {}      # guid -> {"EngineerCode", "Flag", "changed": {kind: bool}, "jobtype": {kind: str}}
files_dir = ""


def now():
    return datetime.now().strftime(DATE_TIME)


def calls(kind):
    return data["PMCalls"] if kind == "PM" else data["SiteCalls"]


def find_call(ticket):
    """(kind, call) for a ticket number, or (None, None)."""
    for kind in ("PM", "Site"):
        for call in calls(kind):
            if ticket and call["TicketNo"] == ticket:
                return kind, call
    return None, None


def user_by_code(code):
    for user in data["Users"]:
        if user["EngineerCode"] == code:
            return user
    return None


def label(value, master):
    """A master list's Key (e.g. "SS2") stands for its SubVal; any other text is kept as is."""
    for row in data[master]:
        if row["Key"] == value:
            return row["SubVal"]
    return value


def mark_changed(kind, engineer_codes):
    """Tell ChkUpdate which sessions' lists changed: those of the given engineers, and those
    that last fetched that list as AllJobs."""
    for session in sessions.values():
        if session["EngineerCode"] in engineer_codes or session["jobtype"][kind] == "AllJobs":
            session["changed"][kind] = True


def set_engineer(call, code):
    user = user_by_code(code)
    call["EngineerCode"] = code
    call["Engineer"] = user["Name"] if user else ""


def field_label(key):
    """"LastPMDate" -> "Last PM Date"."""
    return re.sub(r"(?<=[a-z])(?=[A-Z])|(?<=[A-Z])(?=[A-Z][a-z])", " ", key)


# ---------------------------------------------------------------- methods

def login(p):
    name, password = p.get("UserName", ""), p.get("Password", "")
    for user in data["Users"]:
        if user["UserName"].lower() == name.strip().lower() and user["Password"] == password:
            guid = str(uuid.uuid4())
            sessions[guid] = {"EngineerCode": user["EngineerCode"], "Flag": "True",
                              "changed": {"PM": False, "Site": False},
                              "jobtype": {"PM": "MyJobs", "Site": "MyJobs"}}
            user["LastLoginDate"] = now()
            return {"GUID": guid, "EngineerCode": user["EngineerCode"], "Rights": user["Rights"],
                    "GPS": user["GPS"], "OffLineLimit": user["OffLineLimit"], "Flag": "True"}
    return {"Exception": "Invalid User Name or Password"}


def list_values_sync(p, session):
    keys = ("SubMaster", "FieldMaster", "SubStatus", "CallRejected Status", "ResponseCategory",
            "MaterialTypeMaster", "ClosureSubStatus")
    return {key: data[key] for key in keys}


# ---------------------------------------------------------------- lists

PM_ITEM = ("TicketNo", "Account", "CallDate", "Latitude", "Longitude", "CallType", "ContactPerson",
           "ProductDescription", "ContactNo", "LastPMDate", "ProductCategory", "EngineerCode",
           "Engineer")
SITE_ITEM = ("TicketNo", "ContactPerson", "Account", "CallDate", "Latitude", "Longitude",
             "ProductDescription", "ContactNo", "SubStatus", "CurrentActivity", "LockActivity",
             "CallAccepted", "ProductCategory", "EngineerCode", "Engineer", "CallType")


MATCH = {"equals": lambda value, text: value == text, "starts with": str.startswith,
         "contains": lambda value, text: text in value}


def when(text):
    """A "dd/MM/yyyy HH:mm" (or "dd/MM/yyyy") text as a datetime."""
    return datetime.strptime(text, DATE_TIME if len(text) > 10 else DATE)


def pending_list(p, session, kind):
    job_type = p.get("JobType") or "MyJobs"   # SyncService leaves JobType out for other values
    if job_type not in ("MyJobs", "AllJobs"):
        return {"Exception": "Invalid JobType"}
    try:
        date_from = datetime.strptime(p["CallDtFrom"], DATE) if p.get("CallDtFrom") else None
        date_to = datetime.strptime(p["CallDtTo"], DATE) if p.get("CallDtTo") else None
    except ValueError:
        return {"Exception": "Invalid Date"}
    call_type = p.get("callType" if kind == "PM" else "SubcallType", "")
    field, text = p.get("Field", ""), p.get("FieldText", "").strip().lower()
    mode = (p.get("WildCard", "") or "Contains").lower()
    if field and text and field not in [row["FieldID"] for row in data["FieldMaster"]]:
        return {"Exception": "Invalid Field"}
    if mode not in MATCH:
        return {"Exception": "Invalid WildCard"}
    try:
        page = max(int(p.get("PageNo") or 1), 1)
    except ValueError:
        page = 1

    session["changed"][kind] = False
    session["jobtype"][kind] = job_type
    found = []
    for call in calls(kind):
        if call["Status"] != "Open":
            continue
        if job_type == "MyJobs" and call["EngineerCode"] != session["EngineerCode"]:
            continue
        day = when(call["CallDate"][:10])
        if date_from and day < date_from or date_to and day > date_to:
            continue
        if call_type and call["CallType"] != call_type:
            continue
        if field and text and not MATCH[mode](str(call.get(field, "")).lower(), text):
            continue
        found.append(call)
    if not found:
        return NO_RECORDS
    found.sort(key=lambda c: (when(c["CallDate"]), c["TicketNo"]), reverse=True)
    size = data["PageSize"]
    pages = math.ceil(len(found) / size)
    if page > pages:
        return NO_RECORDS
    keys = PM_ITEM if kind == "PM" else SITE_ITEM
    items = [{key: str(call.get(key, "")) for key in keys} for call in found[(page - 1) * size:page * size]]
    return {"Result": str(len(found)), "NoOfPages": str(pages), "MyPendingList": items}


def set_flag(p, session):
    session["Flag"] = p.get("Flag", "")
    return {"Result": "Flag Updated"}


def logout(p, session):
    guid = p["guid"]
    del sessions[guid]
    return {"GUID": guid}


def questions(p, session):
    wanted = [q for q in data["Questions"] if q["SrNo"] == p.get("SrNo")]
    return {"Result": wanted or data["Questions"]}


def chk_update(p, session):
    changed = session["changed"]
    return {"Result": "%d^%d" % (changed["PM"], changed["Site"])}


def fetch_allocation(p, session):
    details = []
    for user in data["Users"]:
        count = sum(1 for kind in ("PM", "Site") for call in calls(kind)
                    if call["Status"] == "Open" and call["EngineerCode"] == user["EngineerCode"])
        details.append({"EngineerName": user["Name"], "CallCount": str(count),
                        "EngineerID": user["EngineerCode"], "LastLoginDate": user["LastLoginDate"]})
    return {"EngineerDetail": details}


def call_details(p, session):
    _, call = find_call(p.get("TicketNo", ""))
    if not call:
        return BAD_TICKET
    pairs = [{"Field": field_label(key), "Value": str(value)}
             for key, value in call.items() if key not in LIST_KEYS]
    for link in call.get("Links", []):
        pairs.append({"Field": "Link", "Value": link})
    for spare in call.get("Spares", []):
        pairs.append({"Field": "Spare Used", "Value": "%s x %s - %s" % (
            spare["MaterialType"], spare["Quantity"], spare["Remarks"])})
    for note in call.get("Notes", []):
        pairs.append({"Field": "Follow-Up Note", "Value": "%s (%s)" % (note["Comments"], note["Time"])})
    for answer in call.get("Answers", []):
        comments = " - " + answer["Comments"] if answer["Comments"] else ""
        pairs.append({"Field": answer["Question"], "Value": answer["Answer"] + comments})
    for image in call.get("Images", []):
        pairs.append({"Field": "Image", "Value": image})
    return {"CallDetails": pairs}


def previous_calls(p, session):
    _, call = find_call(p.get("TicketNo", ""))
    if not call:
        return BAD_TICKET
    kind = "PM" if p.get("CallType") == "PM" else "Site"
    earlier = [c for c in calls(kind) if c["Status"] == "Closed" and c["Account"] == call["Account"]
               and c["TicketNo"] != call["TicketNo"]]
    if not earlier:
        return NO_RECORDS
    earlier.sort(key=lambda c: when(c.get("CloseDate") or c["CallDate"]), reverse=True)
    return {"PreviousCalls": [{"Field": "%s - %s" % (c["CallType"], c.get("CloseDate") or c["CallDate"]),
                               "Value": c["TicketNo"] + "^DocketNo"} for c in earlier]}


def report_list(p, session):
    titles = data["Reports"].get(p.get("Call", ""), [])
    return {"Reports": [{"Title": title} for title in titles]} if titles else NO_RECORDS


def update_location(p, session):
    try:
        latitude, longitude = float(p.get("Latitude", "")), float(p.get("Longitude", ""))
    except ValueError:
        return {"Exception": "Invalid Location"}
    user = user_by_code(session["EngineerCode"])
    user["Location"] = {"Latitude": str(latitude), "Longitude": str(longitude), "Time": now()}
    return {"Result": "Location Updated"}


def upload(p, session, method):
    _, call = find_call(p.get("TicketNo", ""))
    if not call:
        return BAD_TICKET
    # Question photos belong to the PM close itself, so they are taken for a closed call too.
    if call["Status"] != "Open" and method != "UploadImageQuestionnaires":
        return CLOSED
    try:
        image = base64.b64decode("".join(p.get("ImageBuffer", "").split()), validate=True)
    except ValueError:   # binascii.Error is a ValueError
        image = b""
    if not image:
        return {"Exception": "Invalid Image"}
    if method == "Acknowledgement":
        name = "Acknowledgement_%s.png" % (p.get("PersonName", "") or "signature")
    else:
        name = p.get("ClientImageName", "") or "image_%s.jpg" % uuid.uuid4().hex[:8]
    name = re.sub(r"[^\w.\-]", "_", os.path.basename(name))
    folder = os.path.join(files_dir, re.sub(r"[^\w.\-]", "_", call["TicketNo"]))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, name), "wb") as f:
        f.write(image)
    if method == "Acknowledgement":
        call["AcknowledgedBy"] = p.get("PersonName", "")
        return {"Result": "Acknowledgement Saved"}
    if method == "UploadImageQuestionnaires":
        name = p.get("QuestionCode", "") + ": " + name
    comments = p.get("strComments", "")
    call.setdefault("Images", []).append(name + (" - " + comments if comments else ""))
    return {"Result": "Image Uploaded Successfully"}


# ---------------------------------------------------------------- save jobs

def save_job(p, session):
    table = p.get("tbl_name", "")
    col = [""] + [p.get("col%d" % i, "") for i in range(1, 26)]   # col[1] .. col[25]
    engineer = session["EngineerCode"]

    if table == "CreateCall":
        numbers = [int(re.sub(r"\D", "", c["TicketNo"]) or 0) for c in data["SiteCalls"]]
        site = data["Sites"].get(col[1], ["0", "0"])
        call = {"TicketNo": "SC%d" % (max(numbers) + 1), "Account": col[1], "CallDate": now(),
                "CallType": col[2], "ContactPerson": col[5], "ContactNo": col[6],
                "ProductDescription": col[4], "ProductCategory": col[3], "Problem": col[7],
                "SubStatus": "Open", "CurrentActivity": "Call Accepted", "CallAccepted": "No",
                "EngineerCode": engineer, "Status": "Open", "Latitude": site[0],
                "Longitude": site[1], "LockActivity": "No", "LoggedTime": col[8]}
        set_engineer(call, engineer)
        data["SiteCalls"].append(call)
        mark_changed("Site", {engineer})
        return {"Result": "Saved"}

    kinds = {"PMCallClose": ("PM",), "SiteCallClose": ("Site",), "CallAccepted": ("Site",),
             "CallRejected": ("Site",), "Allocation": ("PM", "Site"), "FollowUpCancel": ("PM", "Site"),
             "SpareUsed": ("PM", "Site")}
    if table not in kinds:
        return {"Exception": "Invalid Table Name"}
    kind, call = find_call(col[1])
    if kind not in kinds[table]:
        return BAD_TICKET
    if call["Status"] != "Open":
        return CLOSED
    affected = {call["EngineerCode"]}

    if table == "PMCallClose":
        answers = []
        for part in col[6].split("^") if col[6] else []:
            sr_no, code, answer, comments = (part.split("|") + ["", "", "", ""])[:4]
            question = next((q["Question"] for q in data["Questions"] if q["QuestionCode"] == code), code)
            answers.append({"SrNo": sr_no, "QuestionCode": code, "Question": question,
                            "Answer": answer, "Comments": comments})
        call.update({"Status": "Closed", "CloseDate": now(), "QuestionType": col[3],
                     "VisitTime": col[5], "ClosedBy": engineer, "Answers": answers})
    elif table == "SiteCallClose":
        call.update({"Status": "Closed", "CloseDate": now(), "CurrentActivity": "Call Closed",
                     "Comments": col[2], "ResponseCategory": col[3],
                     "SubStatus": label(col[4], "ClosureSubStatus"), "StartTime": col[5],
                     "EndTime": col[6], "ClosedBy": engineer})
    elif table == "CallAccepted":
        call.update({"CallAccepted": "Yes", "CurrentActivity": "Work In Progress", "AcceptedTime": col[4]})
    elif table == "CallRejected":
        call.update({"CallAccepted": "No", "CurrentActivity": "Call Rejected",
                     "RejectReason": label(col[2], "CallRejected Status"), "RejectComments": col[3],
                     "RejectedBy": call["EngineerCode"]})
        set_engineer(call, "")
    elif table == "Allocation":
        if not user_by_code(col[5]):
            return {"Exception": "Invalid Engineer"}
        set_engineer(call, col[5])
        call["AllocationNote"] = col[3]
        if kind == "Site":   # the new engineer has to accept it
            call.update({"CallAccepted": "No", "CurrentActivity": "Call Accepted"})
        affected.add(col[5])
    elif table == "FollowUpCancel":
        call["SubStatus"] = label(col[3], "SubStatus")
        call.setdefault("Notes", []).append({"Flag": col[2], "Comments": col[4], "Time": col[5]})
    elif table == "SpareUsed":
        call.setdefault("Spares", []).append({"MaterialType": col[2], "Quantity": col[3],
                                              "Remarks": col[4], "Time": col[5]})
    mark_changed(kind, affected | {engineer})
    return {"Result": "Saved"}


METHODS = {
    "Login": lambda p, s: login(p),
    "GetPendingCall": lambda p, s: pending_list(p, s, "PM"),
    "Site_GetPendingCall": lambda p, s: pending_list(p, s, "Site"),
    "FnListValuesSync": list_values_sync,
    "SetFlag": set_flag,
    "Logout": logout,
    "PMCompleted_IssuesAvailable": questions,
    "ChkUpdate": chk_update,
    "BulkOfflineSaveJobs": save_job,
    "UploadImage": lambda p, s: upload(p, s, "UploadImage"),
    "UploadImageQuestionnaires": lambda p, s: upload(p, s, "UploadImageQuestionnaires"),
    "Acknowledgement": lambda p, s: upload(p, s, "Acknowledgement"),
    "FetchAllocationDet": fetch_allocation,
    "GetCallDetails": call_details,
    "GetPreviousCalls": previous_calls,
    "GetReportList": report_list,
    "UpdateLocation": update_location,
}


def handle(method, props):
    """The reply (a dict) for one call."""
    prop = GUID_PROPERTY.get(method, "guid")
    if method == "Login" or method == "FnListValuesSync" and prop not in props:
        session = None   # the app sends FnListValuesSync with no properties at all
    else:
        session = sessions.get(props.get(prop, ""))
        if session is None:
            return INVALID_SESSION
    return METHODS[method](props, session)


def local_name(tag):
    return tag.rsplit("}", 1)[-1].split(":")[-1]


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        try:
            root = ElementTree.fromstring(self.rfile.read(length))
            body = next(el for el in root.iter() if local_name(el.tag) == "Body")
            request = body[0]
        except (ElementTree.ParseError, StopIteration, IndexError):
            return self.fault("Client", "No SOAP Body with a method element")
        method = local_name(request.tag)
        props = {local_name(child.tag): (child.text or "").strip() for child in request}
        if method not in METHODS:
            return self.fault("Client", "Unknown method " + method)
        with lock:
            try:
                reply = json.dumps(handle(method, props))
            except Exception as error:   # a bug here must not look like a reply
                return self.fault("Server", "%s: %s" % (type(error).__name__, error))
        if self.server.log:
            print("%s %s -> %s" % (method, json.dumps(props)[:300], reply[:300]), file=sys.stderr, flush=True)
        self.send_xml(200, '<%sResponse xmlns="%s"><%sResult>%s</%sResult></%sResponse>'
                      % (method, NAMESPACE, method, escape(reply), method, method))

    def fault(self, code, text):
        self.send_xml(500, "<soap:Fault><faultcode>soap:%s</faultcode><faultstring>%s</faultstring>"
                           "</soap:Fault>" % (code, escape(text)))

    def send_xml(self, status, inner):
        payload = ('<?xml version="1.0" encoding="utf-8"?><soap:Envelope '
                   'xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/" '
                   'xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" '
                   'xmlns:xsd="http://www.w3.org/2001/XMLSchema"><soap:Body>%s</soap:Body>'
                   '</soap:Envelope>' % inner).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "text/xml; charset=utf-8")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def log_message(self, format, *args):
        pass


def load(path):
    """Reads the data file into memory (a fresh copy, never written back) and fills the fields
    a call takes from elsewhere: Status "Open", its site's position, its engineer's name."""
    global data
    with open(path, encoding="utf-8") as f:
        data = json.load(f)
    for kind in ("PM", "Site"):
        for call in calls(kind):
            call.setdefault("Status", "Open")
            site = data["Sites"].get(call["Account"], ["0", "0"])
            call.setdefault("Latitude", site[0])
            call.setdefault("Longitude", site[1])
            if kind == "Site":
                call.setdefault("LockActivity", "No")
            set_engineer(call, call["EngineerCode"])


def main():
    global files_dir
    parser = argparse.ArgumentParser(description="Stand-in SOAP server for the field-service app")
    parser.add_argument("--port", type=int, default=0)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    parser.add_argument("--files", default=None)
    parser.add_argument("--log", action="store_true")
    args = parser.parse_args()
    load(args.data)
    files_dir = args.files or tempfile.mkdtemp(prefix="stub-files-")
    os.makedirs(files_dir, exist_ok=True)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    server.log = args.log
    print("READY %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
