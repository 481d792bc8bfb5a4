/*
 * Replacement for the app's web backend (the PHP addresses under ConfigSet's MainUrl), for tests
 * and the local start: a small HTTP server on 127.0.0.1 that serves the same paths under its root
 * (Items/SearchItemsGet_2.php, Member/actMember.php, ZhuanTi/zhuanTiList.php, ...), keeps its
 * state in memory and is seeded at start from seed.json beside this file (class path resource
 * /stubserver/seed.json). It really filters, sorts, pages and counts, and keeps per-member
 * favourites, reviews, likes, points, orders and balances. Every picture path is answered with a
 * small placeholder PNG; picture addresses in the data are relative and are made absolute on this
 * server when answered.
 *
 * Run alone: java -cp <test-classes>:gson.jar stubserver.BackendServer [port]   (default 8080)
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;

public class BackendServer {
    static final int PAGE_SIZE = 10;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final byte[] PNG = placeholderPng();

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private JsonObject st;                                         // the whole in-memory state
    private final Map<String, String> subToMenu = new HashMap<>(); // sub-menu id -> top menu id

    private BackendServer(int port) throws IOException {
        st = loadSeed();
        for (JsonElement m : st.getAsJsonArray("menus"))
            for (JsonElement sm : m.getAsJsonObject().getAsJsonArray("SubMenu"))
                subToMenu.put(s(sm.getAsJsonObject(), "SubMenuID"), s(m.getAsJsonObject(), "MenuID"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    // ---------------------------------------------------------------- public API

    /** Starts the server on 127.0.0.1 (port 0 = a free port) with a fresh copy of the seed data. */
    public static BackendServer start(int port) {
        try {
            BackendServer b = new BackendServer(port);
            b.http.start();
            System.out.println("Backend replacement listening on " + b.base);
            return b;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the backend replacement", e);
        }
    }

    /** "http://127.0.0.1:PORT/", with the trailing slash (the value for ConfigSet's MainUrl). */
    public String baseUrl() { return base; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** A copy of the whole in-memory state (members with balances, favourites, reviews, orders...). */
    public synchronized JsonObject state() { return st.deepCopy(); }

    /** Puts the state back to a fresh copy of the seed data. */
    public synchronized void reset() { st = loadSeed(); }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);  // the HTTP dispatcher keeps the JVM alive
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private record Reply(int status, String type, byte[] body) {
        static Reply text(String t) { return new Reply(200, "text/html; charset=utf-8", t.getBytes(StandardCharsets.UTF_8)); }
        static Reply json(JsonElement j) { return new Reply(200, "application/json; charset=utf-8", GSON.toJson(j).getBytes(StandardCharsets.UTF_8)); }
        static Reply error(int code, String msg) { return new Reply(code, "text/plain; charset=utf-8", msg.getBytes(StandardCharsets.UTF_8)); }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getPath();
            path = path.startsWith("/") ? path.substring(1) : path;
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                try (InputStream in = ex.getRequestBody()) {
                    parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
                }
            }
            if (isPicture(path)) r = new Reply(200, "image/png", PNG);
            else if (path.startsWith("download/")) r = new Reply(200, "application/octet-stream", "placeholder package".getBytes(StandardCharsets.UTF_8));
            else synchronized (this) { r = route(path, p); }
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = Reply.error(500, "server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(r.status(), head ? -1 : r.body().length);
        try (OutputStream os = ex.getResponseBody()) { if (!head) os.write(r.body()); }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static boolean isPicture(String path) {
        String l = path.toLowerCase(Locale.ROOT);
        return l.endsWith(".jpg") || l.endsWith(".jpeg") || l.endsWith(".png") || l.endsWith(".gif")
                || l.contains("@100w") || l.startsWith("pic/") || l.contains("/pic/");
    }

    private Reply route(String path, Map<String, String> p) {
        String act = p.getOrDefault("act", "");
        switch (path) {
            case "hotSearchKeys.php": {
                List<String> keys = new ArrayList<>();
                st.getAsJsonArray("hotKeys").forEach(k -> keys.add(k.getAsString()));
                return Reply.text(String.join("|", keys));
            }
            case "CheckAndroidAppUpdate.php": {
                JsonObject a = st.getAsJsonObject("app").deepCopy();
                a.addProperty("downloadUrl", abs(s(a, "downloadUrl")));
                return Reply.json(a);
            }
            case "GetIndexBanner.php": {
                JsonArray arr = new JsonArray();
                for (JsonObject b : rows("banners"))
                    arr.add(pick(b, "BannerName", "BannerClickType", "BannerClickUrl", "BannerCID", "SearchKey", "BannerPic"));
                arr.forEach(e -> { absField(e.getAsJsonObject(), "BannerPic"); absField(e.getAsJsonObject(), "BannerClickUrl"); });
                return Reply.json(obj("HomeIndexBanner", arr));
            }
            case "GetFengLei.php": {
                JsonArray arr = new JsonArray();
                for (JsonObject m : rows("menus")) {
                    JsonObject o = pick(m, "MenuID", "MenuName");
                    JsonArray subs = new JsonArray();
                    for (JsonElement sm : m.getAsJsonArray("SubMenu")) {
                        JsonObject so = pick(sm.getAsJsonObject(), "SubMenuID", "SubMenuName", "SearchKey", "SubMenuPic");
                        absField(so, "SubMenuPic");
                        subs.add(so);
                    }
                    o.add("SubMenu", subs);
                    arr.add(o);
                }
                return Reply.json(obj("FengLeiMenus", arr));
            }
            case "getJiuKuaiFenLei.php": {
                JsonArray arr = new JsonArray();
                for (JsonObject m : rows("menus")) arr.add(pick(m, "MenuName", "MenuID"));
                return Reply.json(obj("FengLeiMenus", arr));
            }
            case "Items/SearchItemsGet_2.php":
                return items(p.get("Cid"), p.get("SearchKey"), null, p.get("OrderBy"), p.get("MemberID"), p.get("CPage"));
            case "GetTieJiaItems.php":
                return items(p.get("SearchCid"), p.get("SearchKey"), p.get("EndPrice"), p.get("OrderBy"), p.get("MemberID"), p.get("CPage"));
            case "Items/GetItemDetail.php": return itemDetail(act, p);
            case "ItemFavorite/ActItemFavorite.php": return itemFavorite(act, p);
            case "Member/actMember.php": return member(act, p);
            case "ZhuanTi/zhuanTiList.php": return zhuanTi(act, p);
            case "ZhuanTi/zhuanTiViewHtml.php": return topicPage(p.get("ID"), p.getOrDefault("UserID", ""), true);
            case "ZhuanTi/WXShareZhuanTiPage.php": return topicPage(p.get("ID"), "", false);
            case "ReView/actReView.php": return review(act, p);
            case "DaPei/GetItemsDaPei.php": return daPei(act, p);
            case "JiFenItem/GetJiFenItems.php": return jiFen(act, p);
            case "Orders/GetMyFangXianOrders.php": return orders(act, p);
            case "Orders/MoneyTiXian.php": return tiXian(act, p);
            case "HelpCenter.php":
                return Reply.text(html("帮助中心", "<h2>帮助中心</h2><p>通过本应用进入商品详情并下单，确认收货后返利积分记入账户，1积分=1分钱。</p>"
                        + "<p>积分可在积分商城兑换话费，也可提现到支付宝，1-2个工作日到账。</p>"));
            case "aboutUS.php":
                return Reply.text(html("关于我们", "<h2>关于我们</h2><p>一个购物返利应用：逛专题、看搭配、买商品、拿返利。</p>"));
            default:
                return Reply.error(404, "not found: " + path);
        }
    }

    private static Reply unknownAct(String act) { return Reply.error(400, "unknown act: " + act); }

    // ---------------------------------------------------------------- items

    /** ConfigSet.GetMySetCommission: price * rate/10000 * 0.3 * 100, formatted with "#" (fen = points). */
    static String rebatePoints(String price, String rate) {
        try {
            double r = Double.parseDouble(rate) / 10000;
            return new DecimalFormat("#").format(Double.parseDouble(price) * r * 0.3 * 100);
        } catch (Exception e) {
            return "0";
        }
    }

    private boolean inCategory(JsonObject item, String cid) {
        if (cid == null || cid.trim().isEmpty()) return true;
        String c = s(item, "cid");
        return c.equals(cid.trim()) || cid.trim().equals(subToMenu.get(c));
    }

    private static boolean matchesKey(JsonObject item, String key) {
        if (key == null || key.trim().isEmpty()) return true;
        String title = s(item, "title").toLowerCase(Locale.ROOT);
        for (String w : key.trim().toLowerCase(Locale.ROOT).split("\\s+"))
            if (!title.contains(w)) return false;
        return true;
    }

    private Reply items(String cid, String key, String endPrice, String orderBy, String memberId, String cpage) {
        Double cap = null;
        if (endPrice != null && !endPrice.trim().isEmpty()) {
            try { cap = Double.parseDouble(endPrice.trim()); } catch (NumberFormatException ignored) { }
        }
        final Double max = cap;
        List<JsonObject> list = filter("items", it -> inCategory(it, cid) && matchesKey(it, key)
                && (max == null || num(s(it, "promotion_price")) <= max));
        String ob = orderBy == null ? "" : orderBy;
        if (ob.equals("commissionNum_desc")) list.sort(Comparator.comparingDouble((JsonObject o) -> num(s(o, "volume"))).reversed());
        else if (ob.equals("commissionRate_desc")) list.sort(Comparator.comparingDouble((JsonObject o) -> num(s(o, "commission_rate"))).reversed());
        else if (ob.equals("credit_desc")) list.sort(Comparator.comparingDouble((JsonObject o) -> num(s(o, "credit"))).reversed());
        List<String> favs = new ArrayList<>();
        for (JsonObject f : filter("favorites", f -> nonEmpty(memberId) && s(f, "MemberID").equals(memberId))) favs.add(s(f, "SpID"));
        JsonArray arr = new JsonArray();
        for (JsonObject it : page(list, cpage)) {
            JsonObject o = pick(it, "open_iid", "pic_url", "title", "price", "promotion_price", "nick", "shop_type", "commission_rate");
            absField(o, "pic_url");
            o.addProperty("ItemJiFeng", rebatePoints(s(it, "promotion_price"), s(it, "commission_rate")));
            o.addProperty("volume", s(it, "volume"));
            o.addProperty("favoriteFlag", favs.contains(s(it, "open_iid")) ? "1" : "0");
            arr.add(o);
        }
        return Reply.json(obj("items", obj("aitaobao_item", arr)));
    }

    private Reply itemDetail(String act, Map<String, String> p) {
        if (act.equals("GetItemDetail")) {
            JsonObject e = new JsonObject();
            e.addProperty("ID", nextId("itemOpens"));
            for (String k : new String[]{"OpenID", "Price", "JiFeng", "Commission", "ItemCommissionRate"}) e.addProperty(k, p.getOrDefault(k, ""));
            e.addProperty("OpenDate", now());
            st.getAsJsonArray("itemOpens").add(e);
            return Reply.text("1");
        }
        return unknownAct(act);
    }

    private Reply itemFavorite(String act, Map<String, String> p) {
        String mid = p.getOrDefault("MemberID", ""), oid = p.getOrDefault("OpenID", "");
        switch (act) {
            case "AddmFavorite": {
                if (mid.isEmpty() || oid.isEmpty()) return Reply.text("0");
                if (filter("favorites", f -> s(f, "MemberID").equals(mid) && s(f, "SpID").equals(oid)).isEmpty()) {
                    JsonObject f = new JsonObject();
                    f.addProperty("ID", nextId("favorites"));
                    f.addProperty("MemberID", mid);
                    f.addProperty("SpID", oid);
                    f.addProperty("SpTitle", p.getOrDefault("SpTitle", ""));
                    f.addProperty("SpPic", p.getOrDefault("SpPic", ""));
                    f.addProperty("SpType", p.getOrDefault("SpIDType", ""));
                    f.addProperty("AddDate", now());
                    st.getAsJsonArray("favorites").add(f);
                }
                return Reply.text("1");
            }
            case "RemovemFavorite":
            case "RemoveMyFavorite":
                return Reply.text(remove("favorites", f -> s(f, "MemberID").equals(mid) && s(f, "SpID").equals(oid)) > 0 ? "1" : "0");
            case "CheckFavorite":
                return Reply.text(!mid.isEmpty() && !filter("favorites", f -> s(f, "MemberID").equals(mid) && s(f, "SpID").equals(oid)).isEmpty() ? "1" : "0");
            case "GetMyFavorite":
                return list(newest(filter("favorites", f -> s(f, "MemberID").equals(mid)), "AddDate"), p.get("CPage"), f -> {
                    JsonObject o = pick(f, "ID", "SpID", "SpPic", "SpTitle", "AddDate", "SpType");
                    absField(o, "SpPic");
                    return o;
                });
            default: return unknownAct(act);
        }
    }

    // ---------------------------------------------------------------- members, points

    private JsonObject findMember(String id) {
        if (!nonEmpty(id)) return null;
        List<JsonObject> m = filter("members", x -> s(x, "MemberID").equals(id));
        return m.isEmpty() ? null : m.get(0);
    }

    /** Changes a member's balance by delta fen and adds a points record. */
    private void changePoints(JsonObject m, long delta, String tradeType) {
        long nb = (long) num(s(m, "Balance")) + delta;
        m.addProperty("Balance", String.valueOf(nb));
        JsonObject r = new JsonObject();
        r.addProperty("ID", nextId("jiFenRecords"));
        r.addProperty("MemberID", s(m, "MemberID"));
        r.addProperty("TradeType", tradeType);
        r.addProperty("JiFen", String.valueOf(delta));
        r.addProperty("NewJiFen", String.valueOf(nb));
        r.addProperty("ChangeDate", now());
        st.getAsJsonArray("jiFenRecords").add(r);
    }

    private Reply member(String act, Map<String, String> p) {
        String mid = p.getOrDefault("MemberID", "");
        switch (act) {
            case "MemberLogin": {
                if (mid.isEmpty()) return Reply.text("0");
                JsonObject m = findMember(mid);
                if (m == null) {
                    m = new JsonObject();
                    m.addProperty("MemberID", mid);
                    m.addProperty("Balance", "0");
                    m.addProperty("RegDate", now());
                    st.getAsJsonArray("members").add(m);
                }
                m.addProperty("MemberUser", p.getOrDefault("MemberUser", ""));
                m.addProperty("LastLogin", now());
                return Reply.text("1");
            }
            case "GetUeserbackMoney": {
                JsonObject m = findMember(mid);
                return Reply.text(m == null ? "0" : String.valueOf((long) num(s(m, "Balance"))));
            }
            case "SubMyContact": {
                JsonObject c = new JsonObject();
                c.addProperty("ID", nextId("contacts"));
                c.addProperty("Contactway", p.getOrDefault("Contactway", ""));
                c.addProperty("contactContent", p.getOrDefault("contactContent", ""));
                c.addProperty("Date", now());
                st.getAsJsonArray("contacts").add(c);
                return Reply.text("1");
            }
            default: return unknownAct(act);
        }
    }

    private Reply orders(String act, Map<String, String> p) {
        String mid = p.getOrDefault("MemberID", "");
        switch (act) {
            case "GetMyFangXianOrder":
                return list(newest(filter("fanXianOrders", o -> s(o, "MemberID").equals(mid)), "pubDate"), p.get("CPage"),
                        o -> pick(o, "OrderID", "OrderStatus", "PaidFee", "pubDate", "JiFengStatus"));
            case "GetMyJiFenJilu":
                return list(newest(filter("jiFenRecords", o -> s(o, "MemberID").equals(mid)), "ChangeDate"), p.get("CPage"),
                        o -> pick(o, "TradeType", "JiFen", "NewJiFen", "ChangeDate"));
            default: return unknownAct(act);
        }
    }

    private Reply tiXian(String act, Map<String, String> p) {
        String mid = p.getOrDefault("MemberID", "");
        switch (act) {
            case "TiXian": {
                JsonObject m = findMember(mid);
                if (m == null) return Reply.text("0|会员不存在，请先登录");
                long fen;
                try {
                    fen = Math.round(Double.parseDouble(p.getOrDefault("TiXiaMoney", "").trim()) * 100);
                } catch (NumberFormatException e) {
                    return Reply.text("0|请输入正确的提现金额");
                }
                if (fen <= 0) return Reply.text("0|提现金额必须大于0");
                if (p.getOrDefault("TiXiaAlipayAccount", "").trim().isEmpty() || p.getOrDefault("TiXiaAlipayName", "").trim().isEmpty())
                    return Reply.text("0|请填写支付宝账号和姓名");
                if (fen > (long) num(s(m, "Balance"))) return Reply.text("0|余额不足，当前可提现" + String.format(Locale.ROOT, "%.2f", num(s(m, "Balance")) / 100) + "元");
                changePoints(m, -fen, "提现");
                JsonObject o = new JsonObject();
                String id = nextId("tiXianOrders");
                o.addProperty("ID", id);
                o.addProperty("MemberID", mid);
                o.addProperty("OrderID", id);
                o.addProperty("OrderState", "审核中");
                o.addProperty("TICount", String.valueOf(fen));
                o.addProperty("AlipayAccount", p.get("TiXiaAlipayAccount"));
                o.addProperty("AlipayName", p.get("TiXiaAlipayName"));
                o.addProperty("TDate", now());
                st.getAsJsonArray("tiXianOrders").add(o);
                return Reply.text("1|提现申请已提交，将在1-2个工作日内到账");
            }
            case "GetTiXianOrders":
                return list(newest(filter("tiXianOrders", o -> s(o, "MemberID").equals(mid)), "TDate"), p.get("CPage"),
                        o -> pick(o, "OrderID", "OrderState", "TICount", "AlipayAccount", "AlipayName", "TDate"));
            default: return unknownAct(act);
        }
    }

    private Reply jiFen(String act, Map<String, String> p) {
        String mid = p.getOrDefault("MemberID", "");
        switch (act) {
            case "getlist":
                return list(rows("jiFenItems"), p.get("CPage"), o -> {
                    JsonObject r = pick(o, "ID", "SpTitle", "SpPic", "SpNum", "SpJiFen", "SpDesc", "BuyCount");
                    absField(r, "SpPic");
                    return r;
                });
            case "PhoneOrder": {
                String spId = p.getOrDefault("SpID", "");
                List<JsonObject> sp = filter("jiFenItems", o -> s(o, "ID").equals(spId));
                if (sp.isEmpty()) return Reply.text("0|兑换的商品不存在");
                JsonObject item = sp.get(0);
                JsonObject m = findMember(mid);
                if (m == null) return Reply.text("0|会员不存在，请先登录");
                String phone = p.getOrDefault("phoneNum", "").trim();
                if (!phone.matches("\\d{11}")) return Reply.text("0|请输入正确的11位手机号码");
                if (num(s(item, "SpNum")) <= 0) return Reply.text("0|该商品已兑完");
                long cost = (long) num(s(item, "SpJiFen"));
                long bal = (long) num(s(m, "Balance"));
                if (bal < cost) return Reply.text("0|积分不足，兑换需要" + cost + "积分，您当前有" + bal + "积分");
                changePoints(m, -cost, "兑换" + s(item, "SpTitle"));
                item.addProperty("BuyCount", String.valueOf((long) num(s(item, "BuyCount")) + 1));
                item.addProperty("SpNum", String.valueOf((long) num(s(item, "SpNum")) - 1));
                JsonObject o = new JsonObject();
                String id = nextId("jiFenOrders");
                o.addProperty("ID", id);
                o.addProperty("MemberID", mid);
                o.addProperty("OrderID", id);
                o.addProperty("SpID", spId);
                o.addProperty("SpTitle", s(item, "SpTitle"));
                o.addProperty("SpPic", s(item, "SpPic"));
                o.addProperty("SpJiFen", String.valueOf(cost));
                o.addProperty("OrderDate", now());
                o.addProperty("OrderState", "处理中");
                o.addProperty("phoneNumber", phone);
                st.getAsJsonArray("jiFenOrders").add(o);
                return Reply.text("1|兑换成功，话费将在1-3个工作日内到账");
            }
            case "GetJiFenOrders":
                return list(newest(filter("jiFenOrders", o -> s(o, "MemberID").equals(mid)), "OrderDate"), p.get("CPage"), o -> {
                    JsonObject r = pick(o, "OrderID", "SpTitle", "SpPic", "SpJiFen", "OrderDate", "OrderState", "phoneNumber");
                    absField(r, "SpPic");
                    return r;
                });
            default: return unknownAct(act);
        }
    }

    // ---------------------------------------------------------------- topics

    private JsonObject topic(String id) {
        List<JsonObject> t = filter("topics", x -> s(x, "ID").equals(id));
        return t.isEmpty() ? null : t.get(0);
    }

    private Reply zhuanTi(String act, Map<String, String> p) {
        switch (act) {
            case "getZhuantilist": {
                String uid = p.getOrDefault("UserID", ""), ctype = p.getOrDefault("CType", "").trim();
                List<String> favs = new ArrayList<>();
                for (JsonObject f : filter("topicFavorites", f -> nonEmpty(uid) && s(f, "MemberID").equals(uid))) favs.add(s(f, "ZhuanTiID"));
                List<JsonObject> l = newest(filter("topics", t -> ctype.isEmpty() || s(t, "CatalogID").equals(ctype)), "ZTDate");
                return list(l, p.get("CPage"), t -> {
                    JsonObject o = pick(t, "ID", "ZTTitle", "ZTPic", "ZTDate", "ViewCount", "FavoriteCount");
                    absField(o, "ZTPic");
                    o.addProperty("FavoriteFlag", favs.contains(s(t, "ID")) ? "1" : "0");
                    return o;
                });
            }
            case "getZhuantiCatalog": {
                JsonArray arr = new JsonArray();
                for (JsonObject c : rows("catalogs")) {
                    JsonObject o = pick(c, "CatalogName", "ID", "CPic");
                    absField(o, "CPic");
                    arr.add(o);
                }
                return Reply.json(obj("dataList", arr));
            }
            case "AddmFavorite": {
                String uid = p.getOrDefault("userID", ""), tid = p.getOrDefault("ZhuanTiID", "");
                JsonObject t = topic(tid);
                if (t == null || uid.isEmpty()) return Reply.text("0");
                Predicate<JsonObject> mine = f -> s(f, "MemberID").equals(uid) && s(f, "ZhuanTiID").equals(tid);
                boolean has = !filter("topicFavorites", mine).isEmpty();
                String type = p.getOrDefault("actType", "");
                if (type.equals("add") && !has) {
                    JsonObject f = new JsonObject();
                    f.addProperty("ID", nextId("topicFavorites"));
                    f.addProperty("MemberID", uid);
                    f.addProperty("ZhuanTiID", tid);
                    f.addProperty("AddDate", now());
                    st.getAsJsonArray("topicFavorites").add(f);
                    t.addProperty("FavoriteCount", String.valueOf((long) num(s(t, "FavoriteCount")) + 1));
                } else if (type.equals("remove") && has) {
                    remove("topicFavorites", mine);
                    t.addProperty("FavoriteCount", String.valueOf(Math.max(0, (long) num(s(t, "FavoriteCount")) - 1)));
                } else if (!type.equals("add") && !type.equals("remove")) {
                    return Reply.text("0");
                }
                return Reply.text("1");
            }
            case "getZhuantiShareInfo": {
                JsonArray arr = new JsonArray();
                JsonObject t = topic(p.getOrDefault("ID", ""));
                if (t != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("SpTitle", s(t, "ZTTitle"));
                    o.addProperty("SpPic", abs(s(t, "ZTPic")));
                    o.addProperty("SpContent", s(t, "ShareContent"));
                    arr.add(o);
                }
                return Reply.json(obj("zhuanTiInfo", arr));
            }
            case "WXShareZhuanTiOK": {
                JsonObject m = findMember(p.getOrDefault("MemberID", ""));
                if (m == null) return Reply.text("0");
                changePoints(m, 10, "分享专题");
                return Reply.text("1");
            }
            default: return unknownAct(act);
        }
    }

    /** The topic's HTML page; inApp=true is the page the app's WebView shows (counts a view). */
    private Reply topicPage(String id, String userId, boolean inApp) {
        JsonObject t = topic(id == null ? "" : id.trim());
        if (t == null) return Reply.text(html("专题不存在", "<p>专题不存在或已下线。</p>"));
        if (inApp) t.addProperty("ViewCount", String.valueOf((long) num(s(t, "ViewCount")) + 1));
        StringBuilder b = new StringBuilder();
        b.append("<h2 id=\"title\">").append(esc(s(t, "ZTTitle"))).append("</h2>\n<p class=\"date\">").append(esc(s(t, "ZTDate")))
         .append(" · 浏览 ").append(esc(s(t, "ViewCount"))).append(" · 收藏 ").append(esc(s(t, "FavoriteCount"))).append("</p>\n")
         .append("<img class=\"cover\" src=\"").append(esc(abs(s(t, "ZTPic")))).append("\">\n<div class=\"content\">").append(esc(s(t, "Content"))).append("</div>\n<ul id=\"items\">\n");
        for (JsonElement e : t.getAsJsonArray("Items")) {
            String oid = e.getAsString();
            List<JsonObject> it = filter("items", x -> s(x, "open_iid").equals(oid));
            if (it.isEmpty()) continue;
            JsonObject i = it.get(0);
            String js = "myshowitem.viewItem('" + jsEsc(oid) + "')";
            b.append("<li class=\"item\" data-openid=\"").append(esc(oid)).append("\"")
             .append(inApp ? " onclick=\"" + esc(js) + "\"" : "").append(">")
             .append("<img src=\"").append(esc(abs(s(i, "pic_url")) + "_220x220.jpg")).append("\"><span class=\"t\">").append(esc(s(i, "title")))
             .append("</span> <span class=\"price\">￥").append(esc(s(i, "promotion_price"))).append("</span></li>\n");
        }
        b.append("</ul>\n");
        if (nonEmpty(s(t, "Link"))) {
            String js = "myshowitem.viewItemByPage('" + jsEsc(abs(s(t, "Link"))) + "')";
            b.append(inApp ? "<p><a class=\"more\" href=\"javascript:void(0)\" onclick=\"" + esc(js) + "\">查看更多</a></p>\n"
                           : "<p><a class=\"more\" href=\"" + esc(abs(s(t, "Link"))) + "\">查看更多</a></p>\n");
        }
        if (!inApp) return Reply.text(html(s(t, "ZTTitle"), b.toString()));
        b.append("<h3>评论</h3>\n<ul id=\"reviews\">\n");
        for (JsonObject r : newest(filter("reviews", r -> s(r, "SendType").equals("ZhuanTi") && s(r, "FromID").equals(s(t, "ID"))), "ReviewDate"))
            b.append("<li class=\"review\" data-id=\"").append(esc(s(r, "ID"))).append("\"><img class=\"avatar\" src=\"").append(esc(abs(s(r, "UserPic"))))
             .append("\"><b>").append(esc(s(r, "UserName"))).append("</b> <i>").append(esc(s(r, "ReviewDate"))).append("</i><p>")
             .append(esc(s(r, "ReViewContent"))).append("</p></li>\n");
        b.append("</ul>\n<script type=\"text/javascript\">\n")
         .append("var ReViewUrl = '").append(jsEsc(base + "ReView/actReView.php")).append("';\n")
         .append("var PageUserID = '").append(jsEsc(userId)).append("';\n")
         .append("function AddReView(userID, zhuanTiID, nick, avatarUrl, content) {\n")
         .append("  if (!content) { return; }\n")
         .append("  var url = ReViewUrl + '?act=SendReView&SendType=ZhuanTi'\n")
         .append("    + '&FromID=' + encodeURIComponent(zhuanTiID)\n")
         .append("    + '&ReViewContent=' + encodeURIComponent(content)\n")
         .append("    + '&userID=' + encodeURIComponent(userID)\n")
         .append("    + '&userName=' + encodeURIComponent(nick || '')\n")
         .append("    + '&UserPic=' + encodeURIComponent(avatarUrl || '');\n")
         .append("  var xhr = new XMLHttpRequest();\n  xhr.open('GET', url, true);\n  xhr.send(null);\n")
         .append("  var li = document.createElement('li');\n  li.className = 'review';\n")
         .append("  var img = document.createElement('img');\n  img.className = 'avatar';\n  img.src = avatarUrl || '';\n")
         .append("  var who = document.createElement('b');\n  who.textContent = nick || '';\n")
         .append("  var text = document.createElement('p');\n  text.textContent = content;\n")
         .append("  li.appendChild(img);\n  li.appendChild(who);\n  li.appendChild(text);\n")
         .append("  var list = document.getElementById('reviews');\n  list.insertBefore(li, list.firstChild);\n}\n</script>\n");
        return Reply.text(html(s(t, "ZTTitle"), b.toString()));
    }

    // ---------------------------------------------------------------- reviews

    private Reply review(String act, Map<String, String> p) {
        switch (act) {
            case "SendReView": {
                String type = p.getOrDefault("SendType", ""), from = p.getOrDefault("FromID", ""), uid = p.getOrDefault("userID", "");
                String text = p.getOrDefault("ReViewContent", "");
                if (type.isEmpty() || from.isEmpty() || uid.isEmpty() || text.trim().isEmpty()) return Reply.text("0");
                JsonObject r = new JsonObject();
                r.addProperty("ID", nextId("reviews"));
                r.addProperty("SendType", type);
                r.addProperty("FromID", from);
                r.addProperty("UserID", uid);
                r.addProperty("UserName", p.getOrDefault("userName", ""));
                r.addProperty("UserPic", p.getOrDefault("UserPic", ""));
                r.addProperty("ReViewContent", text);
                r.addProperty("ReviewDate", now());
                st.getAsJsonArray("reviews").add(r);
                return Reply.text("1");
            }
            case "GetReView": {
                String type = p.getOrDefault("FromType", ""), id = p.getOrDefault("ID", ""), uid = p.getOrDefault("UserID", "");
                JsonArray arr = new JsonArray();
                for (JsonObject r : newest(filter("reviews", r -> s(r, "SendType").equals(type) && s(r, "FromID").equals(id)), "ReviewDate")) {
                    JsonObject o = pick(r, "ID", "UserName", "UserPic", "ReViewContent", "ReviewDate");
                    absField(o, "UserPic");
                    o.addProperty("DeleteFlag", nonEmpty(uid) && s(r, "UserID").equals(uid) ? "1" : "0");
                    arr.add(o);
                }
                return Reply.json(obj("dataList", arr));
            }
            case "DeleteView": {
                String id = p.getOrDefault("ID", ""), uid = p.getOrDefault("UserID", "");
                if (uid.isEmpty()) return Reply.text("0");
                return Reply.text(remove("reviews", r -> s(r, "ID").equals(id) && s(r, "UserID").equals(uid)) > 0 ? "1" : "0");
            }
            default: return unknownAct(act);
        }
    }

    // ---------------------------------------------------------------- outfits

    private Reply daPei(String act, Map<String, String> p) {
        String mid = p.getOrDefault("MemberID", "");
        String did = p.getOrDefault("DaPeiID", p.getOrDefault("ID", ""));
        Predicate<JsonObject> mineFav = f -> s(f, "MemberID").equals(mid) && s(f, "DaPeiID").equals(did);
        switch (act) {
            case "getItemsDaPei":
                return list(newest(rows("daPei"), "DDate"), p.get("CPage"), d -> {
                    JsonObject o = pick(d, "ID", "MainPic", "DDesc", "DDate");
                    absField(o, "MainPic");
                    o.addProperty("Favorite", nonEmpty(mid) && !filter("daPeiFavorites",
                            f -> s(f, "MemberID").equals(mid) && s(f, "DaPeiID").equals(s(d, "ID"))).isEmpty() ? "1" : "0");
                    return o;
                });
            case "AddDapeiFavorite": {
                if (mid.isEmpty() || filter("daPei", d -> s(d, "ID").equals(did)).isEmpty()) return Reply.text("0");
                if (filter("daPeiFavorites", mineFav).isEmpty()) {
                    JsonObject f = new JsonObject();
                    f.addProperty("ID", nextId("daPeiFavorites"));
                    f.addProperty("MemberID", mid);
                    f.addProperty("DaPeiID", did);
                    st.getAsJsonArray("daPeiFavorites").add(f);
                }
                return Reply.text("1");
            }
            case "DeleteDapeiFavorite":
                return Reply.text(remove("daPeiFavorites", mineFav) > 0 ? "1" : "0");
            case "getDaPeiView": {
                JsonArray arr = new JsonArray();
                String id = p.getOrDefault("ID", "");
                for (JsonObject d : filter("daPei", x -> s(x, "ID").equals(id))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("DDesc", s(d, "DDesc"));
                    o.addProperty("zanCount", s(d, "zanCount"));
                    o.addProperty("zanFlag", nonEmpty(mid) && !filter("zan", z -> s(z, "MemberID").equals(mid) && s(z, "DaPeiID").equals(id)).isEmpty() ? "1" : "0");
                    List<String> pics = new ArrayList<>();
                    d.getAsJsonArray("Pics").forEach(e -> pics.add(abs(e.getAsString())));
                    o.addProperty("contentImages", String.join(",", pics));
                    JsonArray its = new JsonArray();
                    for (JsonElement e : d.getAsJsonArray("Items")) {
                        for (JsonObject i : filter("items", x -> s(x, "open_iid").equals(e.getAsString()))) {
                            JsonObject io = new JsonObject();
                            io.addProperty("OpenID", s(i, "open_iid"));
                            io.addProperty("Title", s(i, "title"));
                            io.addProperty("Pic", abs(s(i, "pic_url")));
                            io.addProperty("Price", s(i, "price"));
                            io.addProperty("PromotionPrice", s(i, "promotion_price"));
                            its.add(io);
                        }
                    }
                    o.addProperty("DaPeiItems", GSON.toJson(obj("ItemsList", its)));
                    arr.add(o);
                }
                return Reply.json(obj("dataList", arr));
            }
            case "AddDapeiZan": {
                List<JsonObject> d = filter("daPei", x -> s(x, "ID").equals(did));
                if (mid.isEmpty() || d.isEmpty()) return Reply.text("0");
                if (!filter("zan", z -> s(z, "MemberID").equals(mid) && s(z, "DaPeiID").equals(did)).isEmpty()) return Reply.text("0");
                JsonObject z = new JsonObject();
                z.addProperty("ID", nextId("zan"));
                z.addProperty("MemberID", mid);
                z.addProperty("ZType", p.getOrDefault("ZType", ""));
                z.addProperty("DaPeiID", did);
                z.addProperty("ZanDate", now());
                st.getAsJsonArray("zan").add(z);
                d.get(0).addProperty("zanCount", String.valueOf((long) num(s(d.get(0), "zanCount")) + 1));
                return Reply.text("1");
            }
            default: return unknownAct(act);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject loadSeed() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) throw new IllegalStateException("resource /stubserver/seed.json not on the class path");
            JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (String k : new String[]{"members", "favorites", "topicFavorites", "daPeiFavorites", "zan", "reviews", "fanXianOrders",
                    "jiFenRecords", "jiFenOrders", "tiXianOrders", "itemOpens", "contacts"})
                if (!o.has(k)) o.add(k, new JsonArray());
            return o;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<JsonObject> rows(String name) {
        List<JsonObject> l = new ArrayList<>();
        st.getAsJsonArray(name).forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    private List<JsonObject> filter(String name, Predicate<JsonObject> f) {
        List<JsonObject> l = rows(name);
        l.removeIf(f.negate());
        return l;
    }

    private int remove(String name, Predicate<JsonObject> f) {
        JsonArray a = st.getAsJsonArray(name);
        int n = 0;
        for (int i = a.size() - 1; i >= 0; i--) if (f.test(a.get(i).getAsJsonObject())) { a.remove(i); n++; }
        return n;
    }

    private String nextId(String name) {
        long max = 0;
        for (JsonObject o : rows(name)) max = Math.max(max, (long) num(s(o, "ID")));
        return String.valueOf(max + 1);
    }

    /** Newest first: by the date field, then by numeric ID. */
    private static List<JsonObject> newest(List<JsonObject> l, String dateKey) {
        l.sort(Comparator.comparing((JsonObject o) -> s(o, dateKey)).thenComparingDouble(o -> num(s(o, "ID"))).reversed());
        return l;
    }

    private static List<JsonObject> page(List<JsonObject> l, String cpage) {
        int cp = 1;
        try { cp = Math.max(1, Integer.parseInt(cpage == null ? "1" : cpage.trim())); } catch (NumberFormatException ignored) { }
        long from = (long) (cp - 1) * PAGE_SIZE;
        if (from >= l.size()) return new ArrayList<>();
        return l.subList((int) from, (int) Math.min(l.size(), from + PAGE_SIZE));
    }

    private static Reply list(List<JsonObject> l, String cpage, Function<JsonObject, JsonObject> view) {
        JsonArray arr = new JsonArray();
        for (JsonObject o : page(l, cpage)) arr.add(view.apply(o));
        return Reply.json(obj("dataList", arr));
    }

    private static JsonObject obj(String k, JsonElement v) {
        JsonObject o = new JsonObject();
        o.add(k, v);
        return o;
    }

    /** A new object with the given keys of src, every value as a string ("" when missing). */
    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, s(src, k));
        return o;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double num(String v) {
        try { return Double.parseDouble(v.trim()); } catch (RuntimeException e) { return 0; }
    }

    private static boolean nonEmpty(String v) { return v != null && !v.trim().isEmpty(); }

    /** A relative address in the data becomes an absolute one on this server. */
    private String abs(String v) {
        if (v == null || v.isEmpty() || v.matches("(?i)^[a-z][a-z0-9+.-]*:.*")) return v == null ? "" : v;
        return base + (v.startsWith("/") ? v.substring(1) : v);
    }

    private void absField(JsonObject o, String k) { o.addProperty(k, abs(s(o, k))); }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()); }

    private static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String jsEsc(String v) {
        return v.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n").replace("</", "<\\/");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head>\n<body>\n" + body + "</body></html>\n";
    }

    private static byte[] placeholderPng() {
        try {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 64; y++)
                for (int x = 0; x < 64; x++)
                    img.setRGB(x, y, x >= 24 && x < 40 && y >= 24 && y < 40 ? 0xFF5500 : 0xE8E8E8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
