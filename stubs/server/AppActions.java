package server;

import static server.Store.i;
import static server.Store.o;
import static server.Store.s;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Replacement server (stands in for the app's own servers): the app API actions: configuration,
 * ads, home feed, pregnancy calendar, knowledge articles, share and favourites, albums and tracks,
 * and the tools.
 */
class AppActions {

    static void register(Map<String, MusicServer.Action> m, Store st) {
        AppActions a = new AppActions(st);
        m.put("config", a::config);
        m.put("lastupdate", a::device);
        m.put("idformBodyBuilder", a::device);
        m.put("identity", a::device);
        m.put("GetAdById", a::adById);
        m.put("GetMain", a::main);
        m.put("GetRemindByDate", a::remindByDate);
        m.put("GetRemindByRid", a::remindByRid);
        m.put("GetShareInfo", a::shareInfo);
        m.put("SetFavoriteBy", a::setFavorite);
        m.put("GetFavorite", a::favorites);
        m.put("FavoriteDeleteById", a::deleteFavorite);
        m.put("GetSpecialList", a::specialList);
        m.put("GetSpecialById", a::specialById);
        m.put("GetSpecialReviews", a::specialReviews);
        m.put("ReviewSpecial", a::reviewSpecial);
        m.put("GetMusicById", a::musicById);
        m.put("GetMusicURL", a::musicUrl);
        m.put("search", a::search);
        m.put("GetArticleByTid", a::articlesByTid);
        m.put("GetZSInfoByIdNew", a::article);
        m.put("GetWeekly0428", a::weeklyList);
        m.put("GetWeeklyById", a::weekly);
        m.put("about", r -> o("sHTML", s(st.obj("pages"), "about")));
        m.put("question", r -> o("sHTML", s(st.obj("pages"), "question")));
        m.put("GetYueSao", r -> o("sHTML", s(st.obj("pages"), "yuesao")));
        m.put("GetWechat", r -> o("error", 0, "sHTML", s(st.obj("pages"), "wechat")));
        m.put("Suggest", a::suggest);
        m.put("GetToolsFlash", a::toolsFlash);
        m.put("GetTools", a::tools);
        m.put("GetToolsInfo", a::toolsInfo);
        m.put("GetFoodCate", r -> o("error", 0, "list", st.t("foodcats")));
        m.put("GetFoodByWord", a::foodByWord);
        m.put("GetFoodList", a::foodList);
        m.put("GetFoodByID", a::foodById);
        m.put("DreamCategory", a::dreamCategory);
        m.put("DreamSearch", a::dreamSearch);
        m.put("DreamGet", a::dreamGet);
        m.put("GetMinjian", a::minjian);
        m.put("ContractionsGet", r -> a.logs(r, "contractions"));
        m.put("ContractionsSave", a::contractionSave);
        m.put("ContractionsDelete", r -> a.logDelete(r, "contractions"));
        m.put("QuickGet", r -> a.logs(r, "quicks"));
        m.put("QuickSave", a::quickSave);
        m.put("QuickDelete", r -> a.logDelete(r, "quicks"));
    }

    private final Store st;

    private AppActions(Store st) {
        this.st = st;
    }

    static String pic(Req r, String name) {
        return r.base + "img/" + name + ".png";
    }

    // ---- start path ----

    Object config(Req r) {
        Map<String, Object> c = new LinkedHashMap<>(st.obj("config"));
        Object splash = c.get("screen_picurl");
        if (splash != null && !s(c, "screen_picurl").startsWith("http")) c.put("screen_picurl", pic(r, s(c, "screen_picurl")));
        if (s(c, "url").startsWith("/")) c.put("url", r.base + s(c, "url").substring(1));
        if (s(c, "page_url").startsWith("/")) c.put("page_url", r.base + s(c, "page_url").substring(1));
        return c;
    }

    /** lastupdate / idformBodyBuilder: the device registry (the app ignores the reply). */
    Object device(Req r) {
        String code = r.get("code");
        Map<String, Object> d = null;
        for (Map<String, Object> x : st.t("devices")) if (code.equals(s(x, "code"))) d = x;
        Map<String, Object> row = o("code", code, "province", r.get("province"), "city", r.get("city"),
                "yuchan", r.get("yuchan"), "channel", r.get("channel_id"), "time", Store.now());
        if (d == null) st.insert("devices", row);
        else d.putAll(row);
        return o("error", 0);
    }

    Object adById(Req r) {
        Map<String, Object> ad = st.find("ads", r.num("id", -1));
        if (ad == null) return o("error", 1, "msg", "广告不存在");
        String url = s(ad, "url").isEmpty() ? r.base + "page/ad/" + i(ad, "id") : s(ad, "url");
        return o("error", 0, "info", o("f_id", s(ad, "id"), "f_url", url, "f_title", s(ad, "title")));
    }

    /** Home feed: albums, today's articles (rotating by day) and the most discussed topics. */
    Object main(Req r) {
        List<Object> special = new ArrayList<>();
        for (Map<String, Object> al : st.t("albums")) {
            if (special.size() == 4) break;
            special.add(o("f_id", s(al, "id"), "f_name", s(al, "name"), "f_picurl", pic(r, "album-" + s(al, "id"))));
        }
        List<Map<String, Object>> arts = st.where("articles", x -> true);
        List<Object> today = new ArrayList<>();
        int day = LocalDate.now().getDayOfYear();
        for (int k = 0; k < Math.min(5, arts.size()); k++) {
            Map<String, Object> a = arts.get((day + k) % arts.size());
            today.add(o("f_id", s(a, "id"), "f_art_id", s(a, "id"), "f_title", s(a, "title"), "f_from", "A",
                    "f_description", s(a, "description"), "f_picurl", pic(r, "article-" + s(a, "id"))));
        }
        List<Map<String, Object>> topics = st.where("topics", x -> true);
        topics.sort((x, y) -> Integer.compare(ForumActions.reviewCount(st, y), ForumActions.reviewCount(st, x)));
        List<Object> bbs = new ArrayList<>();
        for (Map<String, Object> t : Store.page(topics, 0, 4)) {
            Map<String, Object> u = st.user(i(t, "uid"));
            bbs.add(o("f_id", s(t, "id"), "f_art_id", s(t, "id"), "f_title", s(t, "title"), "f_from", "T",
                    "f_serialize", o("f_lasttime", String.valueOf(ForumActions.lastTime(st, t)),
                            "f_reviews", String.valueOf(ForumActions.reviewCount(st, t)), "f_uname", s(u, "loginname"))));
        }
        Map<String, Object> reply = o("error", 0, "special", special, "today", today, "bbs", bbs);
        List<Map<String, Object>> tracks = st.t("tracks");
        if (!tracks.isEmpty()) {
            Map<String, Object> tr = tracks.get(day % tracks.size());
            reply.put("music", o("f_id", s(tr, "id"), "f_name", s(tr, "name"), "f_music_size", size(tr)));
        }
        return reply;
    }

    static LocalDate date(String s) {
        if (s == null || s.length() < 8) return null;
        try {
            // The app writes dates as 2019-3-5 as well as 2019-03-05.
            return LocalDate.parse(s.split(" ")[0], DateTimeFormatter.ofPattern("yyyy-M-d"));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** Pregnancy day (0 = first day of the last period) from the due date and the day looked at. */
    static int pregnancyDay(LocalDate due, LocalDate cur) {
        return 280 - (int) ChronoUnit.DAYS.between(cur, due);
    }

    /** The pregnancy calendar for the day: growth figures for the week and the week's reminders. */
    Object remindByDate(Req r) {
        LocalDate due = date(r.get("sDate"));
        LocalDate cur = date(r.get("sCurDate"));
        if (cur == null) cur = LocalDate.now();
        if (due == null) return o("error", 1, "msg", "请先设置预产期", "name", "请先设置预产期");
        int day = pregnancyDay(due, cur);
        int week = Math.max(0, Math.min(42, day / 7));
        String name;
        if (day < 0) name = "备孕中";
        else if (day > 280) name = "宝宝出生" + (day - 280) + "天";
        else name = "孕" + (day / 7) + "周" + (day % 7) + "天";
        Map<String, Object> reply = o("error", 0, "name", name);
        List<Object> growth = st.list("growth");
        if (!growth.isEmpty()) {
            List<?> g = (List<?>) growth.get(Math.min(week, growth.size() - 1));
            long left = ChronoUnit.DAYS.between(cur, due);
            List<String> merge = new ArrayList<>();
            merge.add("体重" + g.get(1) + "克");
            merge.add("身长" + g.get(2) + "毫米");
            merge.add(left >= 0 ? "距离预产期" + left + "天" : "已过预产期" + (-left) + "天");
            reply.put("babypic", o("f_picurl", pic(r, "baby-week-" + week), "f_picurl_max", pic(r, "baby-week-max-" + week),
                    "mergeinfo", merge));
            reply.put("babydetail", o("f_title", "孕" + week + "周的宝宝"));
        }
        List<String> orders = new ArrayList<>();
        Map<String, Object> keyinfo = new LinkedHashMap<>();
        Map<String, Object> info = new LinkedHashMap<>();
        for (Object sec : st.list("remind_sections")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> section = (Map<String, Object>) sec;
            String key = s(section, "key");
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> rm : st.t("reminds")) {
                if (key.equals(s(rm, "section")) && i(rm, "from") <= week && week <= i(rm, "to")) {
                    items.add(o("f_id", s(rm, "id"), "f_art_id", s(rm, "art_id"), "f_title", s(rm, "title"),
                            "f_keywords", s(rm, "keywords"), "f_from", s(rm, "f_from"), "remind_from", i(rm, "remind_from")));
                }
            }
            // An empty list would reach the app as null (its JSON interceptor), so such sections are left out.
            if (items.isEmpty()) continue;
            orders.add(key);
            keyinfo.put(key, o("f_name", s(section, "name")));
            info.put(key, items);
        }
        if (!orders.isEmpty()) {
            reply.put("orders", orders);
            reply.put("keyinfo", keyinfo);
            reply.put("info", info);
        }
        return reply;
    }

    Object remindByRid(Req r) {
        Map<String, Object> rm = st.find("reminds", r.num("id", -1));
        if (rm == null) return o("error", 1, "msg", "内容不存在");
        return o("error", 0, "info", o("f_title", s(rm, "title"), "f_html", "<h3>" + s(rm, "title") + "</h3>" + s(rm, "html")));
    }

    // ---- share and favourites ----

    /** Title of the thing a (from, id) pair names, or null. */
    String title(String from, int id) {
        Map<String, Object> x;
        switch (from) {
            case "A": x = st.find("articles", id); return x == null ? null : s(x, "title");
            case "T": x = st.find("topics", id); return x == null ? null : s(x, "title");
            case "S": case "M": x = st.find("albums", id); return x == null ? null : s(x, "name");
            case "Y": x = st.find("tracks", id); return x == null ? null : s(x, "name");
            case "Z": x = st.find("weekly", id); return x == null ? null : s(x, "title");
            case "F": x = st.find("activities", id); return x == null ? null : s(x, "title");
            case "K": x = st.find("taijiao", id); return x == null ? null : s(x, "title");
            case "D": x = st.find("ads", id); return x == null ? null : s(x, "title");
            default: return null;
        }
    }

    /** A line describing the thing a (from, id) pair names, or "" when it has none. */
    String summary(String from, int id) {
        Map<String, Object> x;
        switch (from) {
            case "A": return s(st.find("articles", id), "description");
            case "S": case "M": return s(st.find("albums", id), "desc");
            case "T":
                x = st.find("topics", id);
                String c = ForumActions.ATTACH.matcher(s(x, "content")).replaceAll("");
                return c.length() > 40 ? c.substring(0, 40) + "…" : c;
            default: return "";
        }
    }

    Object shareInfo(Req r) {
        String from = r.get("from");
        Map<String, Object> app = st.obj("share");
        if (from.isEmpty()) {
            return o("error", 0, "info", o("title", s(app, "title"), "content", s(app, "content"),
                    "url", r.base + "page/app", "picurl", pic(r, "app")));
        }
        int id = r.num("id", -1);
        String t = title(from, id);
        if (t == null) return o("error", 1, "msg", "分享内容不存在");
        String url = r.base + "page/share/" + from + "-" + id;
        String text = summary(from, id);
        return o("error", 0, "msg", "", "info", o("title", t, "content", text.isEmpty() ? s(app, "content") : text,
                "url", url, "f_url", url, "picurl", pic(r, "share-" + from + "-" + id)));
    }

    /**
     * The favourites owner: the logged-in user when the userid checks out, else the user last
     * logged in with the device token, else the token.
     */
    private String owner(Req r) {
        String uid = r.any("userid", "uid");
        if (uid.matches("\\d+") && st.user(Integer.parseInt(uid)) != null) return "u" + uid;
        String token = r.get("token");
        if (st.tokenUsers.containsKey(token)) return "u" + st.tokenUsers.get(token);
        return token.isEmpty() ? null : "t" + token;
    }

    Object setFavorite(Req r) {
        String owner = owner(r);
        String from = r.get("from");
        int aid = r.num("aid", -1);
        String t = title(from, aid);
        if (owner == null) return o("error", 1, "msg", "请先登录");
        if (t == null) return o("error", 1, "msg", "收藏的内容不存在");
        for (Map<String, Object> f : st.t("favorites")) {
            if (owner.equals(s(f, "owner")) && from.equals(s(f, "from")) && aid == i(f, "aid")) {
                return o("error", 1, "msg", "您已经收藏过了");
            }
        }
        st.insert("favorites", o("owner", owner, "from", from, "aid", aid, "title", t));
        return o("error", 0, "msg", "收藏成功");
    }

    Object favorites(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return o("error", 1, "msg", "请先登录");
        String owner = "u" + ses.get("uid");
        List<Map<String, Object>> mine = Store.newest(st.where("favorites", f -> owner.equals(s(f, "owner"))));
        List<Object> info = new ArrayList<>();
        for (Map<String, Object> f : Store.page(mine, r.num("page", 0), 20)) {
            info.add(o("f_id", s(f, "id"), "f_from", s(f, "from"), "f_art_id", s(f, "aid"), "f_title", s(f, "title")));
        }
        return UserActions.echo(o("error", 0, "msg", "", "total", Store.pages(mine.size(), 20), "info", info), ses);
    }

    Object deleteFavorite(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return o("error", 1, "msg", "请先登录");
        Map<String, Object> f = st.find("favorites", r.num("id", -1));
        if (f == null || !("u" + ses.get("uid")).equals(s(f, "owner"))) return o("error", 1, "msg", "收藏不存在");
        st.t("favorites").remove(f);
        return o("error", 0, "msg", "删除成功");
    }

    // ---- albums and tracks ----

    static String size(Map<String, Object> track) {
        // f_music_size is read as the track's length, "mm:ss" (MusicService.playMusic).
        int sec = Math.max(1, i(track, "seconds"));
        return String.format(Locale.ROOT, "%02d:%02d", sec / 60, sec % 60);
    }

    private List<Map<String, Object>> albumReviews(int album) {
        return Store.newest(st.where("album_reviews", x -> i(x, "album") == album));
    }

    private String mark(Map<String, Object> album) {
        List<Map<String, Object>> rv = albumReviews(i(album, "id"));
        if (rv.isEmpty()) return String.format(Locale.ROOT, "%.1f", Store.l(album, "mark") == 0 ? 5.0 : ((Number) album.get("mark")).doubleValue());
        double sum = 0;
        for (Map<String, Object> x : rv) sum += Double.parseDouble(s(x, "mark"));
        return String.format(Locale.ROOT, "%.1f", sum / rv.size());
    }

    private List<?> trackIds(Map<String, Object> album) {
        Object t = album.get("tracks");
        return t instanceof List ? (List<?>) t : new ArrayList<>();
    }

    /** The ad placed at a spot in a list or page (seed "place"), as the app's adment object, or null. */
    Map<String, Object> adment(Req r, String place) {
        for (Map<String, Object> ad : st.t("ads")) {
            if (place.equals(s(ad, "place"))) {
                return o("f_key", i(ad, "key"), "f_id", s(ad, "id"), "f_title", s(ad, "title"), "f_picurl", pic(r, "ad-" + s(ad, "id")),
                        "f_from", "W", "f_art_id", s(ad, "id"), "f_url", r.base + "page/ad/" + s(ad, "id"));
            }
        }
        return null;
    }

    Object specialList(Req r) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> al : st.t("albums")) {
            list.add(o("f_id", s(al, "id"), "f_name", s(al, "name"), "f_desc", s(al, "desc"), "f_mark", mark(al),
                    "f_num", String.valueOf(trackIds(al).size()), "f_picurl", pic(r, "album-" + s(al, "id"))));
        }
        Map<String, Object> reply = o("error", 0, "special", list);
        Map<String, Object> ad = adment(r, "special");
        if (ad != null) reply.put("adment", ad);
        return reply;
    }

    private List<Object> reviewRows(Req r, List<Map<String, Object>> rows) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> x : rows) {
            Map<String, Object> u = st.user(i(x, "uid"));
            out.add(o("f_uname", s(u, "loginname"), "f_avatar", UserActions.avatar(r, u), "f_comment", s(x, "comment"),
                    "f_timefield", s(x, "time"), "f_mark", s(x, "mark")));
        }
        return out;
    }

    Object specialById(Req r) {
        Map<String, Object> al = st.find("albums", r.num("id", -1));
        if (al == null) return o("error", 1, "msg", "专辑不存在");
        List<Object> music = new ArrayList<>();
        for (Object id : trackIds(al)) {
            Map<String, Object> tr = st.find("tracks", ((Number) id).intValue());
            if (tr != null) music.add(o("f_id", s(tr, "id"), "f_name", s(tr, "name"), "f_music_size", size(tr)));
        }
        List<Map<String, Object>> rv = albumReviews(i(al, "id"));
        int[] stars = new int[6];
        for (Map<String, Object> x : rv) stars[Math.max(1, Math.min(5, (int) Math.round(Double.parseDouble(s(x, "mark")))))]++;
        String[] share = new String[6];
        for (int k = 1; k <= 5; k++) share[k] = (rv.isEmpty() ? 0 : stars[k] * 100 / rv.size()) + "%";
        return o("error", 0,
                "info", o("f_id", s(al, "id"), "f_name", s(al, "name"), "f_num", String.valueOf(music.size()), "f_desc", s(al, "desc"),
                        "f_mark", mark(al), "f_reviews", String.valueOf(rv.size()), "f_picurl", pic(r, "album-" + s(al, "id"))),
                "arrMusicList", music,
                "reviews", reviewRows(r, Store.page(rv, 0, 10)),
                "total", Store.pages(rv.size(), 10),
                "reviewStar", o("oneStar", share[1], "twoStar", share[2], "threeStar", share[3], "fourStar", share[4], "fiveStar", share[5]),
                "share", o("title", s(al, "name"), "content", s(al, "desc"), "url", r.base + "page/share/S-" + s(al, "id"),
                        "picurl", pic(r, "album-" + s(al, "id"))),
                "adment", adment(r, "album"));
    }

    Object specialReviews(Req r) {
        List<Map<String, Object>> rv = albumReviews(r.num("id", -1));
        return o("error", 0, "total", Store.pages(rv.size(), 10), "reviews", reviewRows(r, Store.page(rv, r.num("page", 0), 10)));
    }

    Object reviewSpecial(Req r) {
        Map<String, Object> ses = st.session(r);
        if (ses == null) return o("error", 1, "msg", "请先登录");
        Map<String, Object> al = st.find("albums", r.num("id", -1));
        if (al == null) return o("error", 1, "msg", "专辑不存在");
        String comment = r.get("comment");
        if (comment.isEmpty()) return o("error", 1, "msg", "请填写评论内容");
        double mark;
        try {
            mark = Math.max(0, Math.min(5, Double.parseDouble(r.get("mark"))));
        } catch (NumberFormatException e) {
            mark = 5;
        }
        st.insert("album_reviews", o("album", i(al, "id"), "uid", Integer.parseInt((String) ses.get("uid")),
                "comment", comment, "mark", String.format(Locale.ROOT, "%.1f", mark)));
        return UserActions.echo(o("error", 0, "msg", "评论成功"), ses);
    }

    Object musicById(Req r) {
        Map<String, Object> tr = st.find("tracks", r.num("id", -1));
        List<Object> out = new ArrayList<>();
        if (tr == null) return out;
        Map<String, Object> album = null;
        for (Map<String, Object> al : st.t("albums")) {
            for (Object id : trackIds(al)) if (((Number) id).intValue() == i(tr, "id")) album = al;
        }
        out.add(o("f_id", s(tr, "id"), "f_name", s(tr, "name"), "f_music_size", size(tr),
                "musicCover", pic(r, album == null ? "track-" + s(tr, "id") : "album-" + s(album, "id")),
                "f_special_id", album == null ? "" : s(album, "id"), "f_special_name", album == null ? "" : s(album, "name")));
        return out;
    }

    Object musicUrl(Req r) {
        Map<String, Object> tr = st.find("tracks", r.num("id", -1));
        List<Object> out = new ArrayList<>();
        if (tr != null) out.add(r.base + "media/track-" + s(tr, "id") + ".wav");
        return out;
    }

    /** Search: tab 0 tracks, tab 1 articles, tab 2 topics; the word is matched in names and titles. */
    Object search(Req r) {
        String wd = r.get("wd");
        int tab = r.num("t", 0);
        List<Map<String, Object>> hits = new ArrayList<>();
        String table = tab == 1 ? "articles" : tab == 2 ? "topics" : "tracks";
        for (Map<String, Object> x : st.t(table)) {
            String name = tab == 0 ? s(x, "name") : s(x, "title");
            if (!wd.isEmpty() && name.contains(wd)) hits.add(x);
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> x : Store.page(hits, r.num("page", 0), 20)) {
            String name = tab == 0 ? s(x, "name") : s(x, "title");
            list.add(o("f_id", s(x, "id"), "f_name", name, "f_title", name, "f_music_size", tab == 0 ? size(x) : ""));
        }
        return o("error", 0, "total", Store.pages(hits.size(), 20), "arrMusicList", list);
    }

    // ---- knowledge ----

    Object articlesByTid(Req r) {
        int tid = r.num("tid", -1);
        List<Map<String, Object>> arts = st.where("articles", a -> i(a, "tid") == tid);
        List<Object> info = new ArrayList<>();
        for (Map<String, Object> a : Store.page(arts, r.num("p", 0), 20)) info.add(o("f_id", i(a, "id"), "f_title", s(a, "title")));
        return o("error", 0, "total", Store.pages(arts.size(), 20), "info", info);
    }

    /** An article with the ids before and after it in its category (0 = none). */
    Object article(Req r) {
        Map<String, Object> a = st.find("articles", r.num("id", -1));
        if (a == null) return o("error", 1, "msg", "文章不存在");
        List<Map<String, Object>> same = st.where("articles", x -> i(x, "tid") == i(a, "tid"));
        int k = same.indexOf(a);
        return o("error", 0, "msg", "", "f_title", s(a, "title"),
                "sHTML", "<h3>" + s(a, "title") + "</h3>" + s(a, "html"),
                "pre", k > 0 ? i(same.get(k - 1), "id") : 0,
                "next", k + 1 < same.size() ? i(same.get(k + 1), "id") : 0);
    }

    Object weeklyList(Req r) {
        List<Object> groups = new ArrayList<>();
        for (int g = 1; g <= 3; g++) {
            final int gg = g;
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> w : st.where("weekly", x -> i(x, "group") == gg)) rows.add(o("f_id", s(w, "id"), "f_title", s(w, "title")));
            groups.add(rows);
        }
        return o("error", 0, "info", groups);
    }

    Object weekly(Req r) {
        Map<String, Object> w = st.find("weekly", r.num("id", -1));
        if (w == null) return o("error", 1, "msg", "内容不存在");
        List<Map<String, Object>> all = st.t("weekly");
        int k = all.indexOf(w);
        return o("error", 0, "msg", "", "html", "<h3>" + s(w, "title") + "</h3>" + s(w, "html"),
                "pre", k > 0 ? i(all.get(k - 1), "id") : 0, "next", k + 1 < all.size() ? i(all.get(k + 1), "id") : 0);
    }

    Object suggest(Req r) {
        String content = r.get("content");
        if (content.isEmpty()) return o("error", 1, "msg", "请填写反馈内容");
        st.insert("suggestions", o("mail", r.get("mail"), "content", content, "from", r.get("from")));
        return o("error", 0, "msg", "反馈提交成功");
    }

    // ---- tools ----

    Object toolsFlash(Req r) {
        List<Object> flash = new ArrayList<>();
        for (Map<String, Object> f : st.t("tool_flash")) {
            flash.add(o("f_id", s(f, "id"), "f_picurl", pic(r, "flash-" + s(f, "id")), "f_from", s(f, "from"),
                    "f_art_id", s(f, "art_id"), "f_title", s(f, "title")));
        }
        return o("error", 0, "flash", flash, "taobao", Store.i(st.obj("config"), "taobao"));
    }

    Object tools(Req r) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> t : st.t("tools")) {
            list.add(o("f_id", s(t, "id"), "f_name", s(t, "name"), "f_description", s(t, "description"),
                    "f_picurl", pic(r, "tool-" + s(t, "id")), "f_type", s(t, "type")));
        }
        return o("error", 0, "list", list, "info", list);
    }

    Object toolsInfo(Req r) {
        String code = r.get("code");
        switch (code) {
            case "expect": {
                // Due date from the first day of the last period and the cycle length.
                LocalDate last = date(r.get("date"));
                if (last == null) return o("error", 1, "msg", "请选择末次月经日期");
                // The app sends the cycle as its button label, in weeks ("4周").
                String mweek = String.valueOf(r.get("mweek"));
                int cycle;
                try {
                    cycle = mweek.endsWith("周") ? 7 * Integer.parseInt(mweek.replace("周", "").trim()) : r.num("mweek", 28);
                } catch (NumberFormatException e) {
                    cycle = 0;
                }
                if (cycle < 20 || cycle > 45) return o("error", 1, "msg", "月经周期应在20到45天之间");
                LocalDate due = last.plusDays(280 + cycle - 28);
                long left = ChronoUnit.DAYS.between(LocalDate.now(), due);
                // Whole weeks left; the app adds "周" itself.
                return o("error", 0, "yuchan", due.toString(), "chaweek", String.valueOf(Math.max(0, left) / 7));
            }
            case "fenmian": {
                LocalDate last = date(r.get("date"));
                if (last == null) return o("error", 1, "msg", "请选择末次月经日期");
                int cycle = r.num("mweek", 28);
                LocalDate due = last.plusDays(280 + cycle - 28);
                int day = pregnancyDay(due, LocalDate.now());
                return o("error", 0, "msg", "", "born", due.toString(), "overtime", due.plusDays(14).toString(),
                        "wd", "孕" + Math.max(0, day) / 7 + "周" + Math.max(0, day) % 7 + "天");
            }
            case "babyweight": {
                double bpd, ac, fl;
                try {
                    bpd = Double.parseDouble(r.get("BPD"));
                    ac = Double.parseDouble(r.get("AC"));
                    fl = Double.parseDouble(r.get("FL"));
                } catch (NumberFormatException e) {
                    return o("error", 1, "msg", "请填写双顶径、腹围和股骨长");
                }
                // Hadlock: lengths in cm, weight in grams; the app shows jin (500 g).
                double grams = Math.pow(10, 1.335 - 0.0034 * ac * fl + 0.0316 * bpd + 0.0457 * ac + 0.1623 * fl);
                return o("error", 0, "value", String.format(Locale.ROOT, "%.2f", grams / 500));
            }
            case "xuexing":
                return bloodTypes(r.get("xx1"), r.get("xx2"));
            default: {
                // Food lists by nutrient (gai, tie, xin, danbaizhi): a top-level array, richest first.
                List<Map<String, Object>> foods = st.where("foods", f -> f.get(code) != null);
                foods.sort((x, y) -> Double.compare(((Number) y.get(code)).doubleValue(), ((Number) x.get(code)).doubleValue()));
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> f : foods) {
                    out.add(o("title", s(f, "name"), "imageURL", pic(r, "food-" + s(f, "id")), "ironContent", f.get(code)));
                }
                return out;
            }
        }
    }

    /** Possible ABO blood types of a child from the parents' types. */
    static Object bloodTypes(String a, String b) {
        String[] alleles = {"A", "B", "O", "AB"};
        if (!List.of(alleles).contains(a) || !List.of(alleles).contains(b)) {
            return o("error", 1, "msg", "请选择父母的血型");
        }
        Set<String> kids = new LinkedHashSet<>();
        Set<String> none = new LinkedHashSet<>(List.of("A", "B", "O", "AB"));
        for (String x : genes(a)) {
            for (String y : genes(b)) {
                String t = x.equals(y) ? x : x.equals("O") ? y : y.equals("O") ? x : "AB";
                kids.add(t);
            }
        }
        none.removeAll(kids);
        return o("error", 0, "msg", "孩子可能的血型：" + String.join("、", kids)
                + (none.isEmpty() ? "" : "\n孩子不可能的血型：" + String.join("、", none)));
    }

    private static String[] genes(String type) {
        switch (type) {
            case "A": return new String[]{"A", "O"};
            case "B": return new String[]{"B", "O"};
            case "AB": return new String[]{"A", "B"};
            default: return new String[]{"O"};
        }
    }

    private Map<String, Object> food(Req r, Map<String, Object> f) {
        return o("f_id", s(f, "id"), "f_name", s(f, "name"), "f_picurl", pic(r, "food-" + s(f, "id")));
    }

    Object foodByWord(Req r) {
        String word = r.get("word");
        List<Map<String, Object>> hits = st.where("foods", f -> !word.isEmpty() && s(f, "name").contains(word));
        List<Object> list = new ArrayList<>();
        int p = r.num("p", 0);
        for (Map<String, Object> f : Store.page(hits, p, 20)) list.add(food(r, f));
        Map<String, Object> reply = o("error", 0, "total", Store.pages(hits.size(), 20));
        reply.put(p == 0 ? "info" : "list", list);
        return reply;
    }

    Object foodList(Req r) {
        int cat = r.num("catid", -1);
        List<Map<String, Object>> hits = st.where("foods", f -> i(f, "cat") == cat);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> f : Store.page(hits, r.num("p", 0), 20)) list.add(food(r, f));
        return o("error", 0, "total", Store.pages(hits.size(), 20), "list", list);
    }

    Object foodById(Req r) {
        Map<String, Object> f = st.find("foods", r.num("id", -1));
        if (f == null) return o("error", 1, "msg", "食物不存在");
        Map<String, Object> res = o("f_name", s(f, "name"), "f_picurl", pic(r, "food-" + s(f, "id")));
        for (String k : new String[]{"better", "bad", "sexflavor", "forg", "nutrition", "effect", "taboo", "choose"}) {
            res.put("f_" + k, s(f, k));
        }
        return o("error", 0, "result", res);
    }

    Object dreamCategory(Req r) {
        List<Object> info = new ArrayList<>();
        for (Object c : st.list("dream_categories")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> cat = (Map<String, Object>) c;
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> d : st.where("dreams", d -> s(d, "cat").equals(s(cat, "key")))) {
                items.add(o("f_id", s(d, "id"), "f_name", s(d, "name")));
            }
            info.add(o("f_description", s(cat, "name"), "items", items));
        }
        return o("error", 0, "info", info);
    }

    Object dreamSearch(Req r) {
        String word = r.get("word");
        List<Map<String, Object>> hits = st.where("dreams", d -> !word.isEmpty() && (s(d, "name").contains(word) || s(d, "subtitle").contains(word)));
        if (hits.isEmpty()) return o("error", 1, "msg", "没有找到相关的梦境", "total", 1);
        List<Object> info = new ArrayList<>();
        for (Map<String, Object> d : Store.page(hits, r.num("page", 0), 20)) {
            info.add(o("f_id", s(d, "id"), "f_name", s(d, "name"), "f_subtitle", s(d, "subtitle")));
        }
        return o("error", 0, "msg", "", "total", Store.pages(hits.size(), 20), "info", info);
    }

    Object dreamGet(Req r) {
        Map<String, Object> d = st.find("dreams", r.num("id", -1));
        if (d == null) return o("error", 1, "msg", "梦境不存在");
        return o("error", 0, "msg", "", "info", o("f_name", s(d, "name"), "f_subtitle", s(d, "subtitle"),
                "f_is_good", s(d, "good"), "f_summary", "<p>" + s(d, "summary") + "</p>", "f_description", "<p>" + s(d, "description") + "</p>"));
    }

    Object minjian(Req r) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> x : st.t("minjian")) {
            list.add(o("f_id", s(x, "id"), "f_title", s(x, "title"), "f_from", s(x, "from"), "f_art_id", s(x, "art_id")));
        }
        return o("error", 0, "msg", "", "list", list);
    }

    /** Logs (contractions, fetal kicks) belong to the user when logged in, else to the device token. */
    private String logOwner(Req r) {
        String uid = r.get("userid");
        if (uid.matches("\\d+") && st.user(Integer.parseInt(uid)) != null) return "u" + uid;
        String token = r.get("token");
        return Req.unset(token) ? null : "t" + token;
    }

    Object logs(Req r, String table) {
        String owner = logOwner(r);
        if (owner == null) return o("error", 1, "msg", "无法识别设备", "total", 0);
        List<Map<String, Object>> mine = Store.newest(st.where(table, x -> owner.equals(s(x, "owner"))));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> x : Store.page(mine, r.num("page", 0), 20)) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("f_id", s(x, "id"));
            row.put("f_date", s(x, "date"));
            row.put("f_time", s(x, "clock"));
            for (String k : new String[]{"keep", "count", "click", "realclick", "length"}) {
                if (x.containsKey(k)) row.put("f_" + k, s(x, k));
            }
            list.add(row);
        }
        return o("error", 0, "msg", "", "total", Store.pages(mine.size(), 20), "list", list);
    }

    /** The app sends the start as a time of day ("HH:mm:ss"); the record is dated the day it is saved. */
    private static Map<String, Object> started(Req r) {
        String v = r.get("start");
        String clock = v.matches("\\d{1,2}:\\d{2}(:\\d{2})?") ? v
                : java.time.LocalTime.now().withNano(0).toString();
        return o("date", LocalDate.now().toString(), "clock", clock);
    }

    Object contractionSave(Req r) {
        String owner = logOwner(r);
        if (owner == null) return o("error", 1, "msg", "无法识别设备");
        Map<String, Object> row = started(r);
        row.putAll(o("owner", owner, "keep", r.get("keep"), "count", r.get("count")));
        st.insert("contractions", row);
        return o("error", 0, "msg", "保存成功");
    }

    Object quickSave(Req r) {
        String owner = logOwner(r);
        if (owner == null) return o("error", 1, "msg", "无法识别设备");
        Map<String, Object> row = started(r);
        row.putAll(o("owner", owner, "click", r.get("click"), "realclick", r.get("realclick"), "length", r.get("length")));
        st.insert("quicks", row);
        return o("error", 0, "msg", "保存成功");
    }

    Object logDelete(Req r, String table) {
        String owner = logOwner(r);
        Map<String, Object> x = st.find(table, r.num("id", -1));
        if (owner == null || x == null || !owner.equals(s(x, "owner"))) return o("error", 1, "msg", "记录不存在");
        st.t(table).remove(x);
        return o("error", 0, "msg", "删除成功");
    }
}
