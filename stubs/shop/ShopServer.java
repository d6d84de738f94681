package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

/**
 * Stand-in for the shop's web service (webservices.php / webserviceapi.php) and its SMS gateway
 * (SMSCwebservice_Bulk.aspx), used for running and testing the app. It is NOT the real service:
 * it answers from the small catalogue in catalogue.txt beside it and keeps everything else
 * (registered customers, placed orders, cancellations, SMS log) in memory, per instance.
 *
 * The app reaches it as an HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=PORT); requests are
 * routed on the last path segment and the query (with a form body's fields), the host name is ignored.
 *
 * Run: java stubs/shop/ShopServer.java PORT [dataDir]   (from the project root; dataDir defaults to stubs/shop)
 */
public class ShopServer {
    public record Category(String id, String name, String image) {}
    public record SubCategory(String id, String parentId, String name) {}
    public record Product(String subCategoryId, String id, String name, String price, String image, String url,
            String quantity, String discountedPrice, boolean available, String description, List<String> options) {}
    public record Coupon(String code, String amount, String text, String action) {}
    public record Slot(String time, String label, int capacity) {}
    public record Customer(String id, String firstName, String lastName, String email, String password, String telephone,
            String street, String landmark, String city, String state, String postcode) {}
    public record Line(String productName, String price, String qty, String customOption) {}
    public record Sms(String number, String message) {}

    /** An order; only its status changes (pending -> canceled). */
    public static final class Order {
        public final String orderId, id, customerId, date, shipTo, total, coupon, slot;
        public final List<Line> lines = new ArrayList<>();
        private volatile String status;
        Order(String orderId, String id, String customerId, String date, String shipTo, String status, String total,
                String coupon, String slot) {
            this.orderId = orderId; this.id = id; this.customerId = customerId; this.date = date; this.shipTo = shipTo;
            this.status = status; this.total = total; this.coupon = coupon; this.slot = slot;
        }
        public String status() { return status; }
        @Override public String toString() { return "Order " + orderId + " (" + status + ", " + total + ", " + lines + ")"; }
    }

    private record Reply(int code, String type, byte[] body) {}
    private record Json(String text) {}

    private final Path dataDir;
    private final List<Category> categories = new ArrayList<>();
    private final List<SubCategory> subCategories = new ArrayList<>();
    private final List<Product> products = new ArrayList<>();
    private final List<Coupon> coupons = new ArrayList<>();
    private final List<Slot> slots = new ArrayList<>();
    private final List<Customer> customers = new ArrayList<>();
    private final List<Customer> registered = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();      // newest first
    private final List<Order> placed = new ArrayList<>();      // placed at this server, in order
    private final List<Sms> smsLog = new ArrayList<>();
    private final List<String> requestUris = new ArrayList<>();
    private HttpServer server;

