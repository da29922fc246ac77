/* Stand-in server (stubs/server): customers, contacts and sale opportunities (PROTOCOL.md "CRM: customers, contacts, businesses"). */
package stubserver;

import static stubserver.Replies.dec;
import static stubserver.Replies.enc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class CrmBusinessHandlers implements HandlerGroup {

    @Override
    public void register(Registry r) {
        r.on(192, (s, id, req, data) -> Replies.sendList(s, id, Replies.reply(req, Replies.OK), "customer_list",
                idList(visible(data, "customers", s.getUserId()), "customer_id")));
        r.on(193, (s, id, req, data) -> Replies.sendList(s, id, Replies.reply(req, Replies.OK), "customer_info_list",
                infos(data, req.optJSONArray("customer_id_list"), "customers", "customer_id", s.getUserId())));
        r.on(194, CrmBusinessHandlers::createCustomer);
        r.on(195, CrmBusinessHandlers::updateCustomer);
        r.on(199, CrmBusinessHandlers::customerContacts);
        r.on(291, (s, id, req, data) -> Replies.sendList(s, id, Replies.reply(req, Replies.OK), "contacter_list",
                idList(visibleContacts(data, s.getUserId()), "contacter_id")));
        r.on(292, (s, id, req, data) -> Replies.sendList(s, id, Replies.reply(req, Replies.OK), "contacter_info_list",
                infos(data, req.optJSONArray("contacter_id_list"), "contacts", "contacter_id", s.getUserId())));
        r.on(202, CrmBusinessHandlers::createBusiness);
        r.on(204, CrmBusinessHandlers::updateBusiness);
        r.on(205, CrmBusinessHandlers::businessContacts);
        r.on(206, CrmBusinessHandlers::deleteBusiness);
        r.on(207, (s, id, req, data) -> {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject b : visible(data, "businesses", s.getUserId())) {
                if (b.optInt("customer_id") == req.optInt("customer_id")) {
                    list.add(b);
                }
            }
            Replies.sendList(s, id, Replies.reply(req, Replies.OK).put("customer_id", req.optInt("customer_id")),
                    "business_list", idList(list, "business_id"));
        });
        r.on(221, (s, id, req, data) -> Replies.sendList(s, id, Replies.reply(req, Replies.OK), "business_list",
                idList(visible(data, "businesses", s.getUserId()), "business_id")));
        r.on(222, (s, id, req, data) -> Replies.sendList(s, id, Replies.reply(req, Replies.OK), "business_info_list",
                infos(data, req.optJSONArray("business_id_list"), "businesses", "business_id", s.getUserId())));
        r.on(214, (s, id, req, data) -> mark(s, id, req, data, "customers", "customer_id"));
        r.on(223, (s, id, req, data) -> mark(s, id, req, data, "businesses", "business_id"));
        r.on(268, CrmBusinessHandlers::updateContract);
    }

    /** Departments whose data the user sees as a CRM manager: those he leads and all under them (all for an admin). */
    static List<Integer> managed(StubData data, int userId) throws JSONException {
        JSONObject user = data.staff(userId);
        boolean admin = user != null && user.optInt("is_system_admin") == 1;
        JSONArray departs = data.list("departs");
        List<Integer> managed = new ArrayList<Integer>();
        for (int i = 0; i < departs.length(); i++) {
            JSONObject d = departs.getJSONObject(i);
            if (admin || d.optInt("leader_id") == userId) {
                managed.add(d.getInt("did"));
            }
        }
        for (int k = 0; k < managed.size(); k++) {
            for (int i = 0; i < departs.length(); i++) {
                JSONObject d = departs.getJSONObject(i);
                if (d.optInt("parent_did") == managed.get(k) && !managed.contains(d.getInt("did"))) {
                    managed.add(d.getInt("did"));
                }
            }
        }
        return managed;
    }

    private static boolean contains(JSONArray a, int v) {
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optInt(i) == v) {
                return true;
            }
        }
        return false;
    }

    /** 1 leader, 2 joined, 3 under (led by someone in a department the user manages), 0 not visible. */
    static int relation(StubData data, JSONObject o, int userId) throws JSONException {
        int leader = o.optInt("leader_id");
        if (leader == userId) {
            return 1;
        }
        if (contains(o.optJSONArray("joined_list"), userId)) {
            return 2;
        }
        JSONObject staff = data.staff(leader);
        return staff != null && managed(data, userId).contains(staff.optInt("department_id")) ? 3 : 0;
    }

    private static List<JSONObject> visible(StubData data, String kind, int userId) throws JSONException {
        List<JSONObject> r = new ArrayList<JSONObject>();
        JSONArray a = data.list(kind);
        for (int i = 0; i < a.length(); i++) {
            if (relation(data, a.getJSONObject(i), userId) != 0) {
                r.add(a.getJSONObject(i));
            }
        }
        return r;
    }

    private static List<JSONObject> visibleContacts(StubData data, int userId) throws JSONException {
        List<JSONObject> r = new ArrayList<JSONObject>();
        JSONArray a = data.list("contacts");
        for (int i = 0; i < a.length(); i++) {
            JSONObject c = data.find("customers", "customer_id", a.getJSONObject(i).optInt("customer_id"));
            if (c != null && relation(data, c, userId) != 0) {
                r.add(a.getJSONObject(i));
            }
        }
        return r;
    }

    private static JSONArray idList(List<JSONObject> items, String idKey) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject o : items) {
            r.put(new JSONObject().put(idKey, o.getInt(idKey)).put("update_time", o.optInt("update_time")));
        }
        return r;
    }

    /** The full rows of the ids asked for (ids no longer there are left out). */
    private static JSONArray infos(StubData data, JSONArray ids, String kind, String idKey, int userId)
            throws JSONException {
        JSONArray r = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject o = data.find(kind, idKey, ids.getJSONObject(i).optInt(idKey));
            if (o != null) {
                r.put(row(data, kind, o, userId));
            }
        }
        return r;
    }

    private static JSONObject row(StubData data, String kind, JSONObject o, int userId) throws JSONException {
        JSONObject r = new JSONObject();
        if (kind.equals("contacts")) {
            return r.put("contacter_id", o.getInt("contacter_id")).put("customer_id", o.optInt("customer_id"))
                    .put("contacter_name", enc(o.optString("contacter_name"))).put("job", enc(o.optString("job")))
                    .put("mobile", enc(o.optString("mobile"))).put("update_time", o.optInt("update_time"));
        }
        int relation = relation(data, o, userId);
        r.put("customer_id", o.optInt("customer_id")).put("leader_id", o.optInt("leader_id"))
                .put("responsible", relation == 1 ? 1 : 0).put("joined", relation == 2 ? 1 : 0)
                .put("under", relation == 3 ? 1 : 0)
                .put("mark_flag", contains(o.optJSONArray("marked_by"), userId) ? 1 : 0)
                .put("unread", FollowHandlers.unread(data, userId, o.optInt("customer_id"), o.optInt("business_id")))
                .put("create_time", o.optInt("create_time")).put("update_time", o.optInt("update_time"));
        if (kind.equals("customers")) {
            return r.put("customer_name", enc(o.optString("customer_name"))).put("status", o.optInt("status", 1));
        }
        JSONObject customer = data.find("customers", "customer_id", o.optInt("customer_id"));
        JSONArray contacts = new JSONArray();
        JSONArray ids = o.optJSONArray("contacter_list");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            contacts.put(new JSONObject().put("contacter_id", ids.optInt(i)));
        }
        return r.put("business_id", o.getInt("business_id")).put("business_name", enc(o.optString("business_name")))
                .put("customer_name", enc(customer == null ? "" : customer.optString("customer_name")))
                .put("presell", o.optString("presell")).put("deal_date", o.optLong("deal_date"))
                .put("sell_step", o.optInt("sell_step", 1)).put("business_note", enc(o.optString("business_note")))
                .put("contacter_list", contacts);
    }

    /** 194: a new customer led by leader_id (the user when absent). */
    private static void createCustomer(Session s, int id, JSONObject req, StubData data) throws JSONException {
        String name = dec(req.optString("customer_name")).trim();
        if (name.isEmpty()) {
            s.send(id, Replies.reply(req, Replies.FAIL));
            return;
        }
        int now = Replies.now();
        JSONObject c = new JSONObject().put("customer_name", name).put("status", 1)
                .put("leader_id", req.optInt("leader_id", s.getUserId())).put("joined_list", new JSONArray())
                .put("marked_by", new JSONArray()).put("create_time", now).put("update_time", now);
        int customerId = data.add("customers", "customer_id", c);
        s.send(id, Replies.reply(req, Replies.OK).put("customer_id", customerId).put("update_time", now));
    }

    /** 195: the customer's leader (modify_type 1), changed by its leader or his manager. */
    private static void updateCustomer(Session s, int id, JSONObject req, StubData data) throws JSONException {
        JSONObject c = data.find("customers", "customer_id", req.optInt("customer_id"));
        int relation = c == null ? 0 : relation(data, c, s.getUserId());
        boolean ok = (relation == 1 || relation == 3) && req.optInt("modify_type") == 1
                && data.staff(req.optInt("leader_id")) != null;
        if (ok) {
            c.put("leader_id", req.optInt("leader_id")).put("update_time", Replies.now());
        }
        s.send(id, Replies.reply(req, ok ? Replies.OK : Replies.FAIL));
    }

    /** 199: one customer's contacts in full. */
    private static void customerContacts(Session s, int id, JSONObject req, StubData data) throws JSONException {
        int customerId = req.optInt("customer_id");
        JSONArray list = new JSONArray();
        JSONObject customer = data.find("customers", "customer_id", customerId);
        if (customer != null && relation(data, customer, s.getUserId()) != 0) {
            JSONArray a = data.list("contacts");
            for (int i = 0; i < a.length(); i++) {
                if (a.getJSONObject(i).optInt("customer_id") == customerId) {
                    list.put(row(data, "contacts", a.getJSONObject(i), s.getUserId()));
                }
            }
        }
        Replies.sendList(s, id, Replies.reply(req, Replies.OK).put("customer_id", customerId), "contacter_info_list", list);
    }

    /** 202: a new business of a customer the user sees. */
    private static void createBusiness(Session s, int id, JSONObject req, StubData data) throws JSONException {
        JSONObject customer = data.find("customers", "customer_id", req.optInt("customer_id"));
        String name = dec(req.optString("business_name")).trim();
        if (customer == null || relation(data, customer, s.getUserId()) == 0 || name.isEmpty()) {
            s.send(id, Replies.reply(req, Replies.FAIL));
            return;
        }
        int now = Replies.now();
        JSONObject b = new JSONObject().put("customer_id", customer.getInt("customer_id")).put("business_name", name)
                .put("presell", req.optString("presell", "0")).put("deal_date", req.optLong("deal_date"))
                .put("sell_step", req.optInt("sell_step", 1)).put("business_note", dec(req.optString("business_note")))
                .put("leader_id", req.optInt("leader_id", s.getUserId())).put("joined_list", new JSONArray())
                .put("marked_by", new JSONArray()).put("contacter_list", new JSONArray()).put("create_time", now)
                .put("update_time", now);
        int businessId = data.add("businesses", "business_id", b);
        customer.put("update_time", now);
        s.send(id, Replies.reply(req, Replies.OK).put("business_id", businessId)
                .put("customer_id", customer.getInt("customer_id")).put("update_time", now));
    }

    /** The business of the request if the user may change it (its leader or his manager), else null. */
    private static JSONObject ownBusiness(Session s, JSONObject req, StubData data) throws JSONException {
        JSONObject b = data.find("businesses", "business_id", req.optInt("business_id"));
        int relation = b == null ? 0 : relation(data, b, s.getUserId());
        return relation == 1 || relation == 3 ? b : null;
    }

    /** 204: one field of a business, named by modify_type (1 leader .. 6 note). */
    private static void updateBusiness(Session s, int id, JSONObject req, StubData data) throws JSONException {
        JSONObject b = ownBusiness(s, req, data);
        JSONObject r = Replies.reply(req, b == null ? Replies.FAIL : Replies.OK);
        Replies.echo(req, r, "business_id", "modify_type");
        if (b != null) {
            switch (req.optInt("modify_type")) {
            case 1: b.put("leader_id", req.optInt("leader_id")); break;
            case 2: b.put("business_name", dec(req.optString("business_name"))); break;
            case 3: b.put("presell", req.optString("presell")); break;
            case 4: b.put("deal_date", req.optLong("deal_date")); break;
            case 5: b.put("sell_step", req.optInt("sell_step")); break;
            default: b.put("business_note", dec(req.optString("business_note"))); break;
            }
            b.put("update_time", Replies.now());
        }
        s.send(id, r);
    }

    /** 205: the business's contacts become exactly the list sent (contacts of its customer only). */
    private static void businessContacts(Session s, int id, JSONObject req, StubData data) throws JSONException {
        JSONObject b = data.find("businesses", "business_id", req.optInt("business_id"));
        boolean ok = b != null && b.optInt("customer_id") == req.optInt("customer_id")
                && relation(data, b, s.getUserId()) != 0;
        JSONArray ids = new JSONArray();
        JSONArray list = req.optJSONArray("contacter_list");
        for (int i = 0; ok && list != null && i < list.length(); i++) {
            JSONObject c = data.find("contacts", "contacter_id", list.getJSONObject(i).optInt("contacter_id"));
            ok = c != null && c.optInt("customer_id") == b.optInt("customer_id");
            ids.put(list.getJSONObject(i).optInt("contacter_id"));
        }
        if (ok) {
            b.put("contacter_list", ids).put("update_time", Replies.now());
        }
        s.send(id, Replies.echo(req, Replies.reply(req, ok ? Replies.OK : Replies.FAIL), "customer_id", "business_id"));
    }

    /** 206: deletes a business. */
    private static void deleteBusiness(Session s, int id, JSONObject req, StubData data) throws JSONException {
        JSONObject b = ownBusiness(s, req, data);
        if (b != null) {
            data.remove("businesses", "business_id", b.getInt("business_id"));
        }
        s.send(id, Replies.echo(req, Replies.reply(req, b != null ? Replies.OK : Replies.FAIL), "customer_id",
                "business_id"));
    }

    /** 214 / 223: mark_flag 1 marks the customer or business for the user, 0 unmarks it. */
    private static void mark(Session s, int id, JSONObject req, StubData data, String kind, String idKey)
            throws JSONException {
        JSONObject o = data.find(kind, idKey, req.optInt(idKey));
        boolean ok = o != null && relation(data, o, s.getUserId()) != 0;
        if (ok) {
            JSONArray marked = o.optJSONArray("marked_by");
            JSONArray next = new JSONArray();
            for (int i = 0; marked != null && i < marked.length(); i++) {
                if (marked.optInt(i) != s.getUserId()) {
                    next.put(marked.optInt(i));
                }
            }
            if (req.optInt("mark_flag") == 1) {
                next.put(s.getUserId());
            }
            o.put("marked_by", next);
        }
        s.send(id, Replies.echo(req, Replies.reply(req, ok ? Replies.OK : Replies.FAIL), idKey, "mark_flag"));
    }

    /** 268 with modify_type 2: links a contract to a business of its customer (0 unlinks). */
    private static void updateContract(Session s, int id, JSONObject req, StubData data) throws JSONException {
        JSONObject c = data.find("contracts", "con_id", req.optInt("con_id"));
        int busId = req.optInt("bus_id");
        JSONObject b = busId == 0 ? null : data.find("businesses", "business_id", busId);
        boolean ok = c != null && req.optInt("modify_type") == 2
                && (busId == 0 || (b != null && b.optInt("customer_id") == c.optInt("customer_id")));
        if (ok) {
            c.put("business_id", busId).put("update_time", Replies.now());
        }
        s.send(id, Replies.echo(req, Replies.reply(req, ok ? Replies.OK : Replies.FAIL), "con_id", "modify_type"));
    }
}
