/* Stand-in server (stubs/server): contracts, repay plans, repayments, invoices and contract progress replies (PROTOCOL.md "CRM: contracts"). */
package stubserver;

import static stubserver.FollowHandlers.name;
import static stubserver.Replies.dec;
import static stubserver.Replies.enc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ContractHandlers implements HandlerGroup {

    @Override
    public void register(Registry r) {
        r.on(265, (s, id, req, data) -> {
            JSONObject c = visible(data, req.optInt("con_id"), s.getUserId());
            s.send(id, c == null ? Replies.echo(req, Replies.reply(req, Replies.DELETED), "con_id")
                    : row(c).put("result", Replies.OK));
        });
        r.on(266, (s, id, req, data) -> Replies.sendList(s, id, Replies.reply(req, Replies.OK), "con_list",
                idList(data, 0, s.getUserId())));
        r.on(271, (s, id, req, data) -> Replies.sendList(s, id,
                Replies.echo(req, Replies.reply(req, Replies.OK), "customer_id"), "con_list",
                idList(data, req.optInt("customer_id"), s.getUserId())));
        r.on(267, (s, id, req, data) -> {
            JSONArray list = new JSONArray();
            JSONArray ids = req.optJSONArray("con_id_list");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject c = visible(data, ids.getJSONObject(i).optInt("con_id"), s.getUserId());
                if (c != null) {
                    list.put(row(c));
                }
            }
            Replies.sendList(s, id, Replies.reply(req, Replies.OK), "con_info_list", list);
        });
        r.on(293, (s, id, req, data) -> {
            JSONObject c = visible(data, req.optInt("con_id"), s.getUserId());
            JSONArray list = new JSONArray();
            JSONArray ids = c == null ? null : c.optJSONArray("contacter_list");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                list.put(new JSONObject().put("contacter_id", ids.optInt(i)));
            }
            s.send(id, Replies.echo(req, Replies.reply(req, c == null ? Replies.FAIL : Replies.OK), "con_id")
                    .put("contacter_list", list));
        });
        r.on(274, (s, id, req, data) -> {
            JSONArray list = new JSONArray();
            if (visible(data, req.optInt("con_id"), s.getUserId()) != null) {
                JSONArray plans = data.list("repay_plans");
                for (int i = 0; i < plans.length(); i++) {
                    if (plans.getJSONObject(i).optInt("con_id") == req.optInt("con_id")) {
                        list.put(plan(data, plans.getJSONObject(i)));
                    }
                }
            }
            Replies.sendList(s, id, Replies.echo(req, Replies.reply(req, Replies.OK), "con_id"), "plan_list", list);
        });
        r.on(282, ContractHandlers::planInfo);
        r.on(281, ContractHandlers::updatePlan);
        r.on(275, (s, id, req, data) -> saveLog(s, id, req, data, "repay", true));
        r.on(276, (s, id, req, data) -> saveLog(s, id, req, data, "repay", false));
        r.on(277, (s, id, req, data) -> deleteLog(s, id, req, data, "repay"));
        r.on(278, (s, id, req, data) -> saveLog(s, id, req, data, "invoice", true));
        r.on(279, (s, id, req, data) -> saveLog(s, id, req, data, "invoice", false));
        r.on(280, (s, id, req, data) -> deleteLog(s, id, req, data, "invoice"));
        r.on(211, (s, id, req, data) -> {
            JSONArray list = new JSONArray();
            if (visible(data, req.optInt("con_id"), s.getUserId()) != null) {
                JSONArray pros = data.list("contract_progress");
                for (int i = 0; i < pros.length(); i++) {
                    JSONObject p = pros.getJSONObject(i);
                    JSONArray replies = replies(data, p.getInt("pro_id"), 0);
                    if (p.optInt("con_id") == req.optInt("con_id") && replies.length() > 0) {
                        list.put(progress(data, p).put("reply_list", replies));
                    }
                }
            }
            s.send(id, Replies.echo(req, Replies.reply(req, Replies.OK), "con_id").put("progress_list", list));
        });
        // 209/210 with client_flag 1 and 212 with a con_id are the contract's; the customer
        // progress requests (client_flag 0, con_id 0) belong to the follow-up area's handlers.
        r.on(209, (s, id, req, data) -> {
            JSONArray list = new JSONArray();
            JSONArray ids = req.optJSONArray("pro_id_list");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject p = data.find("contract_progress", "pro_id", ids.getJSONObject(i).optInt("pro_id"));
                if (p != null && visible(data, p.optInt("con_id"), s.getUserId()) != null) {
                    list.put(progress(data, p).put("reply_list", replies(data, p.getInt("pro_id"), 0)));
                }
            }
            Replies.sendList(s, id, Replies.echo(req, Replies.reply(req, Replies.OK), "client_flag"), "progress_list", list);
        });
        r.on(210, (s, id, req, data) -> {
            JSONArray list = new JSONArray();
            JSONArray pros = req.optJSONArray("pro_list");
            for (int i = 0; pros != null && i < pros.length(); i++) {
                int proId = pros.getJSONObject(i).optInt("pro_id");
                JSONObject p = data.find("contract_progress", "pro_id", proId);
                if (p != null && visible(data, p.optInt("con_id"), s.getUserId()) != null) {
                    list.put(new JSONObject().put("pro_id", proId).put("con_id", p.optInt("con_id"))
                            .put("reply_list", replies(data, proId, pros.getJSONObject(i).optInt("reply_time"))));
                }
            }
            s.send(id, Replies.echo(req, Replies.reply(req, Replies.OK), "client_flag").put("progress_list", list));
        });
        r.on(212, ContractHandlers::reply);
    }

    /** The contract if the user sees it (he leads it, joined it, or manages its leader). */
    private static JSONObject visible(StubData data, int conId, int userId) throws JSONException {
        JSONObject c = data.find("contracts", "con_id", conId);
        return c != null && CrmBusinessHandlers.relation(data, c, userId) != 0 ? c : null;
    }

    /** {con_id, update_time} of the contracts the user sees (of one customer when customerId is not 0). */
    private static JSONArray idList(StubData data, int customerId, int userId) throws JSONException {
        JSONArray r = new JSONArray();
        JSONArray a = data.list("contracts");
        for (int i = 0; i < a.length(); i++) {
            JSONObject c = a.getJSONObject(i);
            if ((customerId == 0 || c.optInt("customer_id") == customerId)
                    && visible(data, c.getInt("con_id"), userId) != null) {
                r.put(new JSONObject().put("con_id", c.getInt("con_id")).put("update_time", c.optInt("update_time")));
            }
        }
        return r;
    }

    private static JSONObject row(JSONObject c) throws JSONException {
        return new JSONObject().put("con_id", c.getInt("con_id")).put("customer_id", c.optInt("customer_id"))
                .put("business_id", c.optInt("business_id")).put("con_name", enc(c.optString("con_name")))
                .put("con_status", c.optInt("con_status")).put("total_money", c.optDouble("total_money", 0))
                .put("create_time", c.optInt("create_time")).put("update_time", c.optInt("update_time"));
    }

    /** A plan with its totals summed from its repayments and invoices. */
    private static JSONObject plan(StubData data, JSONObject p) throws JSONException {
        return new JSONObject().put("con_id", p.optInt("con_id")).put("plan_id", p.getInt("plan_id"))
                .put("plan_times", p.optInt("plan_times")).put("plan_money", p.optDouble("plan_money", 0))
                .put("back_money", sum(data, "repay", p.getInt("plan_id")))
                .put("invoice_money", sum(data, "invoice", p.getInt("plan_id")))
                .put("plan_time", p.optLong("plan_time")).put("note", enc(p.optString("note")))
                .put("is_repay", p.optInt("is_repay"));
    }

    private static double sum(StubData data, String kind, int planId) throws JSONException {
        JSONArray a = data.list(kind + "_logs");
        long cents = 0;
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).optInt("plan_id") == planId) {
                cents += Math.round(a.getJSONObject(i).optDouble(kind + "_money", 0) * 100);
            }
        }
        return cents / 100.0;
    }

    /** The plan of the request if the user sees its contract, else null. */
    private static JSONObject ownPlan(Session s, JSONObject req, StubData data) throws JSONException {
        JSONObject p = data.find("repay_plans", "plan_id", req.optInt("plan_id"));
        return p != null && p.optInt("con_id") == req.optInt("con_id")
                && visible(data, p.optInt("con_id"), s.getUserId()) != null ? p : null;
    }

    /** 282: one plan with its repayments and invoices. */
    private static void planInfo(Session s, int id, JSONObject req, StubData data) throws JSONException {
        JSONObject p = ownPlan(s, req, data);
        if (p == null) {
            s.send(id, Replies.echo(req, Replies.reply(req, Replies.DELETED), "con_id", "plan_id"));
            return;
        }
        JSONObject r = plan(data, p).put("result", Replies.OK);
        for (String kind : new String[] { "repay", "invoice" }) {
            JSONArray list = new JSONArray();
            JSONArray a = data.list(kind + "_logs");
            for (int i = 0; i < a.length(); i++) {
                JSONObject l = a.getJSONObject(i);
                if (l.optInt("plan_id") == p.getInt("plan_id")) {
                    JSONObject o = Replies.copy(l).put(kind + "_note", enc(l.optString(kind + "_note")));
                    list.put(o);
                }
            }
            r.put(kind + "_list", list);
        }
        s.send(id, r);
    }

    /** 281: the plan's date, money, note and repaid state. */
    private static void updatePlan(Session s, int id, JSONObject req, StubData data) throws JSONException {
        JSONObject p = ownPlan(s, req, data);
        if (p != null) {
            p.put("plan_time", req.optLong("plan_time")).put("plan_money", req.optDouble("plan_money", 0))
                    .put("note", dec(req.optString("note"))).put("is_repay", req.optInt("is_repay"));
            touch(data, p.optInt("con_id"));
        }
        s.send(id, Replies.echo(req, Replies.reply(req, p == null ? Replies.FAIL : Replies.OK), "con_id", "plan_id"));
    }

    private static void touch(StubData data, int conId) throws JSONException {
        data.find("contracts", "con_id", conId).put("update_time", Replies.now());
    }

    /** 275/278 create (a new id) and 276/279 update a repayment or an invoice of a plan. */
    private static void saveLog(Session s, int id, JSONObject req, StubData data, String kind, boolean create)
            throws JSONException {
        JSONObject p = ownPlan(s, req, data);
        String idKey = kind + "_id";
        JSONObject log = p == null || create ? null : data.find(kind + "_logs", idKey, req.optInt(idKey));
        double money = req.optDouble(kind + "_money", 0);
        boolean ok = p != null && (create || (log != null && log.optInt("plan_id") == p.getInt("plan_id")))
                && money > 0 && req.optLong(kind + "_time") > 0;
        JSONObject r = Replies.reply(req, ok ? Replies.OK : Replies.FAIL);
        Replies.echo(req, r, "con_id", "plan_id", idKey);
        if (ok) {
            if (create) {
                log = new JSONObject().put("con_id", p.optInt("con_id")).put("plan_id", p.getInt("plan_id"));
            }
            log.put(kind + "_time", req.optLong(kind + "_time")).put(kind + "_money", money)
                    .put(kind + "_note", dec(req.optString(kind + "_note")))
                    .put("is_open_invoice", req.optInt("is_open_invoice"));
            if (kind.equals("repay")) {
                log.put("pay_type", req.optInt("pay_type", 1));
            }
            if (create) {
                r.put(idKey, data.add(kind + "_logs", idKey, log));
            }
            touch(data, p.optInt("con_id"));
        }
        s.send(id, r);
    }

    /** 277/280: deletes a repayment or an invoice of a contract the user sees. */
    private static void deleteLog(Session s, int id, JSONObject req, StubData data, String kind) throws JSONException {
        String idKey = kind + "_id";
        JSONObject log = data.find(kind + "_logs", idKey, req.optInt(idKey));
        boolean ok = log != null && log.optInt("con_id") == req.optInt("con_id")
                && visible(data, log.optInt("con_id"), s.getUserId()) != null;
        if (ok) {
            data.remove(kind + "_logs", idKey, log.getInt(idKey));
            touch(data, log.optInt("con_id"));
        }
        s.send(id, Replies.echo(req, Replies.reply(req, ok ? Replies.OK : Replies.DELETED), "con_id", idKey));
    }

    private static JSONObject progress(StubData data, JSONObject p) throws JSONException {
        JSONArray pics = new JSONArray();
        JSONArray a = p.optJSONArray("pic_list");
        for (int i = 0; a != null && i < a.length(); i++) {
            pics.put(new JSONObject().put("small_pic", enc(a.getJSONObject(i).optString("small_pic")))
                    .put("big_pic", enc(a.getJSONObject(i).optString("big_pic"))));
        }
        JSONObject u = data.staff(p.optInt("submit_id"));
        return new JSONObject().put("pro_id", p.getInt("pro_id")).put("con_id", p.optInt("con_id"))
                .put("submit_id", p.optInt("submit_id")).put("submit_name", enc(name(data, p.optInt("submit_id"))))
                .put("submit_head", enc(u == null ? "" : u.optString("head_pic_url")))
                .put("lebel", enc(p.optString("lebel"))).put("content", enc(p.optString("content")))
                .put("voice_url", enc(p.optString("voice_url"))).put("vseconds", p.optInt("vseconds"))
                .put("addr", enc(p.optString("addr"))).put("latitude", p.optDouble("latitude", 0))
                .put("longitude", p.optDouble("longitude", 0)).put("create_time", p.optInt("create_time"))
                .put("pic_info_list", pics);
    }

    private static JSONObject replyRow(StubData data, JSONObject r) throws JSONException {
        return new JSONObject().put("reply_id", r.getInt("reply_id")).put("pro_id", r.optInt("pro_id"))
                .put("reply_uid", r.optInt("reply_uid")).put("reply_uname", enc(name(data, r.optInt("reply_uid"))))
                .put("receiver_id", r.optInt("receiver_id")).put("receiver_name", enc(name(data, r.optInt("receiver_id"))))
                .put("reply_type", r.optInt("reply_type", 1)).put("reply_time", r.optInt("reply_time"))
                .put("reply_content", enc(r.optString("reply_content")));
    }

    /** The progress's replies later than since, oldest first. */
    private static JSONArray replies(StubData data, int proId, int since) throws JSONException {
        JSONArray r = new JSONArray();
        JSONArray a = data.list("contract_replies");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (o.optInt("pro_id") == proId && o.optInt("reply_time") > since) {
                r.put(replyRow(data, o));
            }
        }
        return r;
    }

    /** 212 (contract): stores the reply and pushes it (213) to its receiver and the progress's author. */
    private static void reply(Session s, int id, JSONObject req, StubData data) throws JSONException {
        JSONObject p = data.find("contract_progress", "pro_id", req.optInt("pro_id"));
        String content = dec(req.optString("reply_content")).trim();
        JSONObject r = Replies.echo(req, new JSONObject(), "client_flag", "con_id", "pro_id");
        if (p == null || p.optInt("con_id") != req.optInt("con_id")) {
            s.send(id, r.put("result", Replies.DELETED).put("reply_id", 0).put("last_reply_time", 0));
            return;
        }
        if (content.isEmpty() || visible(data, p.optInt("con_id"), s.getUserId()) == null) {
            s.send(id, r.put("result", Replies.FAIL).put("reply_id", 0).put("last_reply_time", 0));
            return;
        }
        int now = Replies.now();
        JSONObject o = new JSONObject().put("pro_id", p.getInt("pro_id")).put("reply_uid", s.getUserId())
                .put("receiver_id", req.optInt("receiver_id")).put("reply_type", req.optInt("reply_type", 1))
                .put("reply_time", now).put("reply_content", content);
        int replyId = data.add("contract_replies", "reply_id", o);
        s.send(id, r.put("result", Replies.OK).put("reply_id", replyId).put("last_reply_time", now));
        JSONObject push = replyRow(data, o).put("con_id", p.optInt("con_id"));
        int receiver = req.optInt("receiver_id");
        if (receiver != s.getUserId()) {
            s.getServer().push(receiver, 213, push);
        }
        if (p.optInt("submit_id") != s.getUserId() && p.optInt("submit_id") != receiver) {
            s.getServer().push(p.optInt("submit_id"), 213, push);
        }
    }
}
