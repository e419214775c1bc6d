// Stand-in for the app's member server: a small working HTTP server (JDK HttpServer + Gson) that answers
// every address in Urls from a JSON data file, keeping all changes in memory. Runs in a plain JVM too.
package memberserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class MemberServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter BOOK_DAY = DateTimeFormatter.ofPattern("MM月dd日");
    /** Addresses answered without a session. */
    static final Set<String> OPEN = Set.of("struts/accountAction_loginValidation", "struts/accountAction_loginOut",
            "androidMember/memberAppAccountAction_checkUpdate");
    static final String[] EDITABLE = {"name", "sex", "tel", "email", "memberCard", "houseNum", "address",
            "companyName", "barCode", "image"};

    private final HttpServer server;
    private final Data d;
    private final LocalDate today = LocalDate.now();
    private final Map<String, String> sessions = new HashMap<>(); // sessionId -> memberId
    private final Map<String, byte[]> faces = new HashMap<>(); // uploaded faces by file name
    private final Set<String> seededFaces;
    private final Map<String, Api> apis = new HashMap<>();

    interface Api {
        JsonElement call(Req r, Member m) throws Exception;
    }

    public static MemberServer start(int port, String dataFile) throws IOException {
        MemberServer s = new MemberServer(port, dataFile);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String file = args.length > 1 ? args[1] : "stubs/data/member-server.json";
        start(port, file);
        System.out.println("Member server listening on http://127.0.0.1:" + port + "/rrims/ (data " + file + ")");
    }

    private MemberServer(int port, String dataFile) throws IOException {
        d = GSON.fromJson(Files.readString(Paths.get(dataFile), StandardCharsets.UTF_8), Data.class);
        for (Member m : d.members) {
            m.password = md5(m.password);
            if (m.companyName == null) m.companyName = d.station.name;
        }
        seededFaces = d.members.stream().map(m -> m.image).filter(x -> x != null).collect(Collectors.toSet());
        for (Credit c : d.credits) c.time = at(c.daysAgo, c.id);
        for (Message g : d.messages) g.time = at(g.daysAgo, g.messageId);
        for (Booking b : d.bookings) {
            String day = today.minusDays(b.daysAgo).format(BOOK_DAY) + " ";
            b.beginTime = day + b.from;
            b.endTime = day + b.to;
        }
        routes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/rrims/", this::api);
        server.createContext("/rrimsPic/", this::picture);
        server.createContext("/images/", this::picture); // the goods pictures' own path
    }

    private void routes() {
        on("struts/accountAction_loginValidation", this::login);
        on("struts/accountAction_loginOut", (r, m) -> {
            sessions.remove(r.session());
            return reply(1, "", "");
        });
        on("androidMember/memberAppAccountAction_checkUpdate", this::checkUpdate);
        on("androidMember/memberAppTipAction_getTipList", (r, m) -> {
            List<Tip> tips = new ArrayList<>(d.tips);
            tips.sort(Comparator.comparingLong((Tip t) -> t.tipId).reversed());
            return page(reply(0, "", ""), tips, r.json(), GSON::toJsonTree);
        });
        on("androidMember/memberAppTipAction_addTipViews", this::addTipViews);
        on("androidMember/memberAppActivityAction_getActivityPics", (r, m) -> {
            JsonArray a = new JsonArray();
            for (Activity ac : d.activities) {
                JsonObject o = new JsonObject();
                o.addProperty("activityId", ac.activityId);
                o.addProperty("activityPic", ac.activityPic);
                a.add(o);
            }
            return a;
        });
        on("androidMember/memberAppActivityAction_getActivityDetail", this::activityDetail);
        on("androidMember/memberAppGiftAction_getGiftType", (r, m) -> types(d.giftTypes, "全部礼品"));
        on("androidMember/memberAppRecycleAction_getRecycleType", (r, m) -> types(d.recycleTypes, "全部回收物"));
        on("androidMember/memberAppGiftAction_findGiftByPage", (r, m) -> goods(r, m, d.gifts, true));
        on("androidMember/memberAppRecycleAction_findRecycleByPage", (r, m) -> goods(r, m, d.recycles, false));
        on("androidMember/memberAppDesireAction_getDesireList", this::desireList);
        on("androidMember/memberAppDesireAction_addDesire", this::addDesire);
        on("androidMember/memberAppDesireAction_deleteDesire", (r, m) -> {
            long giftId = Long.parseLong(r.param("giftId"));
            return d.desires.removeIf(x -> x.memberId.equals(m.memberId) && x.giftId == giftId)
                    ? reply(1, "", "已从心愿单删除") : fail("心愿单中没有该礼品");
        });
        on("androidMember/memberAppDesireAction_updateDesireInfo", this::updateDesire);
        on("androidMember/memberAppCreditAction_getMemberCreditInfo", this::creditInfo);
        on("androidMember/memberAppCreditAction_findCreditDetails", this::creditDetails);
        on("androidMember/memberAppCreditAction_findCreditDetailById", (r, m) -> {
            long id = Long.parseLong(r.param("creditDetailId"));
            Credit c = find(d.credits, x -> x.id == id && x.memberId.equals(m.memberId));
            if (c == null) return fail("没有找到该积分记录");
            JsonObject o = creditItem(c, reply(0, "", ""));
            o.addProperty("memberId", m.memberId);
            return o;
        });
        on("androidMember/memberAppCreditAction_findCreditRank", this::creditRank);
        on("androidMember/memberAppAccountAction_countUnreadMemberMessage", (r, m) -> reply(1, "",
                String.valueOf(d.messages.stream().filter(g -> g.memberId.equals(m.memberId) && "0".equals(g.state)).count())));
        on("androidMember/memberAppAccountAction_getNewMemberMessage", (r, m) -> {
            List<Message> list = messages(m, g -> !g.sent);
            if (list.isEmpty()) return reply(2, "user", "没有新消息");
            list.forEach(g -> g.sent = true);
            return page(reply(1, "", ""), list, new JsonObject(), this::messageItem);
        });
        on("androidMember/memberAppAccountAction_findMemberMessageByPage",
                (r, m) -> page(reply(0, "", ""), messages(m, g -> true), r.json(), this::messageItem));
        on("androidMember/memberAppAccountAction_updateMessageState", (r, m) -> {
            long id = Long.parseLong(r.param("messageId"));
            Message g = find(d.messages, x -> x.messageId == id && x.memberId.equals(m.memberId));
            if (g == null) return fail("没有找到该消息");
            g.state = "1";
            return reply(1, "", "");
        });
        on("androidMember/memberAppRecycleAction_addBookOrder", (r, m) -> {
            Booking b = GSON.fromJson(r.json(), Booking.class);
            b.id = d.bookings.stream().mapToLong(x -> x.id).max().orElse(0) + 1;
            b.memberId = m.memberId;
            b.state = "0";
            d.bookings.add(b);
            return reply(1, "", "预约成功，服务站工作人员会尽快与您联系");
        });
        on("androidMember/memberAppRecycleAction_getCompanyTel", (r, m) -> reply(1, "", d.station.telephone));
        on("androidMember/memberAppRecycleAction_findBookOrderByPage", (r, m) -> {
            JsonObject q = r.json();
            boolean waiting = num(q, "category", -1) == -1;
            List<Booking> list = d.bookings.stream()
                    .filter(b -> b.memberId.equals(m.memberId) && "0".equals(b.state) == waiting)
                    .sorted(Comparator.comparingLong((Booking b) -> b.id).reversed()).collect(Collectors.toList());
            return page(reply(0, "", ""), list, q, this::bookingItem);
        });
        on("androidMember/memberAppRecycleAction_updateBookOrder", (r, m) -> {
            Booking b = booking(r, m);
            if (b == null || !"0".equals(b.state)) return fail("该预约已处理，不能取消");
            b.state = "2";
            return reply(1, "", "预约已取消");
        });
        on("androidMember/memberAppRecycleAction_deleteBookOrder", (r, m) -> {
            Booking b = booking(r, m);
            if (b == null || "0".equals(b.state)) return fail("该预约尚未处理，不能删除");
            d.bookings.remove(b);
            return reply(1, "", "记录已删除");
        });
        on("androidMember/memberAppAccountAction_updateMember", (r, m) -> {
            JsonObject e = JsonParser.parseString(r.param("dataJson")).getAsJsonObject();
            for (String k : EDITABLE) {
                if (e.has(k) && !e.get(k).isJsonNull()) Member.class.getDeclaredField(k).set(m, e.get(k).getAsString());
            }
            return reply(1, "", "");
        });
        on("androidMember/memberAppAccountAction_uploadImage", (r, m) -> {
            String name = r.param("fileName");
            byte[] img = r.files.get("imageFile");
            if (name == null || img == null || img.length == 0) return fail("上传失败，请重试");
            faces.put(name, img);
            m.image = name;
            return reply(1, "", "头像上传成功");
        });
        on("androidMember/memberAppAccountAction_updatePassword", (r, m) -> {
            JsonObject q = r.json();
            String newPassword = str(q, "newPassword");
            if (!m.password.equalsIgnoreCase(str(q, "oldPassword"))) return fail("原密码错误");
            if (newPassword == null || newPassword.isEmpty() || !newPassword.equals(str(q, "OKPassword"))) return fail("两次输入的新密码不一致");
            m.password = newPassword.toLowerCase();
            return reply(1, "", "");
        });
        on("androidMember/memberAppAccountAction_addFeedback", (r, m) -> {
            JsonObject q = r.json();
            if (str(q, "content") == null || str(q, "content").isEmpty()) return fail("请填写意见内容");
            q.addProperty("memberId", m.memberId);
            q.addProperty("createTime", LocalDateTime.now().format(TIME));
            d.feedback.add(q);
            return reply(1, "", "感谢您的反馈，我们会尽快处理！");
        });
    }

    private void on(String address, Api api) {
        apis.put(address, api);
    }

    // ---------------------------------------------------------------- handlers

    private JsonElement login(Req r, Member none) {
        JsonObject q = r.json();
        Member m = member(str(q, "memberId"));
        if (m == null) return fail("该会员账号不存在");
        if (!m.password.equalsIgnoreCase(str(q, "password"))) return fail("密码错误");
        String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(sid, m.memberId);
        JsonObject o = reply(1, "", "");
        JsonObject mj = GSON.toJsonTree(m).getAsJsonObject();
        mj.remove("password");
        mj.addProperty("credit", credit(m));
        mj.addProperty("sessionId", sid);
        o.addProperty("resultJson", GSON.toJson(mj));
        return o;
    }

    private JsonElement checkUpdate(Req r, Member none) {
        String v = r.param("versionCode");
        if (v != null && !v.isEmpty() && Integer.parseInt(v.trim()) >= d.app.versionCode) {
            return reply(2, "user", "当前已是最新版本");
        }
        JsonObject o = reply(1, "", "");
        o.addProperty("versionCode", d.app.versionCode);
        o.addProperty("versionName", d.app.versionName);
        String url = d.app.downloadUrl;
        o.addProperty("downloadUrl", url.startsWith("http") ? url : "http://" + r.host + "/rrimsPic/" + url);
        o.addProperty("updateInfo", d.app.updateInfo);
        return o;
    }

    private JsonElement addTipViews(Req r, Member m) {
        long id = num(r.json(), "tipId", 0);
        Tip t = find(d.tips, x -> x.tipId == id);
        if (t == null) return fail("没有找到该小知识");
        JsonObject o = reply(0, "", "");
        JsonArray rows = new JsonArray();
        rows.add(GSON.toJsonTree(t)); // views before this read
        o.add("rows", rows);
        o.addProperty("total", 1);
        t.views++;
        return o;
    }

    private JsonElement activityDetail(Req r, Member m) {
        long id = num(r.json(), "activityId", 0);
        Activity a = find(d.activities, x -> x.activityId == id);
        if (a == null) return fail("没有此活动");
        LocalDate start = today.minusDays(a.startDaysAgo), end = today.minusDays(a.endDaysAgo);
        JsonObject o = reply(0, "", "");
        o.addProperty("activityId", a.activityId);
        o.addProperty("activityPic", a.activityPic);
        o.addProperty("activityName", a.activityName);
        o.addProperty("state", today.isBefore(start) ? "0" : today.isAfter(end) ? "2" : "1");
        o.addProperty("startTime", start.format(DAY));
        o.addProperty("endTime", end.format(DAY));
        o.addProperty("activityDetail", a.activityDetail);
        return o;
    }

    private JsonElement types(List<Type> types, String all) {
        JsonObject o = reply(0, "", "");
        JsonArray a = new JsonArray();
        Type t = new Type();
        t.id = -1;
        t.name = all;
        a.add(GSON.toJsonTree(t));
        types.forEach(x -> a.add(GSON.toJsonTree(x)));
        o.add("types", a);
        return o;
    }

    private JsonElement goods(Req r, Member m, List<Goods> all, boolean gift) {
        JsonObject q = r.json();
        long category = num(q, "category", -1), sort = num(q, "sortType", -1);
        String query = str(q, "query");
        if (query != null) query = decode(decode(query)).trim(); // the callers encode it twice
        String text = query;
        Comparator<Goods> by = switch ((int) sort) {
            case 10 -> Comparator.comparingLong(g -> g.salesVolume);
            case 11 -> Comparator.comparingLong((Goods g) -> g.salesVolume).reversed();
            case 20 -> Comparator.comparingInt((Goods g) -> g.daysAgo).reversed();
            case 21 -> Comparator.comparingInt(g -> g.daysAgo);
            case 30 -> Comparator.comparingLong(g -> g.creditCost);
            case 31 -> Comparator.comparingLong((Goods g) -> g.creditCost).reversed();
            default -> (a, b) -> 0;
        };
        List<Goods> list = all.stream()
                .filter(g -> !g.offShelf && (category == -1 || g.type == category)
                        && (text == null || text.isEmpty() || g.name.toLowerCase().contains(text.toLowerCase())))
                .sorted(by.thenComparingLong(g -> g.id)).collect(Collectors.toList());
        JsonObject o = page(reply(0, "", ""), list, q, g -> {
            JsonObject j = GSON.toJsonTree(g).getAsJsonObject();
            j.remove("type");
            j.remove("daysAgo");
            j.remove("offShelf");
            if (gift) j.addProperty("desireState", desire(m, g.id) == null ? "0" : "1");
            return j;
        });
        int page = (int) Math.max(1, num(q, "page", 1)), rows = (int) num(q, "rows", 10);
        if ((long) page * rows >= list.size()) o.addProperty("errorType", "user"); // the last page
        return o;
    }

    private JsonElement desireList(Req r, Member m) {
        JsonArray a = new JsonArray();
        long credit = credit(m);
        for (Desire x : d.desires) {
            if (!x.memberId.equals(m.memberId)) continue;
            Goods g = find(d.gifts, y -> y.id == x.giftId);
            JsonObject j = new JsonObject();
            j.addProperty("giftId", g.id);
            j.addProperty("desireId", x.desireId);
            j.addProperty("giftName", g.name);
            j.addProperty("giftPic", g.pictureUrl);
            j.addProperty("giftNum", x.giftNum);
            j.addProperty("giftRule", g.creditCost);
            j.addProperty("memberCredit", credit);
            j.addProperty("giftUnit", g.unit);
            j.addProperty("state", g.offShelf ? "0" : "1");
            j.addProperty("changeType", 0);
            j.addProperty("oldGiftRule", g.oldCreditCost);
            j.addProperty("onSale", g.onSale);
            a.add(j);
        }
        if (a.size() == 0) return reply(2, "user", "心愿单还是空的，快去礼品列表添加吧");
        JsonObject o = reply(0, "", "");
        o.add("desires", a);
        return o;
    }

    private JsonElement addDesire(Req r, Member m) {
        long giftId = Long.parseLong(r.param("giftId"));
        Goods g = find(d.gifts, x -> x.id == giftId);
        if (g == null || g.offShelf) return fail("该礼品已下架");
        if (desire(m, giftId) != null) return fail("该礼品已在心愿单中");
        Desire x = new Desire();
        x.desireId = d.desires.stream().mapToLong(y -> y.desireId).max().orElse(0) + 1;
        x.memberId = m.memberId;
        x.giftId = giftId;
        x.giftNum = 1;
        d.desires.add(x);
        return reply(1, "", "已加入心愿单");
    }

    private JsonElement updateDesire(Req r, Member m) {
        JsonObject q = r.json();
        long id = num(q, "desireId", 0), change = num(q, "changeType", 0);
        Desire x = find(d.desires, y -> y.desireId == id && y.memberId.equals(m.memberId));
        if (x == null) return fail("心愿单中没有该礼品");
        Goods g = find(d.gifts, y -> y.id == x.giftId);
        if (g.offShelf) return fail("礼品已失效");
        if (Math.abs(change) != 1 || x.giftNum + change < 1 || x.giftNum + change > 99) return fail("数量超出范围");
        x.giftNum += change;
        return reply(1, "", "");
    }

    private JsonElement creditInfo(Req r, Member m) {
        JsonObject o = reply(0, "", "");
        o.addProperty("currentCredit", credit(m));
        o.addProperty("historyCredit", income(m, null, null));
        JsonArray credits = new JsonArray(), dates = new JsonArray();
        for (int i = 6; i >= 0; i--) {
            LocalDate day = today.minusDays(i);
            credits.add(income(m, day, day));
            dates.add(day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        }
        o.add("weekCredits", credits);
        o.add("weekDates", dates);
        return o;
    }

    private JsonElement creditDetails(Req r, Member m) {
        JsonObject q = r.json();
        long type = num(q, "dealType", 1);
        LocalDate from = date(str(q, "startTime")), to = date(str(q, "endTime"));
        List<Credit> list = credits(m).stream()
                .filter(c -> (type != 2 || c.change > 0) && (type != 3 || c.change < 0) && in(c, from, to))
                .sorted(Comparator.comparing((Credit c) -> c.time).thenComparingLong(c -> c.id).reversed())
                .collect(Collectors.toList());
        return page(reply(0, "", ""), list, q, c -> creditItem(c, new JsonObject()));
    }

    private JsonElement creditRank(Req r, Member m) {
        JsonObject q = r.json();
        long type = num(q, "dealType", 1);
        LocalDate start = date(str(q, "startTime")), end = date(str(q, "endTime"));
        LocalDate from = start == null ? today.minusDays(7) : start, to = end == null ? today : end;
        Map<String, Long> value = new HashMap<>();
        for (Member x : d.members) {
            value.put(x.memberId, type == 2 ? income(x, null, null) : type == 3 ? income(x, from, to) : credit(x));
        }
        List<Member> order = new ArrayList<>(d.members);
        order.sort(Comparator.comparing((Member x) -> -value.get(x.memberId)).thenComparing(x -> x.memberId));
        JsonObject o = reply(0, "", "");
        JsonArray rows = new JsonArray(), footer = new JsonArray();
        for (int i = 0; i < order.size(); i++) {
            Member x = order.get(i);
            long v = value.get(x.memberId);
            JsonObject j = new JsonObject();
            j.addProperty("itemId", i + 1);
            j.addProperty("rank", 1 + value.values().stream().filter(y -> y > v).count());
            j.addProperty("memberId", x.memberId);
            j.addProperty("memberName", x.name);
            j.addProperty("houseNum", x.houseNum);
            j.addProperty("image", x.image);
            j.addProperty("credit", v);
            j.addProperty("beatNum", value.values().stream().filter(y -> y < v).count());
            j.addProperty("sex", x.sex);
            if (i < 15) rows.add(j);
            if (x == m) footer.add(j);
        }
        o.addProperty("total", order.size());
        o.add("rows", rows);
        o.add("footer", footer);
        return o;
    }

    // ---------------------------------------------------------------- data helpers

    private Member member(String id) {
        return find(d.members, x -> x.memberId.equals(id));
    }

    private Desire desire(Member m, long giftId) {
        return find(d.desires, x -> x.memberId.equals(m.memberId) && x.giftId == giftId);
    }

    private Booking booking(Req r, Member m) {
        long id = Long.parseLong(r.param("query").trim());
        return find(d.bookings, b -> b.id == id && b.memberId.equals(m.memberId));
    }

    private List<Credit> credits(Member m) {
        return d.credits.stream().filter(c -> c.memberId.equals(m.memberId)).collect(Collectors.toList());
    }

    private long credit(Member m) {
        return credits(m).stream().mapToLong(c -> c.change).sum();
    }

    /** Income (positive changes) between two days, both included; null means no bound. */
    private long income(Member m, LocalDate from, LocalDate to) {
        return credits(m).stream().filter(c -> c.change > 0 && in(c, from, to)).mapToLong(c -> c.change).sum();
    }

    private static boolean in(Credit c, LocalDate from, LocalDate to) {
        LocalDate day = c.time.toLocalDate();
        return (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to));
    }

    private JsonObject creditItem(Credit c, JsonObject o) {
        List<Credit> mine = d.credits.stream().filter(x -> x.memberId.equals(c.memberId)
                && (x.time.isBefore(c.time) || x.time.equals(c.time) && x.id <= c.id)).collect(Collectors.toList());
        o.addProperty("detailType", c.change < 0 ? "支出" : "收入");
        o.addProperty("creditName", c.creditName);
        o.addProperty("changeCredit", c.change);
        o.addProperty("surplusCredit", mine.stream().mapToLong(x -> x.change).sum());
        o.addProperty("comName", c.comName);
        o.addProperty("cause", c.cause);
        o.addProperty("createTime", c.time.format(TIME));
        return o;
    }

    private List<Message> messages(Member m, Predicate<Message> p) {
        return d.messages.stream().filter(g -> g.memberId.equals(m.memberId) && p.test(g))
                .sorted(Comparator.comparing((Message g) -> g.time).reversed()).collect(Collectors.toList());
    }

    private JsonElement messageItem(Message g) {
        JsonObject o = new JsonObject();
        o.addProperty("messageId", g.messageId);
        o.addProperty("messageType", g.messageType);
        o.addProperty("content", g.content);
        o.addProperty("createTime", g.time.format(TIME));
        o.addProperty("state", g.state);
        o.addProperty("key", g.key);
        return o;
    }

    private JsonElement bookingItem(Booking b) {
        JsonObject o = GSON.toJsonTree(b).getAsJsonObject();
        for (String k : new String[]{"memberId", "daysAgo", "from", "to"}) o.remove(k);
        return o;
    }

    /** A time on the given day, spread over the working hours by id, and not later than now. */
    private LocalDateTime at(int daysAgo, long id) {
        LocalDateTime t = today.minusDays(daysAgo).atTime(8 + (int) (id % 10), (int) (id * 7 % 60));
        return t.isAfter(LocalDateTime.now()) ? LocalDateTime.now().withNano(0) : t;
    }

    private static LocalDate date(String s) {
        return s == null || s.isEmpty() ? null : LocalDate.parse(s.trim(), DAY);
    }

    private static <T> T find(List<T> list, Predicate<T> p) {
        return list.stream().filter(p).findFirst().orElse(null);
    }

    // ---------------------------------------------------------------- replies

    static JsonObject reply(int code, String errorType, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", code);
        o.addProperty("errorType", errorType);
        o.addProperty("errorCode", "system".equals(errorType) ? "system" : "");
        o.addProperty("msg", msg);
        o.addProperty("resultJson", "");
        return o;
    }

    static JsonObject fail(String msg) {
        return reply(2, "user", msg);
    }

    static <T> JsonObject page(JsonObject o, List<T> all, JsonObject q, Function<T, JsonElement> item) {
        int page = (int) Math.max(1, num(q, "page", 1)), rows = (int) num(q, "rows", all.size());
        int from = (int) Math.min(all.size(), (long) (page - 1) * rows), to = Math.min(all.size(), from + rows);
        JsonArray a = new JsonArray();
        for (T t : all.subList(from, to)) a.add(item.apply(t));
        o.add("rows", a);
        o.addProperty("total", all.size());
        return o;
    }

    static long num(JsonObject q, String k, long def) {
        String s = str(q, k);
        return s == null || s.isEmpty() ? def : Long.parseLong(s.trim());
    }

    static String str(JsonObject q, String k) {
        JsonElement e = q.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/rrims/".length());
        Api api = path.endsWith(".action") ? apis.get(path.substring(0, path.length() - 7)) : null;
        if (api == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        JsonElement out;
        try {
            Req r = new Req(ex);
            Member m = member(sessions.get(r.session()));
            if (m == null && !OPEN.contains(path.substring(0, path.length() - 7))) {
                out = reply(2, "system", "登录已失效，请重新登录");
            } else {
                out = api.call(r, m);
            }
        } catch (Exception e) {
            out = fail("请求参数有误：" + e.getMessage());
        }
        send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    /** Uploaded faces, else a solid-colour PNG for any picture path (404 for unknown face names). */
    private void picture(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/(rrimsPic|images)/", "");
        if (path.startsWith("faceImage/")) {
            String name = path.substring("faceImage/".length());
            byte[] face = faces.get(name);
            if (face != null) {
                send(ex, 200, name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg", face);
                return;
            }
            if (!seededFaces.contains(name)) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
        }
        int w = 96;
        int[] pixels = new int[w * w];
        Arrays.fill(pixels, Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f));
        BufferedImage img = new BufferedImage(w, w, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, w, w, pixels, 0, w);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        }
        ex.close();
    }

    /** One request: query and form/multipart fields, uploaded files, the session cookie and the host. */
    static class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final String cookie, host;

        Req(HttpExchange ex) throws IOException {
            cookie = ex.getRequestHeaders().getFirst("Cookie");
            host = ex.getRequestHeaders().getFirst("Host");
            form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
            if (type != null && type.startsWith("multipart/") && b.find()) {
                multipart(body, ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1));
            } else if (body.length > 0) {
                form(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) params.putIfAbsent(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
            }
        }

        private void multipart(byte[] body, byte[] delim) {
            Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length + 2; // past the delimiter's CRLF
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd);
                if (next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2); // minus the CRLF before delim
                Matcher n = name.matcher(head);
                if (n.find()) {
                    if (head.contains("filename=")) files.put(n.group(1), content);
                    else params.put(n.group(1), new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] a, byte[] p, int from) {
            outer:
            for (int i = Math.max(0, from); i <= a.length - p.length; i++) {
                for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
                return i;
            }
            return -1;
        }

        String param(String name) {
            return params.get(name);
        }

        /** The jsonData parameter; decoded once more when the caller encoded it twice. */
        JsonObject json() {
            String s = params.get("jsonData");
            if (s == null || s.isBlank()) return new JsonObject();
            s = s.trim();
            if (!s.startsWith("{") && !s.startsWith("[")) s = decode(s).trim();
            return JsonParser.parseString(s).getAsJsonObject();
        }

        /** The session id from "JSESSIONID=<id>" or a raw id. */
        String session() {
            if (cookie == null) return null;
            for (String part : cookie.split(";")) {
                part = part.trim();
                if (part.startsWith("JSESSIONID=")) return part.substring("JSESSIONID=".length());
                if (!part.contains("=") && !part.isEmpty()) return part;
            }
            return null;
        }
    }

    // ---------------------------------------------------------------- data file model

    static class Data {
        Station station;
        AppVersion app;
        List<Member> members = new ArrayList<>();
        List<Type> giftTypes = new ArrayList<>(), recycleTypes = new ArrayList<>();
        List<Goods> gifts = new ArrayList<>(), recycles = new ArrayList<>();
        List<Tip> tips = new ArrayList<>();
        List<Activity> activities = new ArrayList<>();
        List<Credit> credits = new ArrayList<>();
        List<Message> messages = new ArrayList<>();
        List<Booking> bookings = new ArrayList<>();
        List<Desire> desires = new ArrayList<>();
        List<JsonObject> feedback = new ArrayList<>();
    }

    static class Station {
        String name, telephone;
    }

    static class AppVersion {
        int versionCode;
        String versionName, downloadUrl, updateInfo;
    }

    static class Member {
        String memberId, password, name, sex, tel, email, memberCard, houseNum, address, companyName, barCode, image;
    }

    static class Type {
        long id;
        String name;
    }

    /** A gift or a recycled material; daysAgo is when it was listed. */
    static class Goods {
        long id, type, creditCost, oldCreditCost, salesVolume, storeNum;
        String name, unit, pictureUrl;
        boolean onSale, offShelf;
        int daysAgo;
    }

    static class Tip {
        long tipId, views;
        String tipTitle, tipContent;
    }

    static class Activity {
        long activityId;
        String activityPic, activityName, activityDetail;
        int startDaysAgo, endDaysAgo;
    }

    static class Credit {
        long id, change;
        String memberId, creditName, comName, cause;
        int daysAgo;
        transient LocalDateTime time;
    }

    /** messageType 1 wish reached (key gift id), 2 booking refused (key booking id), 3/4 credit spent/earned (key credit id). */
    static class Message {
        long messageId;
        String memberId, messageType, content, state, key;
        int daysAgo;
        boolean sent;
        transient LocalDateTime time;
    }

    /** daysAgo is the booked day (negative: ahead), from and to the "HH:mm" times; state 0 waiting, 1 handled, 2 cancelled. */
    static class Booking {
        Long id;
        String memberId, describe, address, contactPerson, beginTime, tel, memo, endTime, state, from, to;
        int daysAgo;
    }

    static class Desire {
        long desireId, giftId, giftNum;
        String memberId;
    }
}
