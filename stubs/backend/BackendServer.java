/*
 * Stand-in for the servers the app talks to, on loopback only: the app's own server
 * (http://127.0.0.1:PORT/WALLET/<name>.php, the value for the system property wallet.serverUrl),
 * the three partner platforms' account services (Eldorado .../EL/, Gostop .../GOSTOP/, SPG .../SPG/,
 * the dbUrl of the define urlList* entries) and the name service (.../NAME/send_name.php, sendNameURL).
 * Requests and replies are the ones written at the top of
 * src/main/java/eldorado/mobile/wallet/server/ServerController.java, plus one request for tests:
 *  WALLET/put_reward.php  HOST_ID, DESC, TYPE (RUBY | RANKING_RUBY), RUBY -> "ok"; queues a reward
 *                         that get_reward delivers once
 * Unknown requests get 404, malformed ones 500. Data files are read from the directory named by the
 * system property backend.dir (default stubs/backend): define.json (settings), roulette.json
 * (roulette design), partners.txt (partner accounts, name-service codes). State lives in memory.
 * Start: BackendServer.start(port) (0 = a free port), or main [port], which prints baseUrl().
 */
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Answers HTTP form posts on loopback from in-memory maps. The constructor binds the socket first,
 * so that read can put the bound port (a free one when 0 is asked) in place of {base} in the data
 * files, after it drops lines that start with #. It then takes three settings from define.json by
 * regex and the codes and accounts from partners.txt. One handler splits the request body on & and
 * = without URL-decoding it and passes it to handle, which is synchronized, so the maps change one
 * request at a time. handle picks a reply by the first path segment and the file name; a null
 * reply becomes 404, and a RuntimeException (such as a non-numeric RUBY reaching num) becomes 500
 * with no body. Ranks sort by lowest record, with ties going to the earlier seq, and put_ranking
 * replaces an entry only with a lower record, replying with the new place and the previous record.
 */
public class BackendServer {
    static final ZoneId SEOUL = ZoneId.of("Asia/Seoul");
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static class Coupon {
        String number, ruby, start, end, handedTo, owner, day, usedBy;
        public String toString() { return number + "::RUBY::" + ruby + "::" + start + "::" + end + "::0"; }
    }
    static class Rank { long record; String touch, country; long seq; }
    static class Account { String name; long ruby, bp; boolean pass; }

