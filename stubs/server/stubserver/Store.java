// Stand-in for the app's backend data (part of the stub backend): vendors, sessions and SMS
// codes, places with spaces and images, orders and their schedules, media, all held in memory
// and seeded from the classpath resource /stubserver/data.json. Not thread-safe by itself:
// StubServer calls it while holding its lock.
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Store {

    /** An answer other than 200: the status and the text for {"message": ...}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static ApiError bad(String message) {
        return new ApiError(400, message);
    }

    static ApiError notFound(String message) {
        return new ApiError(404, message);
    }

    /**
     * Order statuses. An order's "flag" (the colour index 0..6 into the app's Constants.ORDER_BG)
     * is its status' position here: CONFIRMED 0, NEW 1, PROCESSING 2, DECLINED 3, CANCELLED 4,
     * FULFILLED 5, REFUNDED 6.
     */
    static final List<String> STATUSES =
            List.of("CONFIRMED", "NEW", "PROCESSING", "DECLINED", "CANCELLED", "FULFILLED", "REFUNDED");
    private static final List<String> STATUS_TEXT = List.of("已确认", "新询价", "处理中", "已拒绝", "已取消", "已完成", "已退款");
    /** Only these occupy a space in the schedule. */
    private static final Set<String> ON_SCHEDULE = Set.of("NEW", "PROCESSING", "CONFIRMED");

    // Fields a request may send, with their JSON types (String, Number, Boolean, JSONArray).
    private static final Map<String, Class<?>> PLACE_FIELDS = fields(
            "id fullName address cityName district facilityText shortDescription miscReminderText", String.class,
            "geoLatitude geoLongitude", Number.class,
            "placeFacilityTags placeServices placeImages spaces", JSONArray.class);
    private static final Map<String, Class<?>> SPACE_FIELDS = fields(
            "id placeId fullName hasPillar", String.class,
            "lowestPrice lowestPriceUnit sizeSqMeter sizeHeadcount heightMeter headcountTheater headcountClassroom"
                    + " headcountU headcountRectangular headcountBanquet", Number.class,
            "spaceImages", JSONArray.class);
    private static final Map<String, Class<?>> IMAGE_FIELDS = fields(
            "id url description spaceId", String.class, "displaySequenceId", Number.class);
    private static final Map<String, Class<?>> UPLOAD_INFO_FIELDS = fields("description placeId spaceId", String.class);
    /** OrderRsp's properties, plus eventDays (how many days the event lasts, default 1). */
    private static final Map<String, Class<?>> ORDER_FIELDS = fields(
            "orderId orderType buyerName buyerAvatar buyerId buyerIMId buyerMobileNum inquiryReqId buyerCompany"
                    + " eventType placeId placeName spaceId spaceName dinningNote teabreakNote hotelNote comments"
                    + " orderSource orderStatus orderStatusDescription paymentStatus lastUpdateUser declineReason", String.class,
            "inquiryDatetime buyerBudget headcount eventDate eventStartHour eventDuration dinningHeadcount"
                    + " teabreakHeadcount confirmedPrice deposit flag creationDatetime confirmDatetime cancelDatetime"
                    + " lastUpdateDatetime eventDays", Number.class,
            "isDepositPaid", Boolean.class);
    /** Order fields the server keeps itself; sent values are ignored. */
    private static final Set<String> ORDER_SERVER_FIELDS = Set.of("orderId", "placeId", "placeName", "spaceName",
            "flag", "orderStatusDescription", "creationDatetime", "confirmDatetime", "cancelDatetime",
            "lastUpdateDatetime", "lastUpdateUser");
    private static final Set<String> ORDER_TIMES = Set.of("eventDate", "inquiryDatetime");
    private static final String CHANNEL = "百场汇";
    /** A 1x1 JPEG served for the seed's media/ URLs. */
    private static final byte[] SEED_JPEG = Base64.getDecoder().decode("/9j/4AAQSkZJRgABAQEASABIAAD/2wBDAP////"
            + "//////////////////////////////////////////////////////////////////////////////////wgALCAABAAEBAREA/8QAFBAB"
            + "AAAAAAAAAAAAAAAAAAAAAP/aAAgBAQABPxA=");

    private final String base;
    private final ZoneId zone = ZoneId.systemDefault();
    private final SecureRandom random = new SecureRandom();
    final Qiniu qiniu = new Qiniu();
    private int nextId = 100;

    final Map<String, JSONObject> vendors = new LinkedHashMap<>();   // by mobile
    private final Map<String, JSONObject> buyers = new LinkedHashMap<>();    // by id
    final Map<String, JSONObject> places = new LinkedHashMap<>();    // by id
    private final Map<String, String> placeOwner = new HashMap<>();           // place id -> vendor mobile
    final Map<String, JSONObject> orders = new LinkedHashMap<>();    // by id
    private final Map<String, String> orderOwner = new HashMap<>();           // order id -> vendor mobile
    final Map<String, String> sessions = new HashMap<>();            // token -> vendor mobile
    final Map<String, String> smsCodes = new HashMap<>();            // mobile -> last code sent
    final List<JSONObject> applications = new ArrayList<>();
    private final Map<String, JSONObject> uploads = new HashMap<>();          // key -> what the token was for
    final Map<String, byte[]> media = new HashMap<>();               // key -> bytes
    private final Map<String, byte[]> files = new HashMap<>();
    private final JSONObject metadata;
    private final JSONObject version;

    Store(String base) {
        this.base = base;
        JSONObject data;
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/data.json")) {
            if (in == null) {
                throw new IllegalStateException("classpath resource /stubserver/data.json is missing");
            }
            data = JSON.parseObject(new String(in.readAllBytes(), UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JSONObject b : objects(data.get("buyers"))) {
            b.put("avatarUrl", local(b.getString("avatarUrl")));
            buyers.put(b.getString("id"), b);
        }
        for (JSONObject v : objects(data.get("vendors"))) {
            String mobile = v.getString("mobile");
            v.put("avatarUrl", local(v.getString("avatarUrl")));
            for (JSONObject p : objects(v.remove("places"))) {
                for (JSONObject s : objects(p.get("spaces"))) {
                    s.put("placeId", p.getString("id"));
                }
                for (JSONObject image : objects(p.get("placeImages"))) {
                    image.put("url", local(image.getString("url")));
                }
                deriveSpaceImages(p);
                places.put(p.getString("id"), p);
                placeOwner.put(p.getString("id"), mobile);
            }
            vendors.put(mobile, v);
        }
        LocalDate today = LocalDate.now(zone);
        long now = System.currentTimeMillis();
        for (JSONObject o : objects(data.get("orders"))) {
            LocalDate day = today.plusDays(o.getIntValue("eventDayOffset"));
            long created = now - o.getLongValue("createdHoursAgo") * 3_600_000L;
            o.remove("eventDayOffset");
            o.remove("createdHoursAgo");
            o.put("eventDate", day.atStartOfDay(zone).plusHours(o.getIntValue("eventStartHour")).toInstant().toEpochMilli());
            o.put("inquiryDatetime", created);
            o.put("creationDatetime", created);
            o.put("lastUpdateDatetime", created);
            JSONObject buyer = buyers.get(o.getString("buyerId"));
            o.put("buyerName", buyer.getString("nickName"));
            o.put("buyerAvatar", buyer.getString("avatarUrl"));
            o.put("buyerIMId", buyer.getString("imId"));
            o.put("buyerMobileNum", buyer.getString("mobile"));
            o.put("buyerCompany", buyer.getString("company"));
            String owner = placeOwner.get(attachSpace(o, o.getString("spaceId"), null));
            setStatus(o, o.getString("orderStatus"), created + 3_600_000L);
            o.put("lastUpdateUser", vendors.get(owner).getString("userName"));
            orders.put(o.getString("orderId"), o);
            orderOwner.put(o.getString("orderId"), owner);
        }
        metadata = data.getJSONObject("metadata");
        version = data.getJSONObject("version");
        version.put("appDownloadUrl", base + version.getString("appDownloadUrl"));
        version.put("h5DownloadUrl", base + version.getString("h5DownloadUrl"));
        files.put("app.apk", "Stub APK of huizhang 1.1.0 (not a real package)\n".getBytes(UTF_8));
        files.put("web.zip", zip("index.html", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>百场汇</title>"
                + "</head>\n<body><div id=\"app\">百场汇 H5 2</div></body></html>\n"));
    }

    // ---- loginservice ----

    JSONObject sendSmsCode(JSONObject body) {
        String mobile = vendorMobile(body);
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile, code);
        // The code is only printed to standard output for whoever runs the server. No text message
        // is sent to the number.
        System.out.println("SMS code for " + mobile + ": " + code);
        return new JSONObject();
    }

    JSONObject login(JSONObject body) {
        String mobile = vendorMobile(body);
        String code = body.getString("code");
        if (code == null || !code.equals(smsCodes.get(mobile))) {
            throw bad("验证码错误");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, mobile);
        JSONObject v = vendors.get(mobile);
        return object("tokenId", token, "imId", v.getString("imId"), "imPassword", v.getString("imPassword"));
    }

    private String vendorMobile(JSONObject body) {
        String mobile = body.getString("mobileNum");
        if (mobile == null || mobile.isBlank()) {
            throw bad("请输入手机号");
        }
        if (!vendors.containsKey(mobile)) {
            throw bad("该手机号尚未申请会员");
        }
        return mobile;
    }

    JSONObject apply(JSONObject body) {
        JSONObject application = new JSONObject(true);
        for (String field : List.of("userName", "city", "placeName", "mobileNum", "email")) {
            String value = body.getString(field);
            if (value == null || value.isBlank()) {
                throw bad("缺少字段: " + field);
            }
            application.put(field, value);
        }
        application.put("createDate", System.currentTimeMillis());
        applications.add(application);
        return new JSONObject();
    }

    JSONObject logout(String token) {
        sessions.remove(token);
        return new JSONObject();
    }

    JSONObject user(String vendor) {
        JSONObject v = vendors.get(vendor);
        return object("mobileNum", v.get("mobile"), "nickName", v.get("nickName"), "userType", v.get("userType"),
                "userName", v.get("userName"), "avatarUrl", v.get("avatarUrl"), "biography", v.get("biography"),
                "createDate", v.get("createDate"));
    }

    /** Merges nickName, biography and avatarUrl; other fields of a sent User are left alone. */
    JSONObject updateUser(String vendor, JSONObject body) {
        for (String field : List.of("nickName", "biography", "avatarUrl")) {
            if (body.get(field) != null && !(body.get(field) instanceof String)) {
                throw bad(field + " must be a string");
            }
        }
        for (String field : List.of("nickName", "biography", "avatarUrl")) {
            if (body.get(field) != null) {
                vendors.get(vendor).put(field, body.getString(field));
            }
        }
        return user(vendor);
    }

    JSONObject imUsers(String imIds) {
        if (imIds == null || imIds.isBlank()) {
            throw bad("imIds is required");
        }
        JSONArray users = new JSONArray();
        for (String imId : imIds.split(",")) {
            for (JSONObject b : buyers.values()) {
                if (b.getString("imId").equals(imId.trim())) {
                    users.add(object("imId", b.get("imId"), "nickName", b.get("nickName"), "avatarUrl", b.get("avatarUrl")));
                }
            }
        }
        return object("users", users);
    }

    JSONObject version() {
        return version;
    }

    byte[] file(String name) {
        byte[] bytes = files.get(name);
        if (bytes == null) {
            throw notFound("no such file: " + name);
        }
        return bytes;
    }

    // ---- productservice ----

    JSONObject places(String vendor) {
        JSONArray list = new JSONArray();
        for (JSONObject p : places.values()) {
            if (vendor.equals(placeOwner.get(p.getString("id")))) {
                list.add(p);
            }
        }
        return object("count", list.size(), "places", list);
    }

    JSONObject place(String vendor, String id) {
        if (id == null || !vendor.equals(placeOwner.get(id))) {
            throw notFound("no such place: " + id);
        }
        return places.get(id);
    }

    /**
     * Merges the sent fields into the place with that id. "spaces", when sent, is the new list:
     * an element with an id merges into that space, one without gets a new id, spaces left out are
     * deleted (their images stay on the place, without a space). "placeImages", when sent,
     * replaces the list. Each space's spaceImages are its placeImages. Nulls count as not sent.
     */
    JSONObject updatePlace(String vendor, JSONObject body) {
        check(body, PLACE_FIELDS, "place");
        if (body.getString("id") == null) {
            throw bad("place id is required");
        }
        JSONObject place = copy(place(vendor, body.getString("id")));
        body.forEach((key, value) -> {
            if (value != null && !key.equals("spaces") && !key.equals("placeImages")) {
                place.put(key, value);
            }
        });
        if (body.get("spaces") != null) {
            Map<String, JSONObject> old = new HashMap<>();
            objects(place.get("spaces")).forEach(s -> old.put(s.getString("id"), s));
            JSONArray spaces = new JSONArray();
            for (JSONObject sent : elements(body.getJSONArray("spaces"), SPACE_FIELDS, "space")) {
                String id = sent.getString("id");
                JSONObject space = id == null ? object("id", "s" + nextId++) : old.remove(id);
                if (space == null) {
                    throw bad("place " + place.getString("id") + " has no space " + id);
                }
                sent.forEach((key, value) -> {
                    if (value != null && !Set.of("id", "placeId", "spaceImages").contains(key)) {
                        space.put(key, value);
                    }
                });
                space.put("placeId", place.getString("id"));
                spaces.add(space);
            }
            place.put("spaces", spaces);
        }
        Set<String> spaceIds = new HashSet<>();
        objects(place.get("spaces")).forEach(s -> spaceIds.add(s.getString("id")));
        if (body.get("placeImages") != null) {
            JSONArray images = new JSONArray();
            for (JSONObject image : elements(body.getJSONArray("placeImages"), IMAGE_FIELDS, "placeImage")) {
                if (image.getString("url") == null) {
                    throw bad("placeImage url is required");
                }
                if (image.getString("spaceId") != null && !spaceIds.contains(image.getString("spaceId"))) {
                    throw bad("place " + place.getString("id") + " has no space " + image.getString("spaceId"));
                }
                image.values().removeIf(Objects::isNull);
                if (image.getString("id") == null) {
                    image.put("id", "img" + nextId++);
                }
                image.putIfAbsent("displaySequenceId", images.size());
                images.add(image);
            }
            place.put("placeImages", images);
        } else {
            for (JSONObject image : objects(place.get("placeImages"))) {
                if (!spaceIds.contains(image.getString("spaceId"))) {
                    image.remove("spaceId");
                }
            }
        }
        deriveSpaceImages(place);
        places.put(place.getString("id"), place);
        return place;
    }

    private void deriveSpaceImages(JSONObject place) {
        for (JSONObject space : objects(place.get("spaces"))) {
            JSONArray images = new JSONArray();
            for (JSONObject image : objects(place.get("placeImages"))) {
                if (space.getString("id").equals(image.getString("spaceId"))) {
                    images.add(copy(image));
                }
            }
            space.put("spaceImages", images);
        }
    }

    /** The place's public page (the app's preview, H5_SITE_DETAIL_PAGE + id): name, address, description. */
    String sitePage(String id) {
        JSONObject p = id == null ? null : places.get(id);
        if (p == null) {
            throw notFound("no such place: " + id);
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>");
        html.append(escape(p.getString("fullName"))).append("</title></head>\n<body><h1>").append(escape(p.getString("fullName")))
                .append("</h1>\n<p>").append(escape(p.getString("cityName"))).append(escape(p.getString("district")))
                .append(escape(p.getString("address"))).append("</p>\n<p>").append(escape(p.getString("shortDescription")))
                .append("</p>\n");
        for (JSONObject image : objects(p.get("placeImages"))) {
            html.append("<img src=\"").append(escape(image.getString("url"))).append("\">\n");
        }
        return html.append("</body></html>\n").toString();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- metadataservice ----

    JSONObject metadata(String name) {
        JSONArray items = metadata.getJSONArray(name);
        if (items == null) {
            throw notFound("no such metadata: " + name);
        }
        return object("items", items);
    }

    // ---- mediaservice and the Qiniu upload host ----

    /** One upload token and storage key per uploadInfo item. */
    JSONObject mintUploadTokens(String vendor, JSONObject body) {
        String type = body.getString("uploadType");
        if (!"USERAVATAR".equals(type) && !"PLACEIMG".equals(type)) {
            throw bad("uploadType must be USERAVATAR or PLACEIMG");
        }
        if (!(body.get("uploadInfo") instanceof JSONArray) || body.getJSONArray("uploadInfo").isEmpty()) {
            throw bad("uploadInfo must be a non-empty array");
        }
        JSONArray identities = new JSONArray();
        for (JSONObject info : elements(body.getJSONArray("uploadInfo"), UPLOAD_INFO_FIELDS, "uploadInfo")) {
            String placeId = info.getString("placeId");
            if (placeId != null) {
                place(vendor, placeId);
            }
            if (info.getString("spaceId") != null) {
                attachSpace(new JSONObject(), info.getString("spaceId"), vendor);
            }
            String key = type.toLowerCase(Locale.ROOT) + "-" + nextId++ + "-" + Qiniu.reqId().substring(0, 8);
            JSONObject upload = object("uploadType", type, "vendor", vendor, "description", info.get("description"),
                    "placeId", placeId, "spaceId", info.get("spaceId"));
            uploads.put(key, upload);
            identities.add(object("token", qiniu.token(key), "url", key));
        }
        return object("identities", identities);
    }

    /** Stores the bytes of a Qiniu upload; 401 unless the token was minted here for this key. */
    JSONObject acceptUpload(String key, String token, byte[] bytes) {
        String refused = qiniu.check(token, key);
        if (refused != null) {
            throw new ApiError(401, refused);
        }
        media.put(key, bytes);
        JSONObject upload = uploads.get(key);
        String imageId = "img" + nextId++;
        upload.put("imageId", imageId);
        System.out.println("Qiniu: stored " + bytes.length + " bytes under " + key + " " + upload.toJSONString());
        return object("key", key, "url", base + "media/" + key, "imageId", imageId);
    }

    byte[] media(String key) {
        byte[] bytes = media.get(key);
        if (bytes == null) {
            throw notFound("no such media: " + key);
        }
        return bytes;
    }

    // ---- orderservice ----

    /**
     * The vendor's orders whose status is one of statuses (all when none given) and whose channel
     * (orderSource) is one of channels and of originalChannels (each when given), newest first by
     * orderByField (CREATION_DATETIME, the default, or EVENT_DATE), from offset, at most limit.
     */
    JSONObject orders(String vendor, Map<String, List<String>> query) {
        List<String> statuses = query.getOrDefault("statuses", List.of());
        for (String status : statuses) {
            if (!STATUSES.contains(status)) {
                throw bad("unknown status: " + status);
            }
        }
        String orderBy = first(query, "orderByField", "CREATION_DATETIME");
        String field = orderBy.equals("CREATION_DATETIME") ? "creationDatetime"
                : orderBy.equals("EVENT_DATE") ? "eventDate" : null;
        if (field == null) {
            throw bad("orderByField must be CREATION_DATETIME or EVENT_DATE");
        }
        int offset = number(query, "offset", 0, 0);
        int limit = number(query, "limit", 10, 1);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : orders.values()) {
            String channel = Objects.toString(o.getString("orderSource"), "");
            if (vendor.equals(orderOwner.get(o.getString("orderId")))
                    && (statuses.isEmpty() || statuses.contains(o.getString("orderStatus")))
                    && query.getOrDefault("channels", List.of(channel)).contains(channel)
                    && query.getOrDefault("originalChannels", List.of(channel)).contains(channel)) {
                found.add(o);
            }
        }
        found.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue(field))
                .thenComparing(o -> o.getString("orderId")).reversed());
        List<JSONObject> page = found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()));
        return object("orders", new JSONArray(new ArrayList<>(page)), "count", found.size());
    }

    JSONObject order(String vendor, String id) {
        if (id == null || !vendor.equals(orderOwner.get(id))) {
            throw notFound("no such order: " + id);
        }
        return orders.get(id);
    }

    /** Merges the fields sent (a status change, or a whole OrderRsp) into the order; one sent as null is cleared. */
    JSONObject updateOrder(String vendor, String id, JSONObject body) {
        JSONObject order = copy(order(vendor, id));
        if (body.getString("orderId") != null && !body.getString("orderId").equals(id)) {
            throw bad("orderId " + body.getString("orderId") + " does not match the URL's " + id);
        }
        String oldStatus = order.getString("orderStatus");
        mergeOrder(vendor, order, body);
        if (!order.getString("orderStatus").equals(oldStatus)) {
            setStatus(order, order.getString("orderStatus"), System.currentTimeMillis());
        }
        touch(vendor, order);
        orders.put(id, order);
        return order;
    }

    /**
     * A new order of this vendor from an OrderRsp: spaceId (one of the vendor's spaces),
     * eventDate, headcount and eventDuration are required; the status defaults to NEW, the
     * channel to 百场汇 and eventDays to 1.
     */
    JSONObject createOrder(String vendor, JSONObject body) {
        JSONObject order = new JSONObject(true);
        mergeOrder(vendor, order, body);
        for (String field : List.of("spaceId", "eventDate", "headcount", "eventDuration")) {
            if (order.get(field) == null) {
                throw bad(field + " is required");
            }
        }
        long now = System.currentTimeMillis();
        String id = "o" + nextId++;
        order.put("orderId", id);
        order.putIfAbsent("orderSource", CHANNEL);
        order.putIfAbsent("eventDays", 1);
        order.putIfAbsent("inquiryDatetime", now);
        order.put("creationDatetime", now);
        setStatus(order, order.getString("orderStatus") == null ? "NEW" : order.getString("orderStatus"), now);
        touch(vendor, order);
        orders.put(id, order);
        orderOwner.put(id, vendor);
        return order;
    }

    private void mergeOrder(String vendor, JSONObject order, JSONObject body) {
        check(body, ORDER_FIELDS, "order");
        if (body.getString("orderStatus") != null && !STATUSES.contains(body.getString("orderStatus"))) {
            throw bad("unknown orderStatus: " + body.getString("orderStatus"));
        }
        if (body.get("eventDays") != null && body.getIntValue("eventDays") < 1) {
            throw bad("eventDays must be at least 1");
        }
        String spaceId = body.getString("spaceId");
        if (spaceId != null && !spaceId.equals(order.getString("spaceId"))) {
            attachSpace(order, spaceId, vendor);
        }
        body.forEach((key, value) -> {
            boolean unsetTime = ORDER_TIMES.contains(key) && value instanceof Number && ((Number) value).longValue() == 0;
            if (value == null && !ORDER_SERVER_FIELDS.contains(key)) {
                order.remove(key);
            } else if (!unsetTime && !ORDER_SERVER_FIELDS.contains(key)) {
                order.put(key, value);
            }
        });
    }

    /** Sets placeId, placeName and spaceName from the space; returns the place id. */
    private String attachSpace(JSONObject order, String spaceId, String vendor) {
        for (JSONObject place : places.values()) {
            for (JSONObject space : objects(place.get("spaces"))) {
                if (space.getString("id").equals(spaceId)
                        && (vendor == null || vendor.equals(placeOwner.get(place.getString("id"))))) {
                    order.put("placeId", place.getString("id"));
                    order.put("placeName", place.getString("fullName"));
                    order.put("spaceName", space.getString("fullName"));
                    return place.getString("id");
                }
            }
        }
        throw bad("no such space: " + spaceId);
    }

    private void setStatus(JSONObject order, String status, long when) {
        int flag = STATUSES.indexOf(status);
        order.put("orderStatus", status);
        order.put("flag", flag);
        order.put("orderStatusDescription", STATUS_TEXT.get(flag));
        if (status.equals("CONFIRMED")) {
            order.put("confirmDatetime", when);
        } else if (status.equals("CANCELLED")) {
            order.put("cancelDatetime", when);
        }
    }

    private void touch(String vendor, JSONObject order) {
        order.put("lastUpdateDatetime", System.currentTimeMillis());
        order.put("lastUpdateUser", vendors.get(vendor).getString("userName"));
    }

    /**
     * For each of the vendor's places and each of its spaces, the events of the NEW, PROCESSING
     * and CONFIRMED orders on that space whose days overlap [start, end). An event starts at the
     * order's eventDate (its day's local midnight plus the start hour) and ends at the same hour
     * of its last day (eventDays days in all).
     */
    JSONObject schedules(String vendor, long start, long end) {
        if (end <= start) {
            throw bad("endDate must be after startDate");
        }
        JSONArray schedules = new JSONArray();
        for (JSONObject place : objects(places(vendor).get("places"))) {
            JSONArray spaceSchedules = new JSONArray();
            for (JSONObject space : objects(place.get("spaces"))) {
                List<JSONObject> events = new ArrayList<>();
                for (JSONObject o : orders.values()) {
                    if (!space.getString("id").equals(o.getString("spaceId")) || !ON_SCHEDULE.contains(o.getString("orderStatus"))) {
                        continue;
                    }
                    ZonedDateTime first = Instant.ofEpochMilli(o.getLongValue("eventDate")).atZone(zone);
                    int days = Math.max(1, o.getIntValue("eventDays"));
                    long firstDay = first.toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli();
                    long afterLastDay = first.toLocalDate().plusDays(days).atStartOfDay(zone).toInstant().toEpochMilli();
                    if (firstDay < end && afterLastDay > start) {
                        events.add(object("orderId", o.get("orderId"), "buyerCompany", o.get("buyerCompany"),
                                "buyerName", o.get("buyerName"), "flag", o.get("flag"), "eventType", o.get("eventType"),
                                "headcount", o.get("headcount"), "startDate", o.getLongValue("eventDate"),
                                "endDate", first.plusDays(days - 1).toInstant().toEpochMilli(),
                                "startHour", o.get("eventStartHour")));
                    }
                }
                events.sort(Comparator.comparingLong(e -> e.getLongValue("startDate")));
                spaceSchedules.add(object("spaceId", space.get("id"), "spaceName", space.get("fullName"),
                        "events", new JSONArray(new ArrayList<>(events))));
            }
            schedules.add(object("placeId", place.get("id"), "placeName", place.get("fullName"),
                    "spaceSchedules", spaceSchedules));
        }
        return object("schedules", schedules);
    }

    // ---- helpers ----

    /** A URL of the seed data relative to the server (media/..., files/...) made absolute. */
    private String local(String url) {
        if (url != null && url.startsWith("media/")) {
            media.put(url.substring(6), SEED_JPEG);
        }
        return url == null || url.startsWith("http") ? url : base + url;
    }

    private static Map<String, Class<?>> fields(Object... namesAndTypes) {
        Map<String, Class<?>> map = new HashMap<>();
        for (int i = 0; i < namesAndTypes.length; i += 2) {
            for (String name : ((String) namesAndTypes[i]).split(" ")) {
                map.put(name, (Class<?>) namesAndTypes[i + 1]);
            }
        }
        return map;
    }

    /** 400 for a field the kind of object doesn't have or a value of the wrong JSON type. */
    private static void check(JSONObject body, Map<String, Class<?>> allowed, String what) {
        body.forEach((key, value) -> {
            if (!allowed.containsKey(key)) {
                throw bad("unknown " + what + " field: " + key);
            }
            if (value != null && !allowed.get(key).isInstance(value)) {
                throw bad(what + " field " + key + " must be a " + allowed.get(key).getSimpleName());
            }
        });
    }

    private static List<JSONObject> elements(JSONArray array, Map<String, Class<?>> allowed, String what) {
        List<JSONObject> list = new ArrayList<>();
        for (Object element : array) {
            if (!(element instanceof JSONObject)) {
                throw bad(what + " elements must be objects");
            }
            check((JSONObject) element, allowed, what);
            list.add(copy((JSONObject) element));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> objects(Object array) {
        return array == null ? new ArrayList<>() : (List<JSONObject>) (List<?>) array;
    }

    static JSONObject copy(JSONObject o) {
        return JSON.parseObject(o.toJSONString(), Feature.OrderedField);
    }

    static JSONObject object(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static String first(Map<String, List<String>> query, String name, String fallback) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? fallback : values.get(0);
    }

    private static int number(Map<String, List<String>> query, String name, int fallback, int min) {
        String value = first(query, name, null);
        try {
            int n = value == null ? fallback : Integer.parseInt(value);
            if (n >= min) {
                return n;
            }
        } catch (NumberFormatException e) {
            // falls through to the error below
        }
        throw bad(name + " must be a whole number of at least " + min);
    }

    private static byte[] zip(String name, String content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content.getBytes(UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