    public ShopServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        Map<String, Order> byId = new LinkedHashMap<>();
        for (String raw : Files.readAllLines(dataDir.resolve("catalogue.txt"), StandardCharsets.UTF_8)) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = Arrays.stream(line.split("\\|", -1)).map(String::strip).toArray(String[]::new);
            switch (f[0]) {
                case "category" -> categories.add(new Category(f[1], f[2], f[3]));
                case "subcategory" -> subCategories.add(new SubCategory(f[1], f[2], f[3]));
                case "product" -> products.add(new Product(f[1], f[2], f[3], f[4], f[5], f[6], f[7],
                        f[8].equals("-") ? null : f[8], f[9].equalsIgnoreCase("yes"), f[10],
                        Arrays.stream(f[11].split(",")).map(String::strip).filter(s -> !s.isEmpty()).toList()));
                case "coupon" -> coupons.add(new Coupon(f[1], f[2], f[3], f[4]));
                case "slot" -> slots.add(new Slot(f[1], f[2], Integer.parseInt(f[3])));
                case "customer" -> customers.add(new Customer(f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11]));
                case "order" -> byId.put(f[1], new Order(f[1], String.valueOf(byId.size() + 1), f[2], f[3], f[4], f[5], f[6], "", ""));
                case "line" -> byId.get(f[1]).lines.add(new Line(f[2], f[3], f[4], f[5]));
                default -> throw new IOException("Unknown record kind in catalogue.txt: " + line);
            }
        }
        orders.addAll(byId.values());
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() { if (server != null) server.stop(0); }

    public synchronized List<Sms> smsMessages() { return List.copyOf(smsLog); }
    public synchronized List<Order> placedOrders() { return List.copyOf(placed); }
    public synchronized List<Customer> registeredCustomers() { return List.copyOf(registered); }
    public synchronized List<String> requestUris() { return List.copyOf(requestUris); }
    public synchronized Order findOrder(String orderId) {
        return orders.stream().filter(o -> o.orderId.equals(orderId)).findFirst().orElse(null);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dir = args.length > 1 ? Path.of(args[1]) : Path.of("stubs", "shop");
        int bound = new ShopServer(dir).start(port);
        System.out.println("ShopServer listening on http://127.0.0.1:" + bound + " (use it as the HTTP proxy)");
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) { r = route(ex, new String(body, StandardCharsets.UTF_8)); }
        } catch (IOException | RuntimeException e) {
            r = text(500, "Internal error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
        if (r.body().length > 0) ex.getResponseBody().write(r.body());
        ex.close();
    }

    private Reply route(HttpExchange ex, String body) throws IOException {
        String path = ex.getRequestURI().getRawPath() == null ? "" : ex.getRequestURI().getRawPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String rawQuery = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        Map<String, String> q = parseQuery(rawQuery);
        requestUris.add(ex.getRequestURI().toString());
        if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded"))
            q.putAll(parseQuery(body));
        Reply r = switch (name) {
            case "webservices.php" -> webservices(q);
            case "webserviceapi.php" -> api(q, body);
            case "SMSCwebservice_Bulk.aspx" -> sms(q);
            default -> image(name);
        };
        return r != null ? r : text(404, "Not found: " + path + (rawQuery.isEmpty() ? "" : "?" + rawQuery));
    }

    private Reply webservices(Map<String, String> q) {
        if (q.containsKey("cat"))
            return json(arr(categories.stream().map(c -> obj("Catid", c.id(), "CatName", c.name(), "CategoryImg", c.image())).toList()));
        if (q.containsKey("ParentId"))
            return json(arr(subCategories.stream().filter(s -> s.parentId().equals(q.get("ParentId")))
                    .map(s -> obj("id", s.id(), "name", s.name())).toList()));
        if (q.containsKey("CatId"))
            return json(arr(products.stream().filter(p -> p.subCategoryId().equals(q.get("CatId"))).map(ShopServer::productJson).toList()));
        if (q.containsKey("name")) return register(q);
        if (q.containsKey("email")) return signIn(q);
        return null;
    }

    private Reply api(Map<String, String> q, String body) {
        String id = q.getOrDefault("orderid", "");
        return switch (q.getOrDefault("api", "")) {
            case "search" -> {
                String t = q.getOrDefault("stext", "").toLowerCase();
                yield json(arr(products.stream().filter(p -> p.name().toLowerCase().contains(t)).map(ShopServer::productJson).toList()));
            }
            case "promotion" -> {
                String code = q.getOrDefault("coupan", "");
                Coupon c = coupons.stream().filter(x -> x.code().equalsIgnoreCase(code.strip())).findFirst().orElse(null);
                yield json(c == null
                        ? arr(List.of(obj("status", "false", "result", "Coupon code \"" + code + "\" is not valid.")))
                        : arr(List.of(obj("status", "true", "result", c.text(), "action", c.action(), "discount_amount", c.amount()))));
            }
            case "orderhistory" -> json(arr(List.of(arr(orders.stream()
                    .filter(o -> o.customerId.equals(q.getOrDefault("customerid", "")))
                    .map(o -> obj("orderid", o.orderId, "ordercreatedate", o.date, "shipto", o.shipTo, "totalp", o.total,
                            "id", o.id, "status", o.status)).toList()))));
            case "orderdetail" -> {
                Order o = findOrder(id);
                List<String> items = new ArrayList<>();
                if (o != null) o.lines.forEach(l -> items.add(obj("productname", l.productName(), "price", l.price(), "qyt", l.qty(), "customoption", l.customOption())));
                items.add(obj("total", o == null ? "0" : o.total));
                yield json(arr(List.of(arr(items))));
            }
            case "cancelorder" -> json(arr(List.of(obj("message", cancel(findOrder(id), id)))));
            case "timeslot" -> json(arr(slots.stream()
                    .map(s -> obj("time", s.time(), "label", s.label(), "status", booked(s) < s.capacity() ? "true" : "false")).toList()));
            case "placeorder" -> placeOrder(q, body);
            default -> null;
        };
    }

    // ---------------------------------------------------------------- behaviour

    private Reply signIn(Map<String, String> q) {
        String email = q.getOrDefault("email", "").strip(), password = q.getOrDefault("password", "");
        Customer c = customerByEmail(email);
        if (c == null || !c.password().equals(password))
            return json(arr(List.of(obj("status", "false", "message", "Invalid login or password."))));
        return json(arr(List.of(obj("status", "true", "CustomerId", c.id(), "FirstName", c.firstName(), "LasttNm", c.lastName(),
                "telephone", c.telephone(), "street", c.street(), "landmark", c.landmark(), "city", c.city(),
                "state", c.state(), "postcode", c.postcode()))));
    }

    private Reply register(Map<String, String> q) {
        String email = q.getOrDefault("email", "").strip(), password = q.getOrDefault("password", "");
        if (email.isEmpty() || password.isEmpty())
            return json(arr(List.of(obj("status", "false", "result", "An e-mail address and a password are required."))));
        if (customerByEmail(email) != null)
            return json(arr(List.of(obj("status", "false", "result", "There is already an account with this email address."))));
        int next = customers.stream().mapToInt(c -> Integer.parseInt(c.id())).max().orElse(0) + 1;
        Customer c = new Customer(String.valueOf(next), q.getOrDefault("name", ""), q.getOrDefault("lname", ""), email, password,
                q.getOrDefault("telephone", ""), q.getOrDefault("streetadd", ""), q.getOrDefault("landmark", ""),
                q.getOrDefault("city", ""), q.getOrDefault("state", ""), q.getOrDefault("pin", ""));
        customers.add(c);
        registered.add(c);
        return json(arr(List.of(obj("status", "true"))));
    }

    private Customer customerByEmail(String email) {
        return customers.stream().filter(c -> c.email().equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private String cancel(Order o, String id) {
        if (o == null) return "Order " + id + " was not found.";
        return switch (o.status) {
            case "pending" -> { o.status = "canceled"; yield "Order " + id + " has been cancelled."; }
            case "complete" -> "Order " + id + " is already complete and cannot be cancelled.";
            case "canceled" -> "Order " + id + " has already been cancelled.";
            default -> "Order " + id + " is being processed and cannot be cancelled.";
        };
    }

    /** Orders holding the slot; cancelled orders free their place. */
    private long booked(Slot s) {
        return orders.stream().filter(o -> o.slot.equals(s.time()) && !o.status.equals("canceled")).count();
    }

    private Reply placeOrder(Map<String, String> q, String body) {
        String customerId = q.getOrDefault("customerid", "");
        Customer c = customers.stream().filter(x -> x.id().equals(customerId)).findFirst().orElse(null);
        if (c == null) return failure("Unknown customer \"" + customerId + "\".");
        List<List<String>> rows;
        try {
            rows = parseRows(body);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            return failure("The cart could not be read: " + e.getMessage());
        }
        if (rows.isEmpty()) return failure("The cart is empty.");
        if (rows.stream().anyMatch(r -> r.size() < 9)) return failure("Every cart line needs 9 fields.");
        String time = q.getOrDefault("timeslot", "").split("\n")[0].strip();
        Slot slot = slots.stream().filter(s -> s.time().equals(time)).findFirst().orElse(null);
        if (slot == null) return failure("Unknown delivery slot \"" + time + "\".");
        if (booked(slot) >= slot.capacity()) return failure("The delivery slot " + slot.label() + " is fully booked.");

        long nextNo = orders.stream().mapToLong(o -> Long.parseLong(o.orderId)).max().orElse(100000000L) + 1;
        String orderId = String.valueOf(nextNo), date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        Order o = new Order(orderId, String.valueOf(orders.size() + 1), c.id(), date, c.firstName() + " " + c.lastName(),
                "pending", q.getOrDefault("amount", "0"), q.getOrDefault("coupon", ""), slot.time());
        for (List<String> r : rows) {
            String price = r.get(8).isBlank() || r.get(8).equalsIgnoreCase("null") ? r.get(2) : r.get(8);
            o.lines.add(new Line(r.get(0), price, r.get(7), r.get(6)));
        }
        orders.add(0, o);
        placed.add(o);
        return json(arr(List.of(obj("status", "true", "message", "Your order " + orderId + " has been placed.", "orderid", orderId))));
    }

    private static Reply failure(String message) {
        return json(arr(List.of(obj("status", "false", "message", message))));
    }

    private Reply sms(Map<String, String> q) {
        smsLog.add(new Sms(q.getOrDefault("mobilenumber", ""), q.getOrDefault("message", "")));
        return text(200, "OK:" + smsLog.size());
    }

    private Reply image(String name) throws IOException {
        Path file = dataDir.resolve("images").resolve(name);
        if (!name.matches("[\\w-]+\\.png") || !Files.isRegularFile(file)) return null;
        return new Reply(200, "image/png", Files.readAllBytes(file));
    }

    // ---------------------------------------------------------------- JSON and query helpers

    private static String productJson(Product p) {
        return obj("ProdName", p.name(), "ProdId", p.id(), "Prodprice", p.price(), "ProdImg", p.image(), "ProdUrl", p.url(),
                "ProdQuantity", p.quantity(), "ProdDprice", p.discountedPrice() == null ? "null" : p.discountedPrice(),
                "ProdAvailable", p.available() ? "0" : "1", "Description", p.description(),
                "CustomOption", new Json(obj("values", new Json(arr(p.options().stream().map(ShopServer::quote).toList())))));
    }

    /** {"k":"v",...}; values are quoted strings unless wrapped in Json. */
    private static String obj(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            sb.append(quote((String) kv[i])).append(':');
            sb.append(kv[i + 1] instanceof Json j ? j.text() : quote(String.valueOf(kv[i + 1])));
        }
        return sb.append('}').toString();
    }

    private static String arr(List<String> items) {
        return "[" + String.join(",", items) + "]";
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20 || ch == 0x2028 || ch == 0x2029) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    private static Reply json(String body) {
        return new Reply(200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int code, String body) {
        return new Reply(code, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            q.putIfAbsent(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    /** Parses a JSON array of arrays of strings (bare tokens such as numbers or null are kept as text);
     *  malformed input throws IllegalArgumentException or IndexOutOfBoundsException. */
    static List<List<String>> parseRows(String s) {
        int[] at = {0};
        List<List<String>> rows = new ArrayList<>();
        expect(s, at, '[');
        if (peek(s, at) == ']') at[0]++;
        else do {
            expect(s, at, '[');
            List<String> row = new ArrayList<>();
            if (peek(s, at) == ']') at[0]++;
            else do row.add(value(s, at)); while (more(s, at));
            rows.add(row);
        } while (more(s, at));
        if (peek(s, at) != 0) throw new IllegalArgumentException("trailing text at " + at[0]);
        return rows;
    }

    private static char peek(String s, int[] at) {
        while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) at[0]++;
        return at[0] < s.length() ? s.charAt(at[0]) : 0;
    }

    private static void expect(String s, int[] at, char c) {
        if (peek(s, at) != c) throw new IllegalArgumentException("expected '" + c + "' at " + at[0]);
        at[0]++;
    }

    /** After a value: true on ',', false on ']'. */
    private static boolean more(String s, int[] at) {
        char c = peek(s, at);
        if (c != ',' && c != ']') throw new IllegalArgumentException("expected ',' or ']' at " + at[0]);
        at[0]++;
        return c == ',';
    }

    private static String value(String s, int[] at) {
        StringBuilder sb = new StringBuilder();
        if (peek(s, at) != '"') {
            while (at[0] < s.length() && ",] \t\r\n[{\"".indexOf(s.charAt(at[0])) < 0) sb.append(s.charAt(at[0]++));
            if (sb.length() == 0) throw new IllegalArgumentException("expected a value at " + at[0]);
            return sb.toString();
        }
        for (at[0]++; ; ) {
            char c = s.charAt(at[0]++);
            if (c == '"') return sb.toString();
            if (c != '\\') { sb.append(c); continue; }
            char e = s.charAt(at[0]++);
            int k = "nrtbf".indexOf(e);
            if (k >= 0) sb.append("\n\r\t\b\f".charAt(k));
            else if (e != 'u') sb.append(e);
            else { sb.append((char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16)); at[0] += 4; }
        }
    }
}
