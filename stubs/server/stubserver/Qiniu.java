// Stand-in for the Qiniu cloud storage side of the app's media uploads (part of the stub backend):
// upload tokens in Qiniu's form, the multipart/form-data body that qiniu-android-sdk posts, and the
// case-kept "X-Reqid" header without which the SDK does not take a reply as Qiniu's.
package stubserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Qiniu {
    static final String BUCKET = "huizhang";
    private static final long TOKEN_SECONDS = 3600;
    private static final Pattern PART_NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");

    private final byte[] secret = new byte[20];

    Qiniu() {
        // The signing secret is random for each instance, unlike Qiniu's, which is the account's
        // fixed SecretKey. So a token is only accepted by the instance that minted it, and no
        // token survives a restart.
        new SecureRandom().nextBytes(secret);
    }

    /** "ak:sign:policy", policy = URL-safe Base64 of {"scope":"bucket:key","deadline":epoch s}, as Qiniu's. */
    String token(String key) {
        JSONObject policy = new JSONObject(true);
        policy.put("scope", BUCKET + ":" + key);
        policy.put("deadline", System.currentTimeMillis() / 1000 + TOKEN_SECONDS);
        String encoded = Base64.getUrlEncoder().encodeToString(policy.toJSONString().getBytes(UTF_8));
        // "stub-ak" is a fixed access key for every token, where Qiniu puts the account's own
        // AccessKey in this first part.
        return "stub-ak:" + sign(encoded) + ":" + encoded;
    }

    /** Null when the token was minted here, is still valid and names this key; else why not. */
    String check(String token, String key) {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !parts[1].equals(sign(parts[2]))) {
            return "invalid upload token";
        }
        JSONObject policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(parts[2]), UTF_8));
        if (!(BUCKET + ":" + key).equals(policy.getString("scope"))) {
            return "token scope does not name key " + key;
        }
        if (policy.getLongValue("deadline") <= System.currentTimeMillis() / 1000) {
            return "upload token expired";
        }
        return null;
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Request id for the X-Reqid header. */
    static String reqId() {
        byte[] b = new byte[8];
        new SecureRandom().nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /**
     * A header name that JDK 17's HttpServer sends with its case kept. Its Headers class stores a
     * name as first letter upper case and the rest lower case ("X-Reqid" would go out as
     * "X-reqid"), and ExchangeImpl writes each char of the name as its low byte. So every later
     * capital is given as the char 0x100 above it: Headers only lowers 'A'..'Z' and leaves it as
     * it is, and on the wire it is the ASCII capital again. Checked with a raw socket read.
     */
    static String keepCase(String name) {
        char[] c = name.toCharArray();
        for (int i = 1; i < c.length; i++) {
            if (c[i] >= 'A' && c[i] <= 'Z') {
                c[i] += 0x100;
            }
        }
        return new String(c);
    }

    /** The parts of a multipart/form-data body by field name, as bytes; null when it isn't one. */
    static Map<String, byte[]> parseForm(String contentType, byte[] body) {
        String boundary = null;
        if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            for (String param : contentType.split(";")) {
                param = param.trim();
                if (param.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                    boundary = param.substring(9).replace("\"", "");
                }
            }
        }
        if (boundary == null || boundary.isEmpty()) {
            return null;
        }
        byte[] delimiter = ("--" + boundary).getBytes(ISO_8859_1);
        byte[] partEnd = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) {
            return null;
        }
        pos += delimiter.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headersStart = pos + 2; // after the CRLF that ends the delimiter line
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), headersStart);
            int end = headersEnd < 0 ? -1 : indexOf(body, partEnd, headersEnd + 4);
            if (end < 0) {
                return null;
            }
            Matcher name = PART_NAME.matcher(new String(body, headersStart, headersEnd - headersStart, UTF_8));
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, end));
            }
            pos = end + partEnd.length;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
