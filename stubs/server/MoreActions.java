/*
 * Serves a set of named actions. register maps each action name to a handler on one MoreActions
 * instance bound to the given Store, so all handlers share that store's tables, sessions, SMS
 * codes and uploads. Each handler reads its parameters from the Req, looks up or changes rows
 * (maps) in Store tables, and returns a nested map built with o(); most replies carry an error
 * flag of 0 or 1 and a message. Handlers that need a login first call st.session and return
 * UserActions.NO_SESSION when it gives null, and several wrap their success reply with
 * UserActions.echo and the session. Confirming a phone takes two requests: a first one sends a
 * code through st.sendSmsCode, and a later one compares the code it carries with st.smsCodes
 * before saving; addReminder skips this for a phone the user already has a reminder with. Lists
 * are cut into pages of 10 or 20 rows with Store.page, and Store.pages gives the page count.
 */
package server;

import static server.Store.i;
import static server.Store.o;
import static server.Store.s;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Replacement server (stands in for the app's own servers): checkups and checkup reminders,
 * prenatal education (taijiao) with comments and likes, activities and sign-ups, photo
 * collections, B-ultrasound records, the gender chart, the shop catalogue, recommended apps, the
 * gift-box application, account binding, the wish wall and push reminder times.
 */
class MoreActions {

    static void register(Map<String, MusicServer.Action> m, Store st) {
        MoreActions a = new MoreActions(st);
        m.put("GetPregnantList", a::checkupIndex);
        m.put("GetPregnantByID", a::checkup);
        m.put("GetRemindList", a::reminders);
        m.put("AddRemind", a::addReminder);
        m.put("DelRemindByID", a::deleteReminder);
        m.put("GetSGTaijiaoList", r -> a.taijiaoList(r, "sg"));
        m.put("GetQZTaijiaoList", r -> a.taijiaoList(r, "qz"));
        m.put("GetSGByID", a::taijiaoSteps);
        m.put("GetParentingReviews", r -> a.taijiaoReviews(r, "qz"));
        m.put("GetManualReviews", r -> a.taijiaoReviews(r, "sg"));
        m.put("ReviewParenting", r -> a.taijiaoReview(r, "qz"));
        m.put("ReviewManual", r -> a.taijiaoReview(r, "sg"));
        m.put("SetLike", a::setLike);
        m.put("GetActivitys", a::activities);
        m.put("GetHDinfo", a::activityHome);
        m.put("GetHDinfoById", a::activityInfo);
        m.put("GetActivityById", a::activityForm);
        m.put("sendsmsmore", r -> a.signUp(r, false));
        m.put("validatemore", r -> a.signUp(r, true));
        m.put("GetActivityPassedList", a::passedList);
        m.put("GetMyActivity", a::myActivities);
        m.put("IsSignActivity", a::isSigned);
        m.put("ActivitySetURL", a::setReportUrl);
        m.put("GetPhotoCollectById", a::photoCollection);
        m.put("BtypeByDate", a::ultrasoundWeek);
        m.put("BtypeById", a::ultrasoundItem);
        m.put("BtypeSave", a::ultrasoundSave);
        m.put("GetTableResult", a::genderChart);
        m.put("TbCategory", a::shopCategories);
        m.put("TbListByCateId", a::shopItems);
        m.put("getHomeList", a::shopHome);
        m.put("getCateList", a::shopCate);
        m.put("GetCommendImg", a::commendApps);
        m.put("AppGetById", a::appById);
        m.put("AppSetDownById", a::appDownloaded);
        m.put("GetAppDownHtml", a::appDownHtml);
        m.put("H5APPCheck", a::h5Check);
        m.put("Get400View", r -> o("error", 0, "sHTML", s(st.obj("pages"), "service_phone")));
        m.put("iBoxConfig", a::iboxConfig);
        m.put("iBoxConfigDetail", r -> o("error", 0, "info", o("sHTML", s(st.obj("ibox"), "detail"))));
        m.put("iBoxConfigLottery", r -> o("error", 0, "info", o("sHTML", s(st.obj("ibox"), "lottery"))));
        m.put("iBoxReg", r -> a.iboxSave(r, false));
        m.put("iBoxUpdate", r -> a.iboxSave(r, true));
        m.put("iBoxUpload", a::iboxUpload);
        m.put("iBoxGetDetailByUid", a::iboxDetail);
        m.put("BindAccountByLogined", a::bindLoggedIn);
        m.put("UnBindAccount", a::unbind);
        m.put("wishget", a::wishes);
        m.put("wishgetid", a::wish);
        m.put("wishwrite", a::writeWish);
        m.put("wishconfig", r -> o("error", 0, "type", st.obj("wish_types")));
        m.put("crontab", a::setPushTime);
        m.put("crontabget", a::pushTime);
    }

    private final Store st;

    private MoreActions(Store st) {
        this.st = st;
    }

    private static int uid(Map<String, Object> ses) {
        return Integer.parseInt((String) ses.get("uid"));
    }

    // ---- checkups and reminders ----

    /** Page (0-based) of the checkup due at the pregnancy week of the due date sent. */
    Object checkupIndex(Req r) {
        LocalDate due = AppActions.date(r.get("sDate"));
        if (due == null) return o("error", 1, "msg", "请先设置预产期", "index", 0);
        int week = Math.max(0, AppActions.pregnancyDay(due, LocalDate.now()) / 7);
        List<Map<String, Object>> all = st.t("checkups");
        int index = 0;
        for (int k = 0; k < all.size(); k++) if (i(all.get(k), "from") <= week) index = k;
        return o("error", 0, "index", index);
    }

    /** A page asks for its checkup by page + 5, the number reminders also use (yid). */
    Object checkup(Req r) {
        Map<String, Object> c = checkupByYid(r.num("id", -1));
        if (c == null) return o("error", 1, "msg", "产检信息不存在");
        return o("error", 0, "f_title", s(c, "title"), "f_testtime", s(c, "testtime"), "f_notice", s(c, "notice"),
                "items", c.get("items"), "goods_id", c.get("goods"));
    }

    private Map<String, Object> checkupByYid(int yid) {
        List<Map<String, Object>> all = st.t("checkups");
        int k = yid - 5;
        return k >= 0 && k < all.size() ? all.get(k) : null;
    }

    Object reminders(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return UserActions.NO_SESSION;
        int me = uid(ses);
        List<Map<String, Object>> mine = st.where("reminders", x -> i(x, "uid") == me);
        mine.sort((x, y) -> s(x, "date").compareTo(s(y, "date")));
        List<Object> list = new ArrayList<>();
        String now = java.time.LocalDateTime.now().toString().replace('T', ' ');
        for (Map<String, Object> x : Store.page(mine, r.num("p", 0), 10)) {
            Map<String, Object> c = checkupByYid(i(x, "yid"));
            list.add(o("f_id", s(x, "id"), "f_title", s(c, "title"), "f_testtime", s(c, "testtime"), "f_date", s(x, "date"),
                    "f_phone", s(x, "phone"), "remind_text", s(x, "date").compareTo(now) > 0 ? 1 : 2));
        }
        return UserActions.echo(o("error", 0, "msg", "", "action", "list", "total", Store.pages(mine.size(), 10), "list", list), ses);
    }

    /** A reminder is saved once the phone is confirmed by an SMS code; without a code one is sent. */
    Object addReminder(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return UserActions.NO_SESSION;
        int me = uid(ses);
        String phone = r.get("phone");
        String date = r.get("sDate");
        if (checkupByYid(r.num("yid", -1)) == null) return o("error", 1, "msg", "请选择产检项目");
        if (!phone.matches("1\\d{10}")) return o("error", 1, "msg", "请输入正确的手机号");
        if (!date.matches("\\d{4}-\\d{2}-\\d{2} \\d{1,2}:\\d{2}")) return o("error", 1, "msg", "请选择提醒时间");
        boolean known = !st.where("reminders", x -> i(x, "uid") == me && phone.equals(s(x, "phone"))).isEmpty();
        String code = r.get("sCode");
        if (!known) {
            if (code.isEmpty()) {
                st.sendSmsCode(phone);
                return UserActions.echo(o("error", 0, "msg", "验证码已发送", "action", "sendsms"), ses);
            }
            if (!code.equals(st.smsCodes.get(phone))) return o("error", 1, "msg", "验证码错误");
        }
        Map<String, Object> fields = o("uid", me, "yid", r.num("yid", 5), "phone", phone, "date", date);
        Map<String, Object> x = st.find("reminders", r.num("id", -1));
        if (x != null && i(x, "uid") == me) x.putAll(fields);
        else st.insert("reminders", fields);
        return UserActions.echo(o("error", 0, "msg", "保存成功", "action", "add"), ses);
    }

    Object deleteReminder(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return UserActions.NO_SESSION;
        Map<String, Object> x = st.find("reminders", r.num("id", -1));
        if (x == null || i(x, "uid") != uid(ses)) return o("error", 1, "msg", "提醒不存在");
        st.t("reminders").remove(x);
        return UserActions.echo(o("error", 0, "msg", "删除成功", "action", "delete"), ses);
    }

    // ---- taijiao ----

    private int likes(String from, int id) {
        return st.where("likes", x -> from.equals(s(x, "from")) && i(x, "aid") == id).size();
    }

    Object taijiaoList(Req r, String kind) {
        List<Object> cats = new ArrayList<>();
        for (Map<String, Object> c : st.where("taijiao_cats", c -> kind.equals(s(c, "kind")))) {
            cats.add(o("f_id", s(c, "id"), "f_code", s(c, "code"), "f_description", s(c, "name")));
        }
        int cat = r.num("catid", 0);
        List<Map<String, Object>> rows = st.where("taijiao", t -> kind.equals(s(t, "kind")) && (cat == 0 || i(t, "cat") == cat));
        String from = kind.equals("sg") ? "K" : "A";
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> t : Store.page(rows, r.num("p", 0), 10)) {
            // Both screens like an item by its f_id; a parent-child item's comments go under its f_art_id.
            int reviewId = kind.equals("sg") ? i(t, "id") : i(t, "art_id");
            String table = kind.equals("sg") ? "sg" : "qz";
            list.add(o("f_id", s(t, "id"), "f_art_id", s(t, "art_id"), "f_title", s(t, "title"), "f_picurl", AppActions.pic(r, "taijiao-" + s(t, "id")),
                    "f_likes", String.valueOf(likes(from, i(t, "id"))),
                    "f_reviews", String.valueOf(st.where("taijiao_reviews", x -> table.equals(s(x, "kind")) && i(x, "aid") == reviewId).size()),
                    "f_step", String.valueOf(t.get("steps") instanceof List ? ((List<?>) t.get("steps")).size() : 0)));
        }
        return o("error", 0, "msg", "", "total", Store.pages(rows.size(), 10), "arrArticles", list, "arrCat", cats);
    }

    Object taijiaoSteps(Req r) {
        Map<String, Object> t = st.find("taijiao", r.num("id", -1));
        if (t == null || !(t.get("steps") instanceof List)) return o("error", 1, "msg", "内容不存在");
        List<?> steps = (List<?>) t.get("steps");
        List<Object> list = new ArrayList<>();
        for (int k = 0; k < steps.size(); k++) {
            Map<String, Object> step = UserActions.castMap(steps.get(k));
            list.add(o("f_picurl", AppActions.pic(r, "taijiao-" + s(t, "id") + "-" + (k + 1)), "step", k + 1, "stepnum", steps.size(),
                    "f_title", s(step, "title"), "f_description", s(step, "description")));
        }
        return o("error", 0, "msg", "", "f_title", s(t, "title"), "f_likes", likes("K", i(t, "id")), "articlelist", list);
    }

    Object taijiaoReviews(Req r, String kind) {
        int id = r.num("id", -1);
        List<Map<String, Object>> rows = Store.newest(st.where("taijiao_reviews", x -> kind.equals(s(x, "kind")) && i(x, "aid") == id));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> x : Store.page(rows, r.num("p", 0), 20)) {
            Map<String, Object> u = st.user(i(x, "uid"));
            list.add(o("f_name", s(u, "loginname"), "f_content", s(x, "comment"), "f_timefield", s(x, "time"), "f_avatar", UserActions.avatar(r, u)));
        }
        return o("error", 0, "total", Store.pages(rows.size(), 20), "reviews", list);
    }

    Object taijiaoReview(Req r, String kind) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return UserActions.NO_SESSION;
        String comment = r.get("comment");
        if (comment.isEmpty()) return o("error", 1, "msg", "请填写评论内容");
        st.insert("taijiao_reviews", o("kind", kind, "aid", r.num("id", -1), "uid", uid(ses), "comment", comment));
        return UserActions.echo(o("error", 0, "msg", "评论成功"), ses);
    }

    /** One like per device token and article. */
    Object setLike(Req r) {
        String token = r.get("token");
        String from = r.get("from");
        int id = r.num("id", -1);
        if (Req.unset(token)) return o("error", 1, "msg", "无法识别设备");
        for (Map<String, Object> x : st.t("likes")) {
            if (token.equals(s(x, "token")) && from.equals(s(x, "from")) && i(x, "aid") == id) return o("error", 1, "msg", "您已经赞过了");
        }
        st.insert("likes", o("token", token, "from", from, "aid", id));
        return o("error", 0, "msg", "点赞成功", "f_likes", likes(from, id));
    }

    // ---- activities ----

    private boolean ended(Map<String, Object> a) {
        return s(a, "end").compareTo(LocalDate.now().toString()) < 0;
    }

    private List<Map<String, Object>> passed(int activity) {
        return st.where("signups", x -> i(x, "activity") == activity && i(x, "passed") == 1);
    }

    Object activities(Req r) {
        List<Map<String, Object>> all = st.t("activities");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> a : Store.page(all, r.num("p", 0), 10)) {
            list.add(o("f_id", s(a, "id"), "f_title", s(a, "title"), "f_picurl", AppActions.pic(r, "activity-" + s(a, "id")),
                    "f_art_id", s(a, "id"), "f_from", "F", "f_is_end", ended(a) ? 1 : 0, "f_endtime", s(a, "end"),
                    "f_show_num", s(a, "places"), "f_success", String.valueOf(st.where("signups", x -> i(x, "activity") == i(a, "id")).size())));
        }
        return o("error", 0, "total", Store.pages(all.size(), 10), "list", list);
    }

    /** GetHDinfo: the offline events held in the stored city (nCity), the running ones as the banner. */
    Object activityHome(Req r) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> p : st.where("activity_places", x -> i(x, "city") == r.num("nCity", 0))) {
            Map<String, Object> a = st.find("activities", i(p, "activity"));
            list.add(o("f_id", s(a, "id"), "f_art_id", s(a, "id"), "f_title", s(a, "title"), "f_type", "1", "f_from", "F",
                    "f_address", s(p, "address"), "f_startime", s(p, "start")));
        }
        Map<String, Object> reply = o("error", 0, "list", list);
        List<Object> flash = new ArrayList<>();
        for (Map<String, Object> a : st.t("activities")) {
            if (!ended(a)) flash.add(o("f_id", s(a, "id"), "f_art_id", s(a, "id"), "f_title", s(a, "title"), "f_type", "F",
                    "f_picurl", AppActions.pic(r, "activity-" + s(a, "id")), "f_url", ""));
        }
        reply.put("flash", flash);
        return reply;
    }

    Object activityInfo(Req r) {
        Map<String, Object> a = st.find("activities", r.num("id", -1));
        if (a == null) return o("error", 1, "msg", "活动不存在");
        return o("error", 0, "f_id", s(a, "id"), "f_topic_id", i(a, "id"), "f_title", s(a, "title"),
                "sHTML", "<h3>" + s(a, "title") + "</h3>" + s(a, "html") + "<p>报名截止：" + s(a, "end") + "</p>",
                "f_is_address", i(a, "need_address"), "f_from", "F", "f_url", r.base + "page/share/F-" + s(a, "id"));
    }

    Object activityForm(Req r) {
        Map<String, Object> a = st.find("activities", r.num("activityid", -1));
        if (a == null) return o("error", 1, "msg", "活动不存在");
        int me = r.num("userid", 0);
        Map<String, Object> last = null;
        for (Map<String, Object> x : st.t("signups")) if (me != 0 && i(x, "uid") == me) last = x;
        Map<String, Object> history = last == null ? o() : o("name", s(last, "name"), "sex", s(last, "sex"), "phone", s(last, "phone"),
                "date", s(last, "date"), "address", s(last, "address"), "ampm", s(last, "ampm"));
        return o("error", 0, "msg", "", "param", o("ampm", i(a, "ask_ampm"), "sex", i(a, "ask_sex")), "history", history,
                "info", o("f_title", s(a, "title"), "f_is_end", ended(a) ? 1 : 0, "f_is_login", i(a, "need_login"), "f_is_address", i(a, "need_address")));
    }

    /** sendsmsmore asks for an SMS code (validate 1); validatemore checks it and signs up (successid). */
    Object signUp(Req r, boolean validate) {
        Map<String, Object> a = st.find("activities", r.num("topicid", -1));
        if (a == null) return o("error", 0, "validate", 0, "successid", 4);
        if (ended(a)) return o("error", 1, "msg", "活动已结束");
        String phone = r.get("phone");
        if (r.get("name").isEmpty() && r.get("paramname").isEmpty()) return o("error", 1, "msg", "请填写姓名");
        if (!phone.matches("1\\d{10}")) return o("error", 1, "msg", "请输入正确的手机号");
        if (i(a, "need_address") == 1 && r.get("address").isEmpty()) return o("error", 1, "msg", "请填写地址");
        boolean already = !st.where("signups", x -> i(x, "activity") == i(a, "id") && phone.equals(s(x, "phone"))).isEmpty();
        if (already) return o("error", 0, "validate", 0, "successid", validate ? 3 : 2);
        if (!validate) {
            st.sendSmsCode(phone);
            return o("error", 0, "msg", "验证码已发送", "validate", 1);
        }
        if (!r.get("checknum").equals(st.smsCodes.get(phone))) return o("error", 1, "msg", "验证码错误");
        int me = r.num("userid", 0);
        st.insert("signups", o("activity", i(a, "id"), "uid", st.user(me) == null ? 0 : me, "name", r.any("paramname", "name"),
                "phone", phone, "date", r.any("paramdate", "expected"), "address", r.get("address"), "sex", r.get("paramsex"),
                "ampm", r.get("paramampm"), "passed", 0, "url", ""));
        return o("error", 0, "msg", "报名成功", "validate", 0, "successid", 1);
    }

    Object passedList(Req r) {
        int id = r.num("id", -1);
        String kw = r.get("keyword");
        List<Map<String, Object>> rows = passed(id);
        if (!kw.isEmpty()) rows.removeIf(x -> !s(x, "name").contains(kw) && !s(st.user(i(x, "uid")), "loginname").contains(kw));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> x : Store.page(rows, r.num("p", 0), 20)) {
            Map<String, Object> u = st.user(i(x, "uid"));
            list.add(o("f_avatar", UserActions.avatar(r, u), "f_uname", u == null ? s(x, "name") : s(u, "loginname")));
        }
        return o("error", 0, "msg", "", "total", Store.pages(rows.size(), 20), "list", list);
    }

    Object myActivities(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return UserActions.NO_SESSION;
        int me = uid(ses);
        List<Map<String, Object>> rows = Store.newest(st.where("signups", x -> i(x, "uid") == me));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> x : Store.page(rows, r.num("page", 0), 20)) {
            Map<String, Object> a = st.find("activities", i(x, "activity"));
            list.add(o("f_id", s(a, "id"), "f_title", s(a, "title"), "f_status", i(x, "passed") == 1 ? 1 : 0,
                    "f_topic_id", i(a, "id"), "f_timefield", s(x, "time")));
        }
        return UserActions.echo(o("error", 0, "msg", "", "total", Store.pages(rows.size(), 20), "list", list), ses);
    }

    private Map<String, Object> mySignup(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return null;
        int a = r.num("activityid", -1);
        for (Map<String, Object> x : st.t("signups")) if (i(x, "activity") == a && i(x, "uid") == uid(ses)) return x;
        return null;
    }

    Object isSigned(Req r) {
        Map<String, Object> x = mySignup(r);
        if (x == null) return o("result", 1, "msg", "您还没有报名该活动");
        return o("result", 0, "msg", "", "info", o("f_url", s(x, "url")));
    }

    Object setReportUrl(Req r) {
        Map<String, Object> x = mySignup(r);
        if (x == null) return o("result", 1, "msg", "您还没有报名该活动");
        String url = r.get("sURL");
        if (!url.startsWith("http")) return o("result", 1, "msg", "请填写正确的链接");
        x.put("url", url);
        return o("result", 0, "msg", "提交成功");
    }

    Object photoCollection(Req r) {
        Map<String, Object> p = st.find("photo_collections", r.num("id", -1));
        if (p == null) return o("error", 1, "msg", "图集不存在");
        List<Object> items = new ArrayList<>();
        List<?> texts = (List<?>) p.get("texts");
        for (int k = 0; k < texts.size(); k++) items.add(o("f_picurl", AppActions.pic(r, "photo-" + s(p, "id") + "-" + (k + 1)), "f_text", texts.get(k)));
        List<Object> music = new ArrayList<>();
        for (Object id : (List<?>) p.get("tracks")) {
            Map<String, Object> tr = st.find("tracks", ((Number) id).intValue());
            if (tr != null) music.add(o("f_id", s(tr, "id"), "f_name", s(tr, "name"), "f_music_size", AppActions.size(tr)));
        }
        return o("error", 0, "mode", i(p, "mode"), "f_item", items, "f_music", music);
    }

    // ---- B-ultrasound ----

    private static String num1(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    /** Normal range of an item at a week: the mean from the item's line, spread either side. */
    private static double[] norm(Map<String, Object> item, int week) {
        double mean = ((Number) item.get("a")).doubleValue() * week + ((Number) item.get("b")).doubleValue();
        double spread = ((Number) item.get("spread")).doubleValue();
        return new double[]{Math.max(0, mean * (1 - spread)), mean * (1 + spread)};
    }

    private Map<String, Object> saved(int uid, int week, int item) {
        for (Map<String, Object> x : st.t("ultrasound")) {
            if (i(x, "uid") == uid && i(x, "week") == week && i(x, "item") == item) return x;
        }
        return null;
    }

    Object ultrasoundWeek(Req r) {
        int week = r.num("week", 0);
        if (week <= 0) {
            LocalDate due = AppActions.date(r.get("date"));
            week = due == null ? 12 : AppActions.pregnancyDay(due, LocalDate.now()) / 7;
        }
        week = Math.max(12, Math.min(40, week));
        int me = r.num("userid", 0);
        List<Object> info = new ArrayList<>();
        List<Object> keywords = new ArrayList<>();
        for (Map<String, Object> item : st.t("ultrasound_items")) {
            double[] n = norm(item, week);
            Map<String, Object> v = saved(me, week, i(item, "id"));
            info.add(o("f_id", i(item, "id"), "f_ultrasonic_id", i(item, "id"), "name", s(item, "name"),
                    "value", v == null ? "" : s(v, "value"), "f_start_limit", num1(n[0]), "f_end_limit", num1(n[1]),
                    "f_unit", s(item, "unit"), "f_suffix", "未填写"));
            keywords.add(o("f_id", i(item, "id"), "f_name", s(item, "name"), "f_code", s(item, "code")));
        }
        return o("error", 0, "msg", "", "week", String.valueOf(week), "weekyinfo", info, "keywords", keywords);
    }

    Object ultrasoundItem(Req r) {
        Map<String, Object> item = st.find("ultrasound_items", r.num("id", -1));
        if (item == null) return o("error", 1, "msg", "检查项目不存在");
        int week = Math.max(12, Math.min(40, r.num("week", 20)));
        Map<String, Object> v = saved(r.num("userid", 0), week, i(item, "id"));
        double[] n = norm(item, week);
        return o("error", 0, "msg", "", "value", v == null ? "" : s(v, "value"), "title", s(item, "name"),
                "sHTML", "<p>" + s(item, "about") + "</p><p>孕" + week + "周参考范围：" + num1(n[0]) + "～" + num1(n[1]) + s(item, "unit") + "</p>");
    }

    Object ultrasoundSave(Req r) {
        int me = r.num("userid", 0);
        if (st.user(me) == null) return o("error", 1, "msg", "请先登录");
        Map<String, Object> item = st.find("ultrasound_items", r.num("ultrid", -1));
        if (item == null) return o("error", 1, "msg", "检查项目不存在");
        double value;
        try {
            value = Double.parseDouble(r.get("value"));
        } catch (NumberFormatException e) {
            return o("error", 1, "msg", "请填写正确的数值");
        }
        int week = r.num("week", 0);
        Map<String, Object> v = saved(me, week, i(item, "id"));
        String kept = String.format(Locale.ROOT, "%.2f", value);
        if (v == null) st.insert("ultrasound", o("uid", me, "week", week, "item", i(item, "id"), "value", kept));
        else v.put("value", kept);
        return o("error", 0, "msg", "保存成功");
    }

    /** The gender chart: a row per mother's lunar age, a character per lunar month of conception. */
    Object genderChart(Req r) {
        int age = r.num("age", 0);
        int month = r.num("month", 0);
        Map<String, Object> chart = st.obj("gender_chart");
        String row = s(chart, String.valueOf(age));
        if (row.isEmpty()) return o("error", 1, "msg", "年龄请选择18到45岁");
        if (month < 1 || month > row.length()) return o("error", 1, "msg", "请选择受孕月份");
        return o("error", 0, "msg", String.valueOf(row.charAt(month - 1)));
    }

    // ---- shop ----

    private int itemCount(int cate) {
        return st.where("shop_items", x -> i(x, "cate") == cate).size();
    }

    Object shopCategories(Req r) {
        List<Object> info = new ArrayList<>();
        for (Map<String, Object> c : st.where("shop_cats", c -> i(c, "parent") == 0)) {
            List<Object> child = new ArrayList<>();
            for (Map<String, Object> k : st.where("shop_cats", k -> i(k, "parent") == i(c, "id"))) {
                child.add(o("cate_id", i(k, "id"), "cate_name", s(k, "name"), "cate_img", AppActions.pic(r, "cate-" + s(k, "id")),
                        "count", String.valueOf(itemCount(i(k, "id")))));
            }
            info.add(o("cate_id", i(c, "id"), "cate_name", s(c, "name"), "child", child));
        }
        return o("error", 0, "msg", "", "info", info);
    }

    private Map<String, Object> goods(Req r, Map<String, Object> x) {
        return o("id", i(x, "id"), "name", s(x, "name"), "picurl", AppActions.pic(r, "goods-" + s(x, "id")), "money", i(x, "money"),
                "original_money", i(x, "original_money"), "view", i(x, "view"), "from", "W", "url", r.base + "page/goods/" + s(x, "id"));
    }

    Object shopItems(Req r) {
        int cate = r.num("id", 0);
        List<Map<String, Object>> rows = st.where("shop_items", x -> i(x, "cate") == cate);
        List<Object> info = new ArrayList<>();
        for (Map<String, Object> x : Store.page(rows, r.num("page", 0), 20)) info.add(goods(r, x));
        return o("error", 0, "msg", "", "total", Store.pages(rows.size(), 20), "info", info);
    }

    Object shopHome(Req r) {
        List<Object> commend = new ArrayList<>();
        List<Object> all = new ArrayList<>();
        for (Map<String, Object> x : Store.page(st.t("shop_items"), r.num("page", 0), 20)) {
            Map<String, Object> g = goods(r, x);
            all.add(g);
            if (commend.size() < 3) commend.add(g);
        }
        List<Object> cate = new ArrayList<>();
        for (Map<String, Object> c : st.where("shop_cats", c -> i(c, "parent") != 0)) {
            cate.add(o("id", i(c, "id"), "cate_name", s(c, "name"), "cate_img", AppActions.pic(r, "cate-" + s(c, "id"))));
        }
        return o("error", 0, "msg", "", "info", o("commend", commend, "goods_info", all, "cate", cate));
    }

    Object shopCate(Req r) {
        int cate = r.num("cate_id", 0);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> x : Store.page(st.where("shop_items", x -> i(x, "cate") == cate), r.num("page", 0), 20)) list.add(goods(r, x));
        return o("error", 0, "msg", "", "goods_info", list);
    }

    // ---- recommended apps ----

    Object commendApps(Req r) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> a : st.t("apps")) {
            list.add(o("f_id", i(a, "id"), "f_title", s(a, "name"), "f_description", s(a, "description"),
                    "picurl", AppActions.pic(r, "app-" + s(a, "id")), "f_url", r.base + "page/appdown/" + s(a, "id")));
        }
        return o("error", 0, "list", list);
    }

    Object appById(Req r) {
        Map<String, Object> a = st.find("apps", r.num("id", -1));
        if (a == null) return o("error", 1, "msg", "应用不存在");
        return o("error", 0, "info", o("downurl", r.base + "page/appdown/" + s(a, "id") + ".apk", "name", s(a, "name"),
                "picurl", AppActions.pic(r, "app-" + s(a, "id"))));
    }

    Object appDownloaded(Req r) {
        Map<String, Object> a = st.find("apps", r.num("id", -1));
        if (a == null) return o("error", 1, "msg", "应用不存在");
        a.put("downloads", i(a, "downloads") + 1);
        return o("error", 0, "downloads", i(a, "downloads"));
    }

    Object appDownHtml(Req r) {
        Map<String, Object> a = st.find("apps", r.num("id", -1));
        if (a == null) return o("error", 1, "msg", "应用不存在");
        return o("error", 0, "sHTML", "<h3>" + s(a, "name") + "</h3><p>" + s(a, "description") + "</p><p><a href=\""
                + r.base + "page/appdown/" + s(a, "id") + ".apk\">立即下载</a></p>");
    }

    /** A web page may use the app's bridge when its appId is registered and its signature checks out. */
    Object h5Check(Req r) {
        Map<String, Object> app = null;
        for (Map<String, Object> x : st.t("h5apps")) if (s(x, "appid").equals(r.get("appId"))) app = x;
        if (app == null) return o("error", 1, "msg", "未授权的页面");
        String expect = sha1(r.get("appId") + "&" + r.get("timestamp") + "&" + r.get("nonceStr") + "&" + s(app, "secret"));
        return expect.equalsIgnoreCase(r.get("signature")) ? o("error", 0, "msg", "") : o("error", 1, "msg", "签名错误");
    }

    static String sha1(String v) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(v.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- gift box ----

    private Map<String, Object> myBox(int uid) {
        for (Map<String, Object> b : st.t("boxes")) if (i(b, "uid") == uid) return b;
        return null;
    }

    Object iboxConfig(Req r) {
        Map<String, Object> c = st.obj("ibox");
        List<Object> users = new ArrayList<>();
        for (Map<String, Object> b : Store.newest(st.where("boxes", x -> true))) {
            String name = s(b, "name");
            users.add(o("username", name.isEmpty() ? "" : name.charAt(0) + "**", "text", "申请了免费礼包"));
        }
        for (Object u : (List<?>) c.get("winners")) users.add(u);
        List<Object> brands = new ArrayList<>();
        for (Object b : (List<?>) c.get("brands")) brands.add(o("name", b, "picurl", AppActions.pic(r, "brand-" + b)));
        return o("error", 0, "info", o("imgType", c.get("imgType"), "userlist", users, "about", o("text", s(c, "about")), "brand", brands));
    }

    Object iboxSave(Req r, boolean update) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return UserActions.NO_SESSION;
        int me = uid(ses);
        Map<String, Object> box = myBox(me);
        if (!update && box != null) return o("error", 1, "msg", "您已经申请过了", "boxid", i(box, "id"));
        if (update && box == null) return o("error", 1, "msg", "您还没有申请");
        if (r.get("realName").isEmpty()) return o("error", 1, "msg", "请填写真实姓名");
        if (!r.get("phone").matches("1\\d{10}")) return o("error", 1, "msg", "请输入正确的手机号");
        if (r.get("address").isEmpty()) return o("error", 1, "msg", "请填写详细地址");
        Map<String, Object> fields = o("uid", me, "name", r.get("realName"), "phone", r.get("phone"), "province", r.get("province"),
                "city", r.get("city"), "address", r.get("address"), "imgtype", r.get("imgType"), "yuchanqi", r.get("yuchanqi"), "status", "审核中");
        if (box == null) box = st.insert("boxes", fields);
        else box.putAll(fields);
        return UserActions.echo(o("error", 0, "msg", update ? "修改成功" : "申请成功", "boxid", i(box, "id")), ses);
    }

    Object iboxUpload(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return UserActions.NO_SESSION;
        Map<String, Object> box = st.find("boxes", r.num("boxid", -1));
        if (box == null || i(box, "uid") != uid(ses)) return o("error", 1, "msg", "申请不存在");
        if (r.file != null && r.file.length > 0) {
            String name = "ibox/" + s(box, "id") + ".jpg";
            st.uploads.put(name, r.file);
            box.put("pic", "upload/" + name);
        }
        return o("error", 0, "msg", "提交成功");
    }

    Object iboxDetail(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return UserActions.NO_SESSION;
        Map<String, Object> b = myBox(uid(ses));
        if (b == null) return o("error", 0, "msg", "", "info", null);
        return o("error", 0, "msg", "", "info", o("f_name", s(b, "name"), "f_phone", s(b, "phone"), "f_address", s(b, "address"),
                "f_province", s(b, "province"), "f_city", s(b, "city"), "f_imgtype", s(b, "imgtype"), "f_status", s(b, "status"),
                "f_yuchanqi", s(b, "yuchanqi"), "picurl", s(b, "pic").isEmpty() ? "" : r.base + s(b, "pic")));
    }

    // ---- binding ----

    Object bindLoggedIn(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return UserActions.NO_SESSION;
        String from = r.get("openfrom");
        String id = r.any("qqunionid", "wxunionid", "openid");
        if (id.isEmpty() || from.isEmpty()) return o("error", 1, "msg", "第三方账号信息缺失");
        String key = from + ":" + id;
        for (Map<String, Object> u : st.t("users")) {
            if (key.equals(s(u, "open" + from)) && i(u, "id") != uid(ses)) return o("error", 1, "msg", "该账号已绑定其他用户");
        }
        st.user(uid(ses)).put("open" + from, key);
        return o("error", 0, "msg", "绑定成功", "uid", uid(ses), "btime", Integer.parseInt((String) ses.get("btime")),
                "code", ses.get("code"), "sid", ses.get("sid"));
    }

    /** Unbinding is refused when it would leave the account with no way to log in. */
    Object unbind(Req r) {
        Map<String, Object> u = st.user(r.num("uid", -1));
        String from = r.get("openfrom");
        if (u == null) return o("error", 1, "msg", "用户不存在");
        if (s(u, "open" + from).isEmpty()) return o("error", 1, "msg", "该账号未绑定");
        int others = 0;
        for (String k : new String[]{"0", "1", "2"}) if (!k.equals(from) && !s(u, "open" + k).isEmpty()) others++;
        if (s(u, "pwhash").isEmpty() && others == 0) return o("error", 1, "msg", "请先设置密码再解除绑定");
        u.remove("open" + from);
        return o("error", 0, "msg", "解除绑定成功");
    }

    // ---- wishes and push reminder times ----

    Object wishes(Req r) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> w : Store.newest(st.where("wishes", x -> true))) {
            list.add(o("f_id", s(w, "id"), "f_wish_name", s(w, "name"), "f_title", s(w, "type"), "f_content", s(w, "content"),
                    "f_timefield", s(w, "time")));
        }
        return o("error", 0, "list", list, "info", list);
    }

    Object wish(Req r) {
        Map<String, Object> w = st.find("wishes", r.num("id", -1));
        if (w == null) return o("error", 1, "msg", "心愿不存在");
        return o("error", 0, "sHTML", "<h3>" + s(w, "name") + "的心愿</h3><p>" + s(w, "type") + "</p><p>"
                + s(w, "content").replace("<", "&lt;") + "</p>");
    }

    Object writeWish(Req r) {
        if (r.get("name").isEmpty()) return o("error", 1, "msg", "请填写昵称");
        if (r.get("content").isEmpty()) return o("error", 1, "msg", "请填写心愿内容");
        st.insert("wishes", o("name", r.get("name"), "type", r.get("type"), "content", r.get("content"), "phone", r.get("phone")));
        return o("error", 0, "msg", "心愿发布成功");
    }

    Object setPushTime(Req r) {
        String token = r.get("token");
        if (Req.unset(token)) return o("error", 1, "msg", "无法识别设备");
        int hour = r.num("hour", -1);
        int minute = r.num("m", -1);
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59) return o("error", 1, "msg", "请选择提醒时间");
        Map<String, Object> fields = o("token", token, "hour", hour, "minute", minute, "cycle", r.get("cycle"), "close", r.num("close", 0));
        for (Map<String, Object> x : st.t("push_times")) {
            if (token.equals(s(x, "token"))) {
                x.putAll(fields);
                return o("error", 0, "msg", "设置成功");
            }
        }
        st.insert("push_times", fields);
        return o("error", 0, "msg", "设置成功");
    }

    Object pushTime(Req r) {
        String token = r.get("token");
        for (Map<String, Object> x : st.t("push_times")) {
            if (token.equals(s(x, "token"))) {
                return o("error", 0, "info", o("f_hour", s(x, "hour"), "f_minute", String.format("%02d", i(x, "minute")),
                        "f_cycle", s(x, "cycle"), "f_close_notice", s(x, "close")));
            }
        }
        return o("error", 1, "msg", "尚未设置提醒");
    }
}
