/*
 * Maps app action names to handlers that all share one Store, so a request's action picks a method
 * here. That method reads the Req, checks the session where the action needs a login, and reads or
 * changes the Store's tables of users, follows, feed entries, notices, letter threads, sign-ins,
 * points, gifts and orders. Replies are maps whose error field carries the outcome. Many replies
 * made under a session go through echo, which copies the session's sid, uid, code and btime back
 * into them. Registration, daily sign-in and gift exchange add or take points through the Store,
 * which changes the fortune and level that later profile and gift checks read.
 */
package server;

import static server.Store.i;
import static server.Store.l;
import static server.Store.o;
import static server.Store.s;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (stands in for the app's own servers): accounts, sessions and profiles,
 * follows and the feed, system notices and private letters, points, daily sign-in and gifts.
 */
class UserActions {

    static void register(Map<String, MusicServer.Action> m, Store st) {
        UserActions a = new UserActions(st);
        m.put("login", a::login);
        m.put("register", a::register);
        m.put("IsRegByPhone", a::isRegByPhone);
        m.put("PhoneSendSms", a::sendSms);
        m.put("PhoneValidate", a::validateSms);
        m.put("LoginByOpen", a::loginByOpen);
        m.put("OpenAutoLogin", a::openAutoLogin);
        m.put("BindAccount", a::bindAccount);
        m.put("GetPlatformLimit", a::platformLimit);
        m.put("GetUserInfoByUid", a::userInfo);
        m.put("GetUserInfoByStrangerId", a::strangerInfo);
        m.put("EditUser", a::editUser);
        m.put("EditBaby", a::editBaby);
        m.put("EditContact", a::editContact);
        m.put("EditPassword", a::editPassword);
        m.put("ResetPassword", a::resetPassword);
        m.put("CheckPwds", a::checkPwds);
        m.put("SetAvatar", a::setAvatar);
        m.put("logoutUser", a::logoutUser);
        m.put("terms", r -> o("error", 0, "sHTML", s(st.obj("pages"), "terms")));
        m.put("FollowUser", a::follow);
        m.put("GetFollowByUid", a::following);
        m.put("GetFollowToMeByUid", a::fans);
        m.put("GetFeedByUid", a::feed);
        m.put("GetMyMessages", a::myMessages);
        m.put("GetSystemMessages", a::systemMessages);
        m.put("SetNotiRead", a::setNoticeRead);
        m.put("SetMsgReadByApp", a::readAllNotices);
        m.put("DelSysMessages", a::deleteNotices);
        m.put("GetInBox", r -> a.box(r, true));
        m.put("GetOutBox", r -> a.box(r, false));
        m.put("GetStationLettersById", a::letters);
        m.put("WriteMessage", a::writeMessage);
        m.put("ReplyStationLetters", a::replyLetter);
        m.put("signcheck", a::signCheck);
        m.put("sign", a::sign);
        m.put("GetUserScoreLimit", a::scoreRules);
        m.put("GetMyJifenList", a::pointList);
        m.put("GetMusicGiftList", a::giftList);
        m.put("GetGiftById", a::giftById);
        m.put("CheckGiftISAccord", a::checkGift);
        m.put("ExchangeGift", a::exchangeGift);
        m.put("GetGiftRecordList", a::giftRecords);
        m.put("GetGiftRecordById", a::giftRecord);
        m.put("AffirmReceiptGift", a::affirmReceipt);
        m.put("GetGiftRules", r -> o("error", 0, "msg", "", "sHTML", s(st.obj("pages"), "gift_rules")));
    }

    private final Store st;

    private UserActions(Store st) {
        this.st = st;
    }

    static final Map<String, Object> NO_SESSION = o("error", 1, "msg", "登录已失效，请重新登录");

    /** Adds the session tuple the app stores back after account calls. */
    static Map<String, Object> echo(Map<String, Object> reply, Map<String, Object> ses) {
        reply.put("sid", ses.get("sid"));
        reply.put("uid", ses.get("uid"));
        reply.put("code", ses.get("code"));
        reply.put("btime", ses.get("btime"));
        return reply;
    }

    static String avatar(Req r, Map<String, Object> u) {
        if (u == null) return "";
        String a = s(u, "avatar");
        if (a.startsWith("upload/")) return r.base + a;
        return AppActions.pic(r, "avatar-" + s(u, "id"));
    }

    private Map<String, Object> me(Map<String, Object> ses) {
        return st.user(Integer.parseInt((String) ses.get("uid")));
    }

    private static int uid(Map<String, Object> ses) {
        return Integer.parseInt((String) ses.get("uid"));
    }

    /** Level name and number from the points, by the seed's level table. */
    private Object[] level(int fortune) {
        return level(st, fortune);
    }

    /** Level name of a user, shown beside their posts. */
    static String avatarLevel(Store st, int uid) {
        return (String) level(st, st.fortune(uid))[0];
    }

    static Object[] level(Store st, int fortune) {
        String name = "";
        int num = 0;
        for (Object x : st.list("levels")) {
            List<?> lv = (List<?>) x;
            if (fortune >= ((Number) lv.get(0)).intValue()) {
                num++;
                name = (String) lv.get(1);
            }
        }
        return new Object[]{name, num};
    }

    private Map<String, Object> loginReply(Req r, Map<String, Object> u, String msg) {
        if (!Req.unset(r.get("token"))) st.tokenUsers.put(r.get("token"), s(u, "id"));
        Map<String, Object> ses = st.newSession(i(u, "id"));
        return echo(o("error", 0, "msg", msg, "uname", s(u, "loginname")), ses);
    }

    // ---- accounts ----

    Object login(Req r) {
        String name = r.get("useremail");
        String pwd = r.get("userpwd");
        if (name.isEmpty() || pwd.isEmpty()) return o("error", 1, "msg", "请输入用户名和密码");
        Map<String, Object> u = st.userByName(name);
        if (u == null || !Store.hash(pwd).equals(s(u, "pwhash"))) return o("error", 1, "msg", "用户名或密码错误");
        return loginReply(r, u, "登录成功");
    }

    private static String dueDate(Req r) {
        String y = r.get("bzyear"), m = r.get("bzmouth"), d = r.get("bzday");
        if (!y.matches("\\d{4}") || !m.matches("\\d{1,2}")) return "";
        if (!d.matches("\\d{1,2}")) d = "1";
        return String.format("%s-%02d-%02d", y, Integer.parseInt(m), Integer.parseInt(d));
    }

    private Map<String, Object> newUser(Req r, String name, String phone, String pwd) {
        Map<String, Object> u = st.insert("users", o("loginname", name, "phone", phone,
                "pwhash", pwd == null ? "" : Store.hash(pwd), "province", r.num("province", 0), "city", r.num("city", 0),
                "babybirth", dueDate(r), "bdstatus", r.get("bdstatus").isEmpty() ? "4" : r.get("bdstatus"),
                "sex", "1", "prestige", 0));
        st.addPoints(i(u, "id"), rulePoints("reg"), "注册奖励");
        return u;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object o) {
        return (Map<String, Object>) o;
    }

    Object register(Req r) {
        String name = r.get("regname");
        String phone = r.get("phone");
        String pwd = r.get("regpwd");
        if (name.length() < 2) return o("error", 1, "msg", "用户名至少2个字符");
        if (pwd.length() < 6) return o("error", 1, "msg", "密码至少6位");
        if (!pwd.equals(r.get("rpwd"))) return o("error", 1, "msg", "两次输入的密码不一致");
        if (st.userByName(name) != null) return o("error", 1, "msg", "用户名已被注册");
        if (!phone.isEmpty() && st.userByName(phone) != null) return o("error", 1, "msg", "手机号已被注册");
        Map<String, Object> u = newUser(r, name, phone, pwd);
        bind(u, r);
        return loginReply(r, u, "注册成功");
    }

    Object isRegByPhone(Req r) {
        String phone = r.get("phone");
        if (!phone.matches("1\\d{10}")) return o("error", 2, "msg", "请输入正确的手机号");
        return st.userByName(phone) != null ? o("error", 0, "msg", "该手机号已注册") : o("error", 1, "msg", "该手机号未注册");
    }

    Object sendSms(Req r) {
        String phone = r.get("phone");
        if (!phone.matches("1\\d{10}")) return o("error", 1, "msg", "请输入正确的手机号");
        st.sendSmsCode(phone);
        return o("error", 0, "msg", "验证码已发送");
    }

    Object validateSms(Req r) {
        String code = st.smsCodes.get(r.get("phone"));
        if (code == null || !code.equals(r.get("code"))) return o("error", 1, "msg", "验证码错误");
        return o("error", 0, "msg", "验证成功");
    }

    private static String openKey(Req r) {
        String from = r.get("openfrom");
        String id = r.any("qqunionid", "wxunionid", "openid");
        return id.isEmpty() ? null : from + ":" + id;
    }

    private void bind(Map<String, Object> u, Req r) {
        String key = openKey(r);
        if (key != null && !r.get("openfrom").isEmpty()) u.put("open" + r.get("openfrom"), key);
    }

    private Map<String, Object> userByOpen(Req r) {
        String key = openKey(r);
        if (key == null) return null;
        for (Map<String, Object> u : st.t("users")) if (key.equals(s(u, "open" + r.get("openfrom")))) return u;
        return null;
    }

    /** A third-party login succeeds only for an account already bound to that identity. */
    Object loginByOpen(Req r) {
        Map<String, Object> u = userByOpen(r);
        if (u == null) return o("error", 1, "msg", "该账号尚未绑定");
        return loginReply(r, u, "登录成功");
    }

    Object openAutoLogin(Req r) {
        if (openKey(r) == null) return o("error", 1, "msg", "第三方账号信息缺失");
        Map<String, Object> u = userByOpen(r);
        if (u == null) {
            String name = r.get("regname");
            if (name.isEmpty() || st.userByName(name) != null) return o("error", 1, "msg", "用户名已被注册");
            u = newUser(r, name, r.get("phone"), null);
            bind(u, r);
        }
        return loginReply(r, u, "登录成功");
    }

    Object bindAccount(Req r) {
        Map<String, Object> u = st.userByName(r.get("useremail"));
        if (u == null || !Store.hash(r.get("userpwd")).equals(s(u, "pwhash"))) return o("error", 1, "msg", "用户名或密码错误");
        if (openKey(r) == null) return o("error", 1, "msg", "第三方账号信息缺失");
        bind(u, r);
        return loginReply(r, u, "绑定成功");
    }

    Object platformLimit(Req r) {
        Map<String, Object> u = st.user(r.num("userid", -1));
        if (u == null) return o("error", 1, "msg", "用户不存在");
        // The bindings screen reads have_passwd 1 as "set a password before unbinding": no password yet.
        return o("error", 0, "msg", "", "info", o("have_passwd", s(u, "pwhash").isEmpty() ? 1 : 0,
                "qq", s(u, "open0").isEmpty() ? 0 : 1, "wb", s(u, "open1").isEmpty() ? 0 : 1, "wx", s(u, "open2").isEmpty() ? 0 : 1));
    }

    private boolean signedOn(int uid, LocalDate day) {
        for (Map<String, Object> x : st.t("signs")) if (i(x, "uid") == uid && day.toString().equals(s(x, "date"))) return true;
        return false;
    }

    /** Days in a row signed in, ending today (or yesterday when today is not signed yet). */
    private int streak(int uid) {
        LocalDate d = LocalDate.now();
        if (!signedOn(uid, d)) d = d.minusDays(1);
        int n = 0;
        while (signedOn(uid, d)) {
            n++;
            d = d.minusDays(1);
        }
        return n;
    }

    private int unreadNotices(int uid) {
        int n = 0;
        for (Map<String, Object> x : st.t("notices")) if (i(x, "uid") == uid && i(x, "read") == 0) n++;
        return n;
    }

    private int unreadLetters(int uid) {
        int n = 0;
        for (Map<String, Object> x : st.t("letters")) if (i(x, "to") == uid && i(x, "read") == 0) n++;
        return n;
    }

    Object userInfo(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return NO_SESSION;
        Map<String, Object> u = me(ses);
        int id = i(u, "id");
        int fortune = st.fortune(id);
        Object[] lv = level(fortune);
        boolean signed = signedOn(id, LocalDate.now());
        int letters = unreadLetters(id);
        Map<String, Object> reply = o("error", 0,
                "userinfo", o("f_user_id", String.valueOf(id), "f_loginname", s(u, "loginname"), "f_name", s(u, "name"),
                        "f_avatar", avatar(r, u), "f_level", lv[0], "f_level_num", String.valueOf(lv[1]),
                        "f_fortune", String.valueOf(fortune), "f_prestige", s(u, "prestige"),
                        "f_babybirth", s(u, "babybirth"), "f_birth", s(u, "babybirth"), "f_sex", s(u, "sex"),
                        "f_province", i(u, "province"), "f_city", i(u, "city"), "f_hide_city", i(u, "hidecity"),
                        "f_status", s(u, "bdstatus")),
                "baby", o("f_babybirth", s(u, "baby_birth"), "f_baby", o("sex", s(u, "baby_sex"), "name", s(u, "baby_name"), "note", s(u, "baby_note"))),
                "contact", o("f_name", s(u, "contact_name"), "f_address", s(u, "contact_address"), "f_phone", s(u, "contact_phone"), "f_qq", s(u, "contact_qq")),
                "userconfig", o("f_user_id", String.valueOf(id)),
                "sign", o("text", signed ? "已连续签到" + streak(id) + "天" : "今日还未签到", "isview", signed ? 0 : 1),
                "msg", o("system", unreadNotices(id), "message", letters > 0 ? letters + "封未读私信" : "暂无新私信"));
        return echo(reply, ses);
    }

    Object strangerInfo(Req r) {
        Map<String, Object> u = st.user(r.num("strangid", -1));
        if (u == null) return o("error", 1, "msg", "用户不存在");
        int id = i(u, "id");
        int me = r.num("userid", 0);
        return o("error", 0, "userinfo", o("f_user_id", String.valueOf(id), "f_avatar", avatar(r, u), "f_loginname", s(u, "loginname"),
                "f_babybirth", s(u, "babybirth"), "f_level", level(st.fortune(id))[0], "f_fortune", String.valueOf(st.fortune(id)),
                "f_friend_total", String.valueOf(st.where("follows", f -> i(f, "uid") == id).size()),
                "f_follow_friend", String.valueOf(st.where("follows", f -> i(f, "fid") == id).size()),
                "f_is_friend", follows(me, id) ? 1 : 0));
    }

    Object editUser(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return NO_SESSION;
        Map<String, Object> u = me(ses);
        String name = r.get("name");
        if (!name.isEmpty()) u.put("name", name);
        if (!r.get("sex").isEmpty()) u.put("sex", r.get("sex"));
        u.put("province", r.num("province", i(u, "province")));
        u.put("city", r.num("city", i(u, "city")));
        u.put("hidecity", r.num("hidecity", i(u, "hidecity")));
        if (!r.get("bdstatus").isEmpty()) u.put("bdstatus", r.get("bdstatus"));
        String birth = date(r);
        if (birth != null) u.put("babybirth", birth);
        return echo(o("error", 0, "msg", "资料修改成功"), ses);
    }

    Object editBaby(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return NO_SESSION;
        Map<String, Object> u = me(ses);
        u.put("baby_name", r.get("name"));
        // The screen sends G (女) or B (男), the codes it reads.
        u.put("baby_sex", r.get("sex").equals("G") ? "G" : "B");
        u.put("baby_note", r.get("note"));
        String birth = date(r);
        if (birth != null) u.put("baby_birth", birth);
        return echo(o("error", 0, "msg", "宝宝资料修改成功"), ses);
    }

    /** The request's year, mouth and day as yyyy-MM-dd, or null when they are not a date. */
    private static String date(Req r) {
        String y = r.get("year"), m = r.get("mouth"), d = r.get("day");
        if (!y.matches("\\d{4}") || !m.matches("\\d{1,2}") || !d.matches("\\d{1,2}")) return null;
        return String.format("%s-%02d-%02d", y, Integer.parseInt(m), Integer.parseInt(d));
    }

    Object editContact(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return NO_SESSION;
        Map<String, Object> u = me(ses);
        for (String k : new String[]{"name", "address", "phone", "qq"}) u.put("contact_" + k, r.get(k));
        return echo(o("error", 0, "msg", "联系方式修改成功"), ses);
    }

    Object editPassword(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return NO_SESSION;
        Map<String, Object> u = me(ses);
        String pwd = r.get("inputpwd");
        String again = r.fields.containsKey("surepwd") ? r.get("surepwd") : r.get("rinputpwd");
        boolean hasPwd = !s(u, "pwhash").isEmpty();
        if (hasPwd && !Store.hash(r.get("oldpwd")).equals(s(u, "pwhash"))) return o("error", 1, "msg", "原密码错误");
        if (pwd.length() < 6) return o("error", 1, "msg", "密码至少6位");
        if (!pwd.equals(again)) return o("error", 1, "msg", "两次输入的密码不一致");
        u.put("pwhash", Store.hash(pwd));
        return echo(o("error", 0, "msg", "密码修改成功"), ses);
    }

    Object resetPassword(Req r) {
        Map<String, Object> u = st.userByName(r.get("phone"));
        if (u == null) return o("error", 1, "msg", "该手机号未注册");
        String pwd = r.get("inputpwd");
        if (pwd.length() < 6) return o("error", 1, "msg", "密码至少6位");
        if (!pwd.equals(r.get("rinputpwd"))) return o("error", 1, "msg", "两次输入的密码不一致");
        u.put("pwhash", Store.hash(pwd));
        return o("error", 0, "msg", "密码重置成功");
    }

    Object checkPwds(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return NO_SESSION;
        return echo(o("error", 0, "msg", "", "setpasswd", s(me(ses), "pwhash").isEmpty() ? 1 : 0), ses);
    }

    Object setAvatar(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return NO_SESSION;
        if (r.file == null || r.file.length == 0) return o("error", 1, "msg", "请选择头像图片");
        String name = "avatar/" + ses.get("uid") + "-" + Store.now() + ".jpg";
        st.uploads.put(name, r.file);
        me(ses).put("avatar", "upload/" + name);
        return echo(o("error", 0, "msg", "头像修改成功", "src", r.base + "upload/" + name), ses);
    }

    /** Account cancellation: the user and their sessions go. */
    Object logoutUser(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return NO_SESSION;
        int id = uid(ses);
        st.t("users").remove(me(ses));
        st.sessions.values().removeIf(x -> String.valueOf(id).equals(x.get("uid")));
        return o("error", 0, "msg", "账号已注销");
    }

    // ---- follows and feed ----

    boolean follows(int uid, int fid) {
        for (Map<String, Object> f : st.t("follows")) if (i(f, "uid") == uid && i(f, "fid") == fid) return true;
        return false;
    }

    /** The screens that follow someone read error 1 as done and any other value as refused. */
    Object follow(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return o("error", 2, "msg", NO_SESSION.get("msg"));
        int me = uid(ses);
        int other = r.num("frienduid", -1);
        Map<String, Object> u = st.user(other);
        if (u == null || other == me) return o("error", 2, "msg", "不能关注该用户");
        if (follows(me, other)) {
            st.t("follows").removeIf(f -> i(f, "uid") == me && i(f, "fid") == other);
            return echo(o("error", 0, "msg", "已取消关注"), ses);
        }
        st.insert("follows", o("uid", me, "fid", other));
        st.notify(other, "friend", o("title", "新的关注", "uname", s(me(ses), "loginname"), "uid", String.valueOf(me),
                "html", "{uname}关注了你"));
        st.insert("feed", o("uid", me, "from", "U", "touser", other));
        return echo(o("error", 1, "msg", "关注成功"), ses);
    }

    Object following(Req r) {
        int id = r.num("userid", -1);
        List<Map<String, Object>> rows = Store.newest(st.where("follows", f -> i(f, "uid") == id));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> f : Store.page(rows, r.num("p", 0), 20)) {
            Map<String, Object> u = st.user(i(f, "fid"));
            if (u == null) continue;
            list.add(o("f_frd_id", s(u, "id"), "f_frd_name", s(u, "loginname"), "f_frd_avatar", avatar(r, u), "f_babybirth", s(u, "babybirth")));
        }
        return o("error", 0, "total", Store.pages(rows.size(), 20), "list", list);
    }

    Object fans(Req r) {
        int id = r.num("userid", -1);
        List<Map<String, Object>> rows = Store.newest(st.where("follows", f -> i(f, "fid") == id));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> f : Store.page(rows, r.num("p", 0), 20)) {
            Map<String, Object> u = st.user(i(f, "uid"));
            if (u == null) continue;
            list.add(o("f_user_id", s(u, "id"), "f_frd_name", s(u, "loginname"), "f_avatar", avatar(r, u),
                    "f_babybirth", s(u, "babybirth"), "f_is_mutualfans", follows(id, i(u, "id")) ? 1 : 0));
        }
        return o("error", 0, "msg", "", "total", Store.pages(rows.size(), 20), "list", list);
    }

    Object feed(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return NO_SESSION;
        int me = uid(ses);
        // The user's own events and those of the people they follow.
        List<Map<String, Object>> rows = Store.newest(st.where("feed", f -> i(f, "uid") == me || follows(me, i(f, "uid"))));
        List<Object> info = new ArrayList<>();
        String today = LocalDate.now().toString();
        for (Map<String, Object> f : Store.page(rows, r.num("p", 0), 20)) {
            Map<String, Object> u = st.user(i(f, "uid"));
            Map<String, Object> data = o("topicid", i(f, "topicid"), "reviewid", i(f, "reviewid"), "subject", s(f, "subject"), "times", s(f, "times"));
            if (f.containsKey("touser")) {
                Map<String, Object> to = st.user(i(f, "touser"));
                List<Object> tu = new ArrayList<>();
                tu.add(o("fid", i(f, "touser"), "fname", s(to, "loginname")));
                data.put("touser", tu);
            }
            String day = Instant.ofEpochSecond(l(f, "time")).atOffset(ZoneOffset.ofHours(8)).toLocalDate().toString();
            info.add(o("f_from", s(f, "from"), "f_timefield", s(f, "time"), "f_today", today.equals(day) ? 1 : 0,
                    "f_picurl", avatar(r, u), "f_uname", s(u, "loginname"), "f_data", data));
        }
        return echo(o("error", 0, "total", Store.pages(rows.size(), 20), "info", info), ses);
    }

    // ---- notices and letters ----

    Object myMessages(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return NO_SESSION;
        int me = uid(ses);
        int letters = unreadLetters(me);
        return echo(o("error", 0, "system", unreadNotices(me), "message", letters > 0 ? letters + "封未读私信" : "暂无新私信"), ses);
    }

    Object systemMessages(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return NO_SESSION;
        int me = uid(ses);
        List<Map<String, Object>> rows = Store.newest(st.where("notices", x -> i(x, "uid") == me));
        // Grouped by day, newest day first.
        List<String> order = new ArrayList<>();
        Map<String, Object> groups = new LinkedHashMap<>();
        for (Map<String, Object> x : Store.page(rows, r.num("page", 0), 20)) {
            String day = Instant.ofEpochSecond(l(x, "time")).atOffset(ZoneOffset.ofHours(8)).toLocalDate().toString();
            if (!groups.containsKey(day)) {
                order.add(day);
                groups.put(day, new ArrayList<>());
            }
            Map<String, Object> c = castMap(x.get("content"));
            Map<String, Object> content = o("title", s(c, "title"), "uname", s(c, "uname"), "femo", s(c, "femo"),
                    "topicid", s(c, "topicid"), "reviewid", c.containsKey("reviewid") ? s(c, "reviewid") : "(null)", "uid", s(c, "uid"));
            @SuppressWarnings("unchecked")
            List<Object> g = (List<Object>) groups.get(day);
            g.add(o("f_id", s(x, "id"), "f_read", i(x, "read"), "f_type", s(x, "type"), "f_timefield", s(x, "time"),
                    "html", s(c, "html"), "f_content", content));
        }
        return echo(o("error", 0, "totalpage", Store.pages(rows.size(), 20), "order", order, "sysmessage", groups), ses);
    }

    Object setNoticeRead(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return NO_SESSION;
        Map<String, Object> x = st.find("notices", r.num("id", -1));
        if (x == null || i(x, "uid") != uid(ses)) return o("error", 1, "msg", "消息不存在");
        x.put("read", 1);
        return echo(o("error", 0), ses);
    }

    Object readAllNotices(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return NO_SESSION;
        for (Map<String, Object> x : st.t("notices")) if (i(x, "uid") == uid(ses)) x.put("read", 1);
        return echo(o("error", 0, "msg", "已全部标为已读"), ses);
    }

    Object deleteNotices(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return NO_SESSION;
        st.t("notices").removeIf(x -> i(x, "uid") == uid(ses));
        return echo(o("error", 0, "msg", "已清空"), ses);
    }

    /** Inbox: threads sent to me; outbox: threads I started. */
    Object box(Req r, boolean in) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return NO_SESSION;
        int me = uid(ses);
        List<Map<String, Object>> threads = st.where("threads", x -> i(x, in ? "to" : "from") == me);
        threads.sort((x, y) -> Long.compare(lastLetter(y), lastLetter(x)));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> t : Store.page(threads, r.num("page", 0), 20)) {
            Map<String, Object> other = st.user(i(t, in ? "from" : "to"));
            Map<String, Object> last = null;
            boolean unread = false;
            for (Map<String, Object> l : st.t("letters")) {
                if (i(l, "thread") != i(t, "id")) continue;
                last = l;
                if (i(l, "to") == me && i(l, "read") == 0) unread = true;
            }
            Map<String, Object> row = o("f_subject_id", s(t, "id"), "f_subject", s(t, "subject"),
                    "f_content", s(last, "content"), "f_timefield", String.valueOf(lastLetter(t)), "f_read", unread ? 0 : 1);
            row.put(in ? "f_sender_name" : "f_rec_name", s(other, "loginname"));
            row.put(in ? "f_sender_avatar" : "f_rec_avatar", avatar(r, other));
            list.add(row);
        }
        return echo(o("error", 0, "total", Store.pages(threads.size(), 20), "list", list), ses);
    }

    private long lastLetter(Map<String, Object> thread) {
        long t = l(thread, "time");
        for (Map<String, Object> l : st.t("letters")) if (i(l, "thread") == i(thread, "id")) t = Math.max(t, l(l, "time"));
        return t;
    }

    Object letters(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return NO_SESSION;
        int me = uid(ses);
        Map<String, Object> t = st.find("threads", r.num("id", -1));
        if (t == null || (i(t, "from") != me && i(t, "to") != me)) return o("error", 1, "msg", "私信不存在");
        Map<String, Object> sender = st.user(i(t, "from"));
        Map<String, Object> rec = st.user(i(t, "to"));
        Map<String, Object> other = i(t, "from") == me ? rec : sender;
        List<Map<String, Object>> rows = st.where("letters", l -> i(l, "thread") == i(t, "id"));
        List<Object> reply = new ArrayList<>();
        for (Map<String, Object> l : Store.page(rows, r.num("page", 0), 20)) {
            if (i(l, "to") == me) l.put("read", 1);
            Map<String, Object> u = st.user(i(l, "uid"));
            reply.add(o("f_user_id", i(l, "uid"), "f_username", s(u, "loginname"), "f_avatar", avatar(r, u),
                    "f_content", s(l, "content"), "pic", avatar(r, u), "f_timefield", s(l, "time")));
        }
        return echo(o("error", 0, "uid", me, "total", Store.pages(rows.size(), 20),
                "subject", o("f_subject_id", s(t, "id"), "f_subject", s(t, "subject"), "f_sender_name", s(sender, "loginname"), "f_rec_name", s(rec, "loginname")),
                "accept", o("userid", s(other, "id"), "name", s(other, "loginname")),
                "reply", reply), ses);
    }

    Object writeMessage(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return NO_SESSION;
        int me = uid(ses);
        Map<String, Object> to = st.user(r.num("frid", -1));
        if (to == null) to = st.userByName(r.get("uname"));
        if (to == null || i(to, "id") == me) return o("error", 1, "msg", "收信人不存在");
        String content = r.get("content");
        if (content.isEmpty()) return o("error", 1, "msg", "请填写私信内容");
        String subject = r.get("subject").isEmpty() ? (content.length() > 12 ? content.substring(0, 12) : content) : r.get("subject");
        Map<String, Object> t = st.insert("threads", o("from", me, "to", i(to, "id"), "subject", subject));
        st.insert("letters", o("thread", i(t, "id"), "uid", me, "to", i(to, "id"), "content", content, "read", 0));
        return echo(o("error", 0, "msg", "私信发送成功"), ses);
    }

    Object replyLetter(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return NO_SESSION;
        int me = uid(ses);
        Map<String, Object> t = st.find("threads", r.num("subject_id", -1));
        if (t == null || (i(t, "from") != me && i(t, "to") != me)) return o("error", 1, "msg", "私信不存在");
        String content = r.get("content");
        if (content.isEmpty()) return o("error", 1, "msg", "请填写回复内容");
        int to = i(t, "from") == me ? i(t, "to") : i(t, "from");
        st.insert("letters", o("thread", i(t, "id"), "uid", me, "to", to, "content", content, "read", 0));
        return echo(o("error", 0, "msg", "回复成功"), ses);
    }

    // ---- points, sign-in, gifts ----

    private int rulePoints(String key) {
        Object x = st.obj("point_rules").get(key);
        return x instanceof Map ? i(castMap(x), "points") : 0;
    }

    Object signCheck(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return NO_SESSION;
        int me = uid(ses);
        boolean signed = signedOn(me, LocalDate.now());
        return echo(o("error", 0, "sign", o("f_length", String.valueOf(streak(me))), "view", signed ? 0 : 1, "flag", signed ? 1 : 0), ses);
    }

    Object sign(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return NO_SESSION;
        int me = uid(ses);
        if (signedOn(me, LocalDate.now())) return o("error", 1, "msg", "今天已经签到过了");
        st.insert("signs", o("uid", me, "date", LocalDate.now().toString(), "text", r.get("sign")));
        int pts = rulePoints("sign");
        st.addPoints(me, pts, "每日签到");
        st.insert("feed", o("uid", me, "from", "S", "subject", r.get("sign"), "times", String.valueOf(Store.now())));
        return echo(o("error", 0, "msg", "签到成功，获得" + pts + "积分"), ses);
    }

    Object scoreRules(Req r) {
        Map<String, Object> u = st.user(r.num("userid", -1));
        if (u == null) return o("error", 1, "msg", "用户不存在");
        Map<String, Object> reply = o("error", 0, "msg", "",
                "user", o("f_avatar", avatar(r, u), "f_loginname", s(u, "loginname"), "f_fortune", String.valueOf(st.fortune(i(u, "id")))));
        reply.putAll(st.obj("point_rules"));
        reply.put("notices", st.list("point_notices"));
        return reply;
    }

    Object pointList(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return NO_SESSION;
        int me = uid(ses);
        List<Map<String, Object>> rows = Store.newest(st.where("points", p -> i(p, "uid") == me));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> p : Store.page(rows, r.num("p", 0), 20)) {
            list.add(o("f_amount", s(p, "amount"), "f_desc", s(p, "desc"), "f_timefield", s(p, "time")));
        }
        return echo(o("error", 0, "msg", "", "total", Store.pages(rows.size(), 20), "list", list), ses);
    }

    private Map<String, Object> giftRow(Req r, Map<String, Object> g) {
        return o("f_id", s(g, "id"), "f_name", s(g, "name"), "f_picurl", AppActions.pic(r, "gift-" + s(g, "id")),
                "f_fortune", s(g, "fortune"), "f_prestige", s(g, "prestige"), "f_is_deduct", s(g, "is_deduct"),
                "f_storage", s(g, "storage"), "f_limit", s(g, "limit"), "f_deliveries", String.valueOf(delivered(i(g, "id"))),
                "f_address", s(g, "address"), "f_description", s(g, "description"));
    }

    private int delivered(int gift) {
        return st.where("orders", x -> i(x, "gift") == gift).size();
    }

    Object giftList(Req r) {
        List<Map<String, Object>> gifts = st.t("gifts");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> g : Store.page(gifts, r.num("page", 0), 20)) list.add(giftRow(r, g));
        return o("error", 0, "msg", "", "total", Store.pages(gifts.size(), 20), "list", list);
    }

    Object giftById(Req r) {
        Map<String, Object> g = st.find("gifts", r.num("id", -1));
        if (g == null) return o("error", 1, "msg", "礼品不存在");
        return o("error", 0, "msg", "", "info", giftRow(r, g));
    }

    /** Why the user can't have the gift, or null. */
    private String refusal(Map<String, Object> u, Map<String, Object> g) {
        if (i(g, "storage") <= 0) return "礼品已兑完";
        int fortune = st.fortune(i(u, "id"));
        if (fortune < i(g, "fortune")) return "积分不足，需要" + i(g, "fortune") + "积分";
        if (i(u, "prestige") < i(g, "prestige")) return "小红花不足，需要" + i(g, "prestige") + "朵";
        int limit = i(g, "limit");
        int mine = st.where("orders", x -> i(x, "gift") == i(g, "id") && i(x, "uid") == i(u, "id")).size();
        if (limit > 0 && mine >= limit) return "每人限兑" + limit + "次";
        return null;
    }

    Object checkGift(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return NO_SESSION;
        Map<String, Object> u = me(ses);
        Map<String, Object> g = st.find("gifts", r.num("gid", -1));
        if (g == null) return o("error", 1, "msg", "礼品不存在");
        String why = refusal(u, g);
        Map<String, Object> reply = o("error", why == null ? 0 : 1, "msg", why == null ? "" : why,
                "gift", o("f_name", s(g, "name"), "f_picurl", AppActions.pic(r, "gift-" + s(g, "id")), "f_fortune", s(g, "fortune"), "f_prestige", s(g, "prestige")),
                "profile", o("f_fortune", String.valueOf(st.fortune(i(u, "id"))), "f_prestige", s(u, "prestige")),
                "contact", o("f_name", s(u, "contact_name"), "f_phone", s(u, "contact_phone"), "f_address", s(u, "contact_address")));
        return echo(reply, ses);
    }

    Object exchangeGift(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return NO_SESSION;
        Map<String, Object> u = me(ses);
        Map<String, Object> g = st.find("gifts", r.num("gid", -1));
        if (g == null) return o("error", 1, "msg", "礼品不存在");
        String why = refusal(u, g);
        if (why != null) return o("error", 1, "msg", why);
        if (r.get("aName").isEmpty() || r.get("aPhone").isEmpty() || r.get("aAdd").isEmpty()) return o("error", 1, "msg", "请填写收货人、电话和地址");
        g.put("storage", i(g, "storage") - 1);
        st.addPoints(i(u, "id"), -i(g, "fortune"), "兑换礼品：" + s(g, "name"));
        if ("1".equals(s(g, "is_deduct"))) u.put("prestige", i(u, "prestige") - i(g, "prestige"));
        st.insert("orders", o("uid", i(u, "id"), "gift", i(g, "id"), "name", r.get("aName"), "phone", r.get("aPhone"),
                "address", r.get("aAdd"), "mark", r.get("aMark"), "flag", "1"));
        return echo(o("error", 0, "msg", "兑换成功，请等待发货"), ses);
    }

    /** The stages as the exchange screens name them: 2 and 5 end early (refused, returned); 4 awaits receipt. */
    private static String flagText(String flag) {
        switch (flag) {
            case "1": return "申请中";
            case "2": return "未通过";
            case "3": return "审核中";
            case "4": return "发货中";
            case "5": return "已退货";
            case "6": return "兑换成功";
            default: return "";
        }
    }

    private Map<String, Object> orderRow(Req r, Map<String, Object> x) {
        Map<String, Object> g = st.find("gifts", i(x, "gift"));
        Map<String, Object> u = st.user(i(x, "uid"));
        return o("f_id", s(x, "id"), "f_name", s(g, "name"), "f_picurl", AppActions.pic(r, "gift-" + s(g, "id")),
                "f_fortune", s(g, "fortune"), "f_prestige", s(g, "prestige"), "f_is_deduct", s(g, "is_deduct"),
                "f_timefield", s(x, "time"), "f_flag", s(x, "flag"), "flag_r", flagText(s(x, "flag")),
                "f_uname", s(x, "name").isEmpty() ? s(u, "loginname") : s(x, "name"), "f_phone", s(x, "phone"), "f_address", s(x, "address"));
    }

    Object giftRecords(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return NO_SESSION;
        int me = uid(ses);
        List<Map<String, Object>> rows = Store.newest(st.where("orders", x -> i(x, "uid") == me));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> x : Store.page(rows, r.num("page", 0), 20)) list.add(orderRow(r, x));
        return echo(o("error", 0, "total", Store.pages(rows.size(), 20), "list", list), ses);
    }

    Object giftRecord(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return NO_SESSION;
        Map<String, Object> x = st.find("orders", r.num("pid", -1));
        if (x == null || i(x, "uid") != uid(ses)) return o("error", 1, "msg", "兑换记录不存在");
        return echo(o("error", 0, "msg", "", "info", orderRow(r, x)), ses);
    }

    Object affirmReceipt(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return NO_SESSION;
        Map<String, Object> x = st.find("orders", r.num("pid", -1));
        if (x == null || i(x, "uid") != uid(ses)) return o("error", 1, "msg", "兑换记录不存在");
        if (!"4".equals(s(x, "flag"))) return o("error", 1, "msg", "礼品尚未发货");
        x.put("flag", "6");
        return echo(o("error", 0, "msg", "已确认收货"), ses);
    }
}