    private final HttpServer http;
    private final String define, roulette, existUser;
    private final long minCode, couponDays;
    /** While set (`server down` in the start command), every request gets an HTTP error and no body; state is kept. */
    public volatile boolean down;
    private long nextId = 100001, seq;
    private final Set<String> ids = new HashSet<>();
    private final Map<String, String> users = new HashMap<>(), phones = new HashMap<>(), names = new HashMap<>(), codes = new HashMap<>();
    private final Map<String, Integer> adCnt = new HashMap<>();
    private final Map<String, Coupon> coupons = new LinkedHashMap<>();
    private final Map<String, Rank> ranks = new HashMap<>();
    private final Map<String, Deque<String>> rewards = new HashMap<>();
    private final Map<String, Long> spins = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final List<String> logs = new ArrayList<>(), payLogs = new ArrayList<>();
    private final Random random = new Random();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        Path dir = Path.of(System.getProperty("backend.dir", "stubs/backend"));
        define = read(dir.resolve("define.json"));
        roulette = read(dir.resolve("roulette.json"));
        existUser = find(define, "\"existUserPHP\"\\s*:\\s*\"([^\"]*)\"");
        minCode = Long.parseLong(find(define, "\"minVersionCode\"\\s*:\\s*(\\d+)"));
        couponDays = Long.parseLong(find(define, "\"couponDays\"\\s*:\\s*(\\d+)"));
        for (String line : read(dir.resolve("partners.txt")).split("\n")) {
            String[] f = line.trim().split("\\s+", 3);
            if (f[0].equals("CODE")) codes.put(f[1], "");
            else if (f.length == 3) { Account a = new Account(); a.name = f[2]; accounts.put(f[0] + "/" + f[1], a); }
        }
        http.createContext("/", ex -> {
            if (down) {
                ex.sendResponseHeaders(503, -1);
                ex.close();
                return;
            }
            Map<String, String> p = new HashMap<>();
            for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(kv.substring(0, i), kv.substring(i + 1));
            }
            String reply;
            int status;
            try {
                reply = handle(ex.getRequestURI().getPath(), p);
                status = reply == null ? 404 : 200;
            } catch (RuntimeException e) {
                reply = null;
                status = 500;
            }
            byte[] b = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        http.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/WALLET/"; }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    private String read(Path file) throws IOException {
        return Files.readAllLines(file, StandardCharsets.UTF_8).stream().filter(l -> !l.startsWith("#"))
                .collect(Collectors.joining("\n")).replace("{base}", "http://127.0.0.1:" + port() + "/");
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private synchronized String handle(String path, Map<String, String> p) {
        String[] seg = path.split("/");
        if (seg.length != 3) return null;
        String id = p.getOrDefault("HOST_ID", "");
        String today = LocalDate.now(SEOUL).toString();
        switch (seg[1]) {
            case "NAME": {
                String code = p.getOrDefault("CODE", ""), bound = codes.get(code);
                if (bound == null || !bound.isEmpty() && !bound.equals(id)) return "fail";
                codes.put(code, id);
                logs.add(id + " name " + code + " " + p.get("NAME"));
                return "ok";
            }
            case "EL": case "GOSTOP": case "SPG": {
                Account a = accounts.get(seg[1] + "/" + p.get("ID"));
                if (seg[2].equals(existUser)) return a == null ? "none" : a.name;
                switch (seg[2]) {
                    case "send_ruby.php":
                        if (a == null) return "error";
                        a.ruby += num(p.get("RUBY"));
                        a.bp += num(p.get("BP"));
                        logs.add(id + " send " + seg[1] + " " + p.get("ID") + " " + p.get("RUBY") + " " + p.get("NUMBERS"));
                        return "ok";
                    case "check_pass.php": return a != null && a.pass ? "yes" : "no";
                    case "delete_pass.php":
                        if (a == null || !a.pass) return "error";
                        a.pass = false;
                        return "ok";
                    case "put_pass.php":
                        if (a == null) return "error";
                        a.pass = true;
                        payLogs.add(id + " pass " + p.get("ID") + " " + p.get("ORDER_ID") + " " + p.get("TOKEN"));
                        return "ok";
                }
                return null;
            }
            case "WALLET": break;
            default: return null;
        }
        switch (seg[2]) {
            case "get_define.php": return define;
            case "get_time.php": return "" + System.currentTimeMillis();
            case "get_user_data.php": return users.getOrDefault(id, "none");
            case "get_user_data_phone.php": {
                String uid = phones.get(p.get("PHONE")), r = uid == null ? null : users.get(uid);
                if (r == null) return "none";
                String[] f = r.split("\\|\\|", -1);
                f[0] = uid;
                return String.join("||", f);
            }
            case "make_user.php": {
                String uid;
                do uid = "" + nextId++; while (!ids.add(uid) || users.containsKey(uid));
                String phone = p.getOrDefault("PHONE", "");
                if (!phone.isEmpty()) phones.put(phone, uid);
                return uid;
            }
            case "put_user_data.php": {
                String data = p.getOrDefault("DATA", "");
                String[] f = data.split("\\|\\|");
                users.put(id, data);
                ids.add(id);
                if (f.length > 10) names.put(id, f[10]);
                logs.add(id + " user " + p.get("LOG"));
                return "ok";
            }
            case "put_log.php": logs.add(id + " " + p.get("TYPE") + " " + p.get("LOG")); return "ok";
            case "put_ad_history.php":
                adCnt.merge(id + "/" + p.get("TYPE") + "/" + today, 1, Integer::sum);
                logs.add(id + " ad " + p.get("TYPE") + " " + p.get("NAME"));
                return "ok";
            case "get_ad_cnt.php": return "" + adCnt.getOrDefault(id + "/" + p.get("TYPE") + "/" + today, 0);
            case "put_pay_log.php": payLogs.add(id + " " + p.get("LOG")); return "ok";
            case "check_version.php": return num(p.get("CODE")) < minCode ? "needUpdate" : "ok";
            case "get_coupon.php":
                for (Coupon c : coupons.values())
                    if (c.handedTo == null && c.ruby.equals(p.get("RUBY"))) {
                        c.handedTo = id;
                        return c.toString();
                    }
                return "NONE";
            case "make_coupon.php": {
                LocalDateTime now = LocalDateTime.now(SEOUL);
                for (int i = 0; i < 5; i++) {
                    Coupon c = new Coupon();
                    do c.number = (1 + random.nextInt(9)) + String.format("%015d", random.nextLong() & Long.MAX_VALUE).substring(0, 15);
                    while (coupons.containsKey(c.number));
                    c.ruby = "" + num(p.get("RUBY"));
                    c.start = DT.format(now);
                    c.end = DT.format(now.plusDays(couponDays));
                    coupons.put(c.number, c);
                }
                return "ok";
            }
            case "assign_coupon.php": {
                Coupon c = coupons.get(p.get("NUMBER"));
                if (c == null) return "error";
                c.owner = id;
                c.day = today;
                return "ok";
            }
            case "get_day_coupon_cnt.php":
                return "" + coupons.values().stream().filter(c -> id.equals(c.owner) && today.equals(c.day)).count();
            case "check_used_coupon.php": {
                String used = Arrays.stream(p.getOrDefault("NUMBERS", "").split(","))
                        .filter(n -> coupons.containsKey(n) && coupons.get(n).usedBy != null).collect(Collectors.joining(","));
                return used.isEmpty() ? "none" : used;
            }
            case "use_coupon.php":
                for (String n : p.getOrDefault("NUMBERS", "").split(","))
                    if (coupons.containsKey(n))
                        coupons.get(n).usedBy = id + " " + p.get("PLATFORM") + " " + p.get("DB_NAME") + " " + p.get("TARGET_ID") + " " + p.get("APP_NAME");
                return "ok";
            case "get_ranking_list.php": {
                List<String> order = ranking();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < order.size(); i++) {
                    Rank r = ranks.get(order.get(i));
                    sb.append(i == 0 ? "" : ":").append(i + 1).append(',').append(order.get(i)).append(',').append(r.record)
                            .append(',').append(r.touch).append(',').append(names.getOrDefault(order.get(i), "")).append(',').append(r.country);
                }
                return sb.toString();
            }
            case "get_my_ranking.php": {
                int i = ranking().indexOf(id);
                return i < 0 ? "none" : "" + (i + 1);
            }
            case "put_ranking.php": {
                Rank r = ranks.get(id);
                long prev = r == null ? 0 : r.record, record = num(p.get("RECORD"));
                if (r == null || record < r.record) {
                    r = new Rank();
                    r.record = record;
                    r.touch = "" + num(p.get("TOUCH"));
                    r.country = p.getOrDefault("COUNTRY", "");
                    r.seq = seq++;
                    ranks.put(id, r);
                }
                names.put(id, p.getOrDefault("NAME", ""));
                return (ranking().indexOf(id) + 1) + ":" + prev;
            }
            case "change_ranking_name.php": names.put(id, p.getOrDefault("NAME", "")); return "ok";
            case "check_name.php":
                for (Map.Entry<String, String> e : names.entrySet())
                    if (!e.getKey().equals(id) && e.getValue().equals(p.get("NAME"))) return "overlap";
                return "ok";
            case "put_reward.php":
                rewards.computeIfAbsent(id, k -> new ArrayDeque<>())
                        .add(++seq + "||" + p.get("DESC") + "||" + p.get("TYPE") + "||" + num(p.get("RUBY")));
                return "ok";
            case "get_reward.php": {
                Deque<String> q = rewards.get(id);
                return q == null || q.isEmpty() ? "none" : q.poll();
            }
            case "get_roulette_time.php": {
                Long t = spins.get(id);
                return t == null ? "empty" : DT.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(t),
                        TimeZone.getTimeZone(p.getOrDefault("TZ", "Asia/Seoul")).toZoneId()));
            }
            case "get_roulette_design.php": return roulette;
            case "put_roulette_result.php":
                spins.put(id, System.currentTimeMillis());
                logs.add(id + " roulette " + p.get("IDX") + " " + p.get("RESULT"));
                return "ok";
        }
        return null;
    }

    private List<String> ranking() {
        List<String> order = new ArrayList<>(ranks.keySet());
        order.sort(Comparator.comparingLong((String k) -> ranks.get(k).record).thenComparingLong(k -> ranks.get(k).seq));
        return order;
    }

    private static long num(String s) {
        return s == null || s.isEmpty() ? 0 : Long.parseLong(s);
    }
}
