/*
 * Answers forum actions by name: register binds each action to a handler on one ForumActions that
 * shares a single Store, and every handler reads request parameters, reads or changes Store tables
 * such as topics, reviews, boards, goods and drafts, and returns a map whose error field is 0 on
 * success. The draft, posting, deleting and own-list handlers take the user from the Store session
 * and return UserActions.NO_SESSION without one, while the like, feed and stranger handlers read
 * the user id from request parameters. Lists are paged PAGE rows at a time, and a topic's floors
 * FLOORS at a time, with the opening post as the first row of page 0.
 */
package server;

import static server.Store.i;
import static server.Store.l;
import static server.Store.o;
import static server.Store.s;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement server (stands in for the app's own servers): the forum: boards (a two-level tree),
 * topics, replies (floors, and replies to a floor), attachments, drafts, likes and the user's topic
 * lists. A topic's opening post is its own content; floors are the replies.
 */
class ForumActions {

    static void register(Map<String, MusicServer.Action> m, Store st) {
        ForumActions a = new ForumActions(st);
        m.put("GetMusicTopicCategory", a::topicCategory);
        m.put("MusicGetDisplayList", a::displayList);
        m.put("MusicGetShowDisplay", a::showBoard);
        m.put("MusicGetShowType", a::showBoard);
        m.put("MusicGetShowDisplaySP", a::showBoardSP);
        m.put("MusicGetShowTypeSP", a::showBoard);
        m.put("GetTWTopicList", a::twTopicList);
        m.put("TopicAddGoods", a::addGoods);
        m.put("GetTopicByIdNew", a::topic);
        m.put("findpost", a::findPost);
        m.put("GetReviewById", a::reviewById);
        m.put("UploadAttach", a::uploadAttach);
        m.put("CreateTopic", a::createTopic);
        m.put("reply", a::reply);
        m.put("CreateDraft", a::createDraft);
        m.put("GetDraftById", a::draftById);
        m.put("GetDraft", a::drafts);
        m.put("DeleteDraft", a::deleteDraft);
        m.put("DeleteTopic", a::deleteTopic);
        m.put("GetMyPosts", r -> a.myTopics(r, "topic", false));
        m.put("GetMyDigestPosts", r -> a.myTopics(r, "digest", true));
        m.put("GetMyJoinPosts", a::joinedTopics);
        m.put("GetTopicByStrangerId", a::strangerTopics);
    }

    private final Store st;

    private ForumActions(Store st) {
        this.st = st;
    }

    static final int PAGE = 20;
    static final int FLOORS = 10;

    // ---- shared helpers ----

    /** Floors of a topic (replies that are not replies to a floor), oldest first. */
    static List<Map<String, Object>> floors(Store st, int topic) {
        List<Map<String, Object>> rows = st.where("reviews", x -> i(x, "topic") == topic && i(x, "pid") == 0);
        rows.sort(Comparator.comparingInt(x -> i(x, "id")));
        return rows;
    }

    static int reviewCount(Store st, Map<String, Object> topic) {
        return st.where("reviews", x -> i(x, "topic") == i(topic, "id")).size();
    }

    static long lastTime(Store st, Map<String, Object> topic) {
        long t = l(topic, "time");
        for (Map<String, Object> x : st.t("reviews")) if (i(x, "topic") == i(topic, "id")) t = Math.max(t, l(x, "time"));
        return t;
    }

    static final Pattern ATTACH = Pattern.compile("\\[attachimg\\](\\d+)\\[/attachimg\\]");

    /** Message text to HTML: attachments become pictures, line breaks become <br>. */
    static String html(Req r, String text) {
        String esc = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        Matcher m = ATTACH.matcher(esc);
        StringBuffer sb = new StringBuffer();
        while (m.find()) m.appendReplacement(sb, "<img src=\"" + r.base + "upload/attach/" + m.group(1) + ".jpg\"/>");
        m.appendTail(sb);
        return sb.toString().replace("\r\n", "<br/>").replace("\n", "<br/>");
    }

    static List<String> images(Req r, String text) {
        List<String> out = new ArrayList<>();
        Matcher m = ATTACH.matcher(text);
        while (m.find()) out.add(r.base + "upload/attach/" + m.group(1) + ".jpg");
        return out;
    }

    private Map<String, Object> board(int id) {
        return st.find("boards", id);
    }

    private String typeName(Map<String, Object> t) {
        Map<String, Object> b = board(i(t, "eid"));
        if (b == null) b = board(i(t, "board"));
        return s(b, "name");
    }

    /** A topic row for board lists. */
    private Map<String, Object> listRow(Req r, Map<String, Object> t) {
        Map<String, Object> u = st.user(i(t, "uid"));
        long last = lastTime(st, t);
        return o("f_id", i(t, "id"), "f_user_id", s(t, "uid"), "f_title", s(t, "title"), "f_uname", s(u, "loginname"),
                "f_avatar", UserActions.avatar(r, u), "f_digest", s(t, "digest"), "f_help", s(t, "help"),
                "f_attachment", ATTACH.matcher(s(t, "content")).find() ? "1" : "0",
                "f_is_new", Store.now() - l(t, "time") < 86400 ? "1" : "0", "f_lasttime", String.valueOf(last),
                "f_reviews", String.valueOf(reviewCount(st, t)), "f_views", s(t, "views"), "f_timefield", s(t, "time"),
                "f_typename", typeName(t));
    }

    private Map<String, Object> session(Req r) {
        return st.session(r);
    }

    private static int uid(Map<String, Object> ses) {
        return Integer.parseInt((String) ses.get("uid"));
    }

    // ---- boards ----

    Object topicCategory(Req r) {
        Map<String, Object> top = new LinkedHashMap<>();
        Map<String, Object> childs = new LinkedHashMap<>();
        for (Map<String, Object> b : st.t("boards")) {
            if (i(b, "parent") != 0) continue;
            top.put(s(b, "id"), o("name", s(b, "name"), "f_id", i(b, "id")));
            List<Object> kids = new ArrayList<>();
            for (Map<String, Object> c : st.t("boards")) {
                if (i(c, "parent") == i(b, "id")) kids.add(o("name", s(c, "name"), "f_id", i(c, "id")));
            }
            childs.put(s(b, "id"), kids);
        }
        return o("error", 0, "top", top, "childs", childs);
    }

    private Map<String, Object> boardRow(Req r, Map<String, Object> b) {
        int id = i(b, "id");
        List<Map<String, Object>> topics = st.where("topics", t -> i(t, "board") == id || i(t, "eid") == id);
        int reviews = 0, today = 0;
        long dayStart = Store.now() - Store.now() % 86400;
        for (Map<String, Object> t : topics) {
            for (Map<String, Object> x : st.where("reviews", x -> i(x, "topic") == i(t, "id"))) {
                reviews++;
                if (l(x, "time") >= dayStart) today++;
            }
        }
        return o("f_id", s(b, "id"), "f_parent_id", s(b, "parent"), "f_description", s(b, "name"), "f_picurl", AppActions.pic(r, "board-" + id),
                "f_threads", String.valueOf(topics.size()), "f_reviews", String.valueOf(reviews), "f_todayreviews", String.valueOf(today),
                "f_rule", s(b, "rule"), "f_sp", s(b, "sp"), "istop", i(b, "istop"));
    }

    Object displayList(Req r) {
        List<Object> module = new ArrayList<>();
        List<Object> hide = new ArrayList<>();
        for (Map<String, Object> b : st.t("boards")) {
            if (i(b, "parent") != 0) continue;
            (i(b, "hidden") == 1 ? hide : module).add(boardRow(r, b));
        }
        List<Object> flash = new ArrayList<>();
        for (Map<String, Object> f : st.t("forum_flash")) {
            flash.add(o("f_id", s(f, "id"), "f_picurl", AppActions.pic(r, "forum-flash-" + s(f, "id")), "f_from", s(f, "from"),
                    "f_art_id", s(f, "art_id"), "f_title", s(f, "title")));
        }
        return o("error", 0, "module", module, "hidemodule", hide, "flash", flash);
    }

    /** Topics of a board (or of one child board when eid is given), pinned ones apart. */
    Object showBoard(Req r) {
        int id = r.num("id", 0);
        int eid = r.num("eid", 0);
        String order = r.get("order");
        List<Map<String, Object>> topics = st.where("topics", t ->
                (id == 0 || i(t, "board") == id || i(t, "eid") == id) && (eid == 0 || i(t, "eid") == eid));
        List<Object> top = new ArrayList<>();
        List<Map<String, Object>> rest = new ArrayList<>();
        for (Map<String, Object> t : topics) {
            if (i(t, "top") == 1) top.add(listRow(r, t));
            else rest.add(t);
        }
        if (order.equals("date")) rest.sort(Comparator.comparingLong((Map<String, Object> t) -> l(t, "time")).reversed());
        else if (order.equals("replay")) rest.sort(Comparator.comparingInt((Map<String, Object> t) -> reviewCount(st, t)).reversed());
        else rest.sort(Comparator.comparingLong((Map<String, Object> t) -> lastTime(st, t)).reversed());
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> t : Store.page(rest, r.num("page", 0), PAGE)) list.add(listRow(r, t));
        Map<String, Object> childs = new LinkedHashMap<>();
        int parent = board(id) != null && i(board(id), "parent") != 0 ? i(board(id), "parent") : id;
        for (Map<String, Object> c : st.t("boards")) {
            if (parent != 0 && i(c, "parent") == parent) childs.put(s(c, "id"), o("f_id", s(c, "id"), "f_description", s(c, "name")));
        }
        Map<String, Object> b = board(id);
        Map<String, Object> counts = b == null ? o("f_threads", "0", "f_reviews", "0") : boardRow(r, b);
        return o("error", 0, "msg", "", "total", Store.pages(rest.size(), PAGE), "topTopic", top, "topicList", list, "childs", childs,
                "info", o("title", s(b, "name"), "f_threads", counts.get("f_threads"), "f_reviews", counts.get("f_reviews")));
    }

    @SuppressWarnings("unchecked")
    Object showBoardSP(Req r) {
        Map<String, Object> reply = (Map<String, Object>) showBoard(r);
        Map<String, Object> b = board(r.num("id", 0));
        Map<String, Object> urls = b != null && b.get("urls") instanceof Map ? (Map<String, Object>) b.get("urls") : o();
        // A product board belongs to a user that members can follow.
        int owner = i(b, "owner");
        boolean follows = !st.where("follows", f -> i(f, "uid") == r.num("userid", 0) && i(f, "fid") == owner).isEmpty();
        reply.put("info", o("title", s(b, "name"), "firend", follows ? 1 : 0, "userid", owner));
        reply.put("bottom_urls", urls);
        List<Object> flash = new ArrayList<>();
        flash.add(o("f_picurl", AppActions.pic(r, "board-flash-" + r.num("id", 0)), "f_from", "D", "f_art_id", "0"));
        reply.put("flash", flash);
        return reply;
    }

    private boolean liked(int uid, int topic) {
        for (Map<String, Object> g : st.t("goods")) if (i(g, "uid") == uid && i(g, "topic") == topic) return true;
        return false;
    }

    /** The newest topics with text, pictures and like counts (the Retrofit topic feed). */
    Object twTopicList(Req r) {
        int me = r.num("userid", 0);
        List<Map<String, Object>> topics = Store.newest(st.where("topics", t -> true));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> t : Store.page(topics, r.num("page", 0), PAGE)) {
            Map<String, Object> u = st.user(i(t, "uid"));
            int id = i(t, "id");
            String text = ATTACH.matcher(s(t, "content")).replaceAll("").trim();
            Map<String, Object> row = o("f_id", s(t, "id"), "f_title", s(t, "title"), "f_content", text,
                    "f_avatar", UserActions.avatar(r, u), "f_uname", s(u, "loginname"), "f_user_id", s(t, "uid"),
                    "f_timefield", s(t, "time"), "f_views", s(t, "views"), "f_reviews", String.valueOf(reviewCount(st, t)),
                    "f_likes", String.valueOf(st.where("goods", g -> i(g, "topic") == id).size()),
                    "f_is_goods", liked(me, id) ? 1 : 0);
            List<String> imgs = images(r, s(t, "content"));
            // The app's JSON interceptor turns empty arrays into null, so none is sent.
            if (!imgs.isEmpty()) row.put("f_images", imgs);
            list.add(row);
        }
        Map<String, Object> reply = o("error", 0, "total", Store.pages(topics.size(), PAGE));
        if (!list.isEmpty()) reply.put("topic", list);
        return reply;
    }

    Object addGoods(Req r) {
        int me = r.num("userid", 0);
        Map<String, Object> t = st.find("topics", r.num("topicid", -1));
        if (st.user(me) == null) return o("error", 1, "msg", "请先登录");
        if (t == null) return o("error", 1, "msg", "帖子不存在");
        boolean add = !r.get("act").equals("delete");
        if (add && !liked(me, i(t, "id"))) st.insert("goods", o("uid", me, "topic", i(t, "id")));
        if (!add) st.t("goods").removeIf(g -> i(g, "uid") == me && i(g, "topic") == i(t, "id"));
        return o("error", 0, "msg", add ? "点赞成功" : "已取消点赞",
                "likes", st.where("goods", g -> i(g, "topic") == i(t, "id")).size());
    }

    // ---- a topic ----

    private List<Object> floorReplies(Map<String, Object> floor) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> x : st.where("reviews", x -> i(x, "pid") == i(floor, "id"))) {
            out.add(o("name", s(st.user(i(x, "uid")), "loginname"), "replay", s(x, "content"), "time", s(x, "time")));
        }
        return out;
    }

    private Map<String, Object> floorRow(Req r, int id, int uid, String content, long time, List<Object> replies) {
        Map<String, Object> u = st.user(uid);
        return o("f_id", id, "f_user_id", String.valueOf(uid), "f_uname", s(u, "loginname"), "f_avatar", UserActions.avatar(r, u),
                "f_level", UserActions.avatarLevel(st, uid), "timefield", String.valueOf(time), "f_content", html(r, content),
                "f_point", new ArrayList<>(), "f_replay", replies);
    }

    Object topic(Req r) {
        Map<String, Object> t = st.find("topics", r.num("id", -1));
        if (t == null) return o("error", 1, "msg", "帖子不存在或已删除");
        int page = r.num("page", 0);
        int author = r.num("authorid", 0);
        if (page == 0) t.put("views", i(t, "views") + 1);
        List<Map<String, Object>> floors = floors(st, i(t, "id"));
        if (author != 0) floors.removeIf(x -> i(x, "uid") != author);
        List<Object> review = new ArrayList<>();
        // Page 0 starts with the opening post; each page holds FLOORS rows.
        List<Object> all = new ArrayList<>();
        all.add(floorRow(r, 0, i(t, "uid"), s(t, "content"), l(t, "time"), new ArrayList<>()));
        for (Map<String, Object> x : floors) all.add(floorRow(r, i(x, "id"), i(x, "uid"), s(x, "content"), l(x, "time"), floorReplies(x)));
        review.addAll(Store.page(all, page, FLOORS));
        Map<String, Object> b = board(i(t, "board"));
        return o("error", 0, "total", Store.pages(all.size(), FLOORS), "copy_url", r.base + "page/share/T-" + s(t, "id"),
                "sActivityHtml", "",
                "topic", o("f_id", s(t, "id"), "f_user_id", i(t, "uid"), "f_title", s(t, "title"), "f_reviews", reviewCount(st, t),
                        "f_views", i(t, "views"), "f_forum_id", s(b, "id"), "f_eid", s(t, "eid"), "f_type", 0,
                        "f_is_address", 0, "isViewActivity", 0, "f_is_goods", liked(r.num("userid", 0), i(t, "id")) ? 1 : 0),
                "review", review);
    }

    Object findPost(Req r) {
        int topic = r.num("topicid", -1);
        int rid = r.num("reviewid", -1);
        Map<String, Object> x = st.find("reviews", rid);
        if (x != null && i(x, "pid") != 0) rid = i(x, "pid");
        List<Map<String, Object>> floors = floors(st, topic);
        for (int k = 0; k < floors.size(); k++) {
            // Position k + 1: the opening post is position 0.
            if (i(floors.get(k), "id") == rid) return o("error", 0, "page", (k + 1) / FLOORS);
        }
        return o("error", 1, "msg", "回复不存在", "page", 0);
    }

    Object reviewById(Req r) {
        Map<String, Object> x = st.find("reviews", r.num("rid", -1));
        if (x == null) return o("error", 1, "msg", "回复不存在");
        if (i(x, "pid") != 0) x = st.find("reviews", i(x, "pid"));
        Map<String, Object> row = floorRow(r, i(x, "id"), i(x, "uid"), s(x, "content"), l(x, "time"), floorReplies(x));
        return o("error", 0, "info", row);
    }

    // ---- writing ----

    Object uploadAttach(Req r) {
        Map<String, Object> ses = session(r);
        if (ses == null) return UserActions.NO_SESSION;
        if (r.file == null || r.file.length == 0) return o("error", 1, "msg", "请选择图片");
        Map<String, Object> a = st.insert("attachments", o("uid", uid(ses), "name", r.fileName == null ? "" : r.fileName));
        st.uploads.put("attach/" + i(a, "id") + ".jpg", r.file);
        return o("error", 0, "msg", "上传成功", "attach", o("id", i(a, "id"), "url", r.base + "upload/attach/" + i(a, "id") + ".jpg"));
    }

    private int points(String key) {
        Object x = st.obj("point_rules").get(key);
        return x instanceof Map ? i(UserActions.castMap(x), "points") : 0;
    }

    Object createTopic(Req r) {
        Map<String, Object> ses = session(r);
        if (ses == null) return UserActions.NO_SESSION;
        int me = uid(ses);
        String title = r.get("title");
        String message = r.get("message");
        Map<String, Object> b = board(r.num("category", -1));
        if (b == null) return o("error", 1, "msg", "请选择版块");
        if (title.isEmpty()) return o("error", 1, "msg", "请填写标题");
        if (message.isEmpty()) return o("error", 1, "msg", "请填写内容");
        int eid = r.num("endid", 0);
        Map<String, Object> t = st.insert("topics", o("board", i(b, "id"), "eid", board(eid) != null ? eid : 0, "uid", me,
                "title", title, "content", message, "help", r.get("help").equals("1") ? "1" : "0", "digest", "0", "top", 0, "views", 0));
        String draft = r.get("draftid");
        if (!draft.isEmpty()) st.t("drafts").removeIf(d -> s(d, "id").equals(draft) && i(d, "uid") == me);
        int score = points("topic");
        st.addPoints(me, score, "发表帖子：" + title);
        st.insert("feed", o("uid", me, "from", "T", "topicid", i(t, "id"), "subject", title));
        return UserActions.echo(o("error", 0, "score", score, "msg", "发帖成功", "topicid", i(t, "id")), ses);
    }

    Object reply(Req r) {
        Map<String, Object> ses = session(r);
        if (ses == null) return UserActions.NO_SESSION;
        int me = uid(ses);
        Map<String, Object> t = st.find("topics", r.num("topicid", -1));
        if (t == null) return o("error", 1, "msg", "帖子不存在或已删除");
        String message = r.get("message");
        if (message.isEmpty()) return o("error", 1, "msg", "请填写回复内容");
        int pid = r.num("pid", 0);
        Map<String, Object> parent = pid == 0 ? null : st.find("reviews", pid);
        if (pid != 0 && (parent == null || i(parent, "topic") != i(t, "id"))) return o("error", 1, "msg", "回复的楼层不存在");
        Map<String, Object> x = st.insert("reviews", o("topic", i(t, "id"), "uid", me, "pid", pid, "content", message));
        Map<String, Object> meUser = st.user(me);
        int owner = parent != null ? i(parent, "uid") : i(t, "uid");
        if (owner != me) {
            st.notify(owner, "freply", o("title", s(t, "title"), "uname", s(meUser, "loginname"), "femo", message,
                    "topicid", s(t, "id"), "reviewid", s(x, "id"), "uid", String.valueOf(me),
                    "html", parent != null ? "{uname}回复了你在{title}的楼层：{femo}" : "{uname}回复了你的帖子{title}：{femo}"));
        }
        int score = points("replay");
        st.addPoints(me, score, "回复帖子：" + s(t, "title"));
        st.insert("feed", o("uid", me, "from", "R", "topicid", i(t, "id"), "reviewid", i(x, "id"), "subject", s(t, "title")));
        return UserActions.echo(o("error", 0, "score", score, "msg", "回复成功", "reviewid", i(x, "id")), ses);
    }

    Object createDraft(Req r) {
        Map<String, Object> ses = session(r);
        if (ses == null) return UserActions.NO_SESSION;
        int me = uid(ses);
        Map<String, Object> fields = o("uid", me, "title", r.get("title"), "content", r.get("message"),
                "board", r.num("category", 0), "eid", r.num("endid", 0), "help", r.get("help"), "cream", r.get("cream"), "time", Store.now());
        Map<String, Object> d = st.find("drafts", r.num("draftid", -1));
        if (d != null && i(d, "uid") == me) d.putAll(fields);
        else st.insert("drafts", fields);
        return UserActions.echo(o("error", 0, "msg", "草稿已保存"), ses);
    }

    Object draftById(Req r) {
        Map<String, Object> ses = session(r);
        if (ses == null) return UserActions.NO_SESSION;
        Map<String, Object> d = st.find("drafts", r.num("id", -1));
        if (d == null || i(d, "uid") != uid(ses)) return o("error", 1, "msg", "草稿不存在");
        return UserActions.echo(o("error", 0, "msg", "", "info", o("f_title", s(d, "title"), "f_content", s(d, "content"),
                "f_forum_id", s(d, "board"), "f_eid", s(d, "eid"), "f_help", s(d, "help"))), ses);
    }

    Object drafts(Req r) {
        Map<String, Object> ses = session(r);
        if (ses == null) return UserActions.NO_SESSION;
        int me = uid(ses);
        List<Map<String, Object>> rows = Store.newest(st.where("drafts", d -> i(d, "uid") == me));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> d : Store.page(rows, r.num("page", 0), PAGE)) {
            Map<String, Object> b = board(i(d, "eid"));
            if (b == null) b = board(i(d, "board"));
            list.add(o("f_id", s(d, "id"), "f_title", s(d, "title"), "f_eid", s(d, "eid"), "f_forum_id", s(d, "board"),
                    "f_help", s(d, "help"), "f_typename", s(b, "name"), "f_timefield", s(d, "time")));
        }
        return UserActions.echo(o("error", 0, "msg", "", "total", Store.pages(rows.size(), PAGE), "arrDraft", list), ses);
    }

    Object deleteDraft(Req r) {
        Map<String, Object> ses = session(r);
        if (ses == null) return UserActions.NO_SESSION;
        Map<String, Object> d = st.find("drafts", r.num("id", -1));
        if (d == null || i(d, "uid") != uid(ses)) return o("error", 1, "msg", "草稿不存在");
        st.t("drafts").remove(d);
        return o("error", 0, "msg", "删除成功");
    }

    Object deleteTopic(Req r) {
        Map<String, Object> ses = session(r);
        if (ses == null) return UserActions.NO_SESSION;
        int me = uid(ses);
        int id = r.num("id", -1);
        if (r.get("from").equals("review")) {
            Map<String, Object> x = st.find("reviews", id);
            if (x == null || i(x, "uid") != me) return o("error", 1, "msg", "只能删除自己的回复");
            st.t("reviews").removeIf(y -> i(y, "id") == id || i(y, "pid") == id);
            return o("error", 0, "msg", "删除成功");
        }
        Map<String, Object> t = st.find("topics", id);
        if (t == null || i(t, "uid") != me) return o("error", 1, "msg", "只能删除自己的帖子");
        st.t("topics").remove(t);
        st.t("reviews").removeIf(y -> i(y, "topic") == id);
        return o("error", 0, "msg", "删除成功");
    }

    // ---- the user's topic lists ----

    private List<Object> rows(Req r, List<Map<String, Object>> topics, int page) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : Store.page(topics, page, PAGE)) out.add(listRow(r, t));
        return out;
    }

    Object myTopics(Req r, String key, boolean digestOnly) {
        Map<String, Object> ses = session(r);
        if (ses == null) return UserActions.NO_SESSION;
        int me = uid(ses);
        List<Map<String, Object>> mine = Store.newest(st.where("topics", t -> i(t, "uid") == me && (!digestOnly || s(t, "digest").equals("1"))));
        return UserActions.echo(o("error", 0, "total", Store.pages(mine.size(), PAGE), key, rows(r, mine, r.num("page", 0))), ses);
    }

    Object joinedTopics(Req r) {
        Map<String, Object> ses = session(r);
        if (ses == null) return UserActions.NO_SESSION;
        int me = uid(ses);
        // Each topic once, with the user's latest reply in it.
        Map<Integer, Map<String, Object>> latest = new LinkedHashMap<>();
        for (Map<String, Object> x : Store.newest(st.where("reviews", x -> i(x, "uid") == me))) latest.putIfAbsent(i(x, "topic"), x);
        List<Object> actor = new ArrayList<>();
        List<Map<String, Object>> all = new ArrayList<>(latest.values());
        for (Map<String, Object> x : Store.page(all, r.num("page", 0), PAGE)) {
            Map<String, Object> t = st.find("topics", i(x, "topic"));
            if (t == null) continue;
            Map<String, Object> row = listRow(r, t);
            row.put("f_rid", s(x, "id"));
            actor.add(row);
        }
        return UserActions.echo(o("error", 0, "total", Store.pages(all.size(), PAGE), "actor", actor), ses);
    }

    Object strangerTopics(Req r) {
        int other = r.num("strangid", -1);
        List<Map<String, Object>> theirs = Store.newest(st.where("topics", t -> i(t, "uid") == other));
        return o("error", 0, "total", Store.pages(theirs.size(), PAGE), "list", rows(r, theirs, r.num("page", 0)));
    }
}
