/*
 * Stand-in for Twitter's service: the OAuth 1.0a sign-in (request_token, authorize page,
 * access_token) and the REST 1.1 calls the app makes, search/tweets.json and statuses/update.json
 * (through twitter4j in com.renvetia.twitter.TwitterManager and Utilities.TwitterCredentials, and
 * through Conections.TTimeLineTask). A small in-memory server on the loopback address; the app finds
 * it through the system properties "thefarm.twitter.rest" (http://127.0.0.1:PORT/1.1/) and
 * "thefarm.twitter.oauth" (http://127.0.0.1:PORT/oauth/).
 */
package thefarm.twitter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Tweets, users and tokens live in memory. The server starts with a few tweets tagged #farm (the
 * live room's hashtag). Every REST call needs an access token given by the sign-in; the signatures
 * themselves are not checked.
 */
public class TwitterServer implements HttpHandler {

    /**
     * Picks key="value" pairs out of an OAuth Authorization header, so oauth_token="abc" gives
     * oauth_token → abc; a value runs up to the next double quote.
     */
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final HttpServer server;
    /** Tweets, oldest first: {id, text, created, screenName}. */
    private final List<Object[]> tweets = new ArrayList<>();
    /**
     * Numeric user id per screen name, given in order of first appearance starting at 1000.
     */
    private final Map<String, Long> users = new HashMap<>();
    /** Request token: {secret, callback, verifier, screenName}. */
    private final Map<String, String[]> requestTokens = new HashMap<>();
    /** Access token: {secret, screenName}. */
    private final Map<String, String[]> accessTokens = new HashMap<>();
    /**
     * Ids come from pre-incrementing this, so the first tweet gets 600000000000000001 and ids rise
     * with list position; search's since_id/max_id paging depends on that order.
     */
    private long nextId = 600000000000000000L;

    /** An error answer in Twitter's {"errors":[{code, message}]} form. */
    static class Fail extends RuntimeException {
        /**
         * status is the HTTP status sent back; code is the Twitter error code written into the
         * JSON body.
         */
        final int status, code;

        Fail(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private TwitterServer(int port) throws IOException {
        String[] who = {"quinta_fan", "ana_galinha", "zeporco"};
        long start = System.currentTimeMillis() - 3600000;
        // Seeds twelve #farm tweets one minute apart, the first an hour ago; who[i % 3] rotates
        // authors, so tweet 1 is by ana_galinha, 2 by zeporco and 3 by quinta_fan.
        for (int i = 1; i <= 12; i++) add(who[i % 3], "Dia " + i + " na quinta, que gala! #farm", new Date(start + i * 60000));
        // Binds only the loopback interface; a backlog of 0 leaves the queue length to the system
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // A single context at "/" sends every path to handle, which dispatches by method and path
        // in route.
        server.createContext("/", this);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static TwitterServer start(int port) {
        try {
            return new TwitterServer(port);
        } catch (IOException e) {
            // A bind failure, such as a port already in use, surfaces unchecked, so callers need
            // no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        // The port actually bound, which differs from the requested one when 0 was passed.
        return server.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 closes the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** Args: [port], default 8082. */
    public static void main(String[] args) {
        TwitterServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8082);
        // Prints the two system properties that point the app at this server.
        System.out.println("Twitter stand-in: -Dthefarm.twitter.rest=http://127.0.0.1:" + s.port()
                + "/1.1/ -Dthefarm.twitter.oauth=http://127.0.0.1:" + s.port() + "/oauth/");
    }

    // ---- operator hooks (for tests) ----

    /** Posts a tweet now as the user. */
    public synchronized void tweet(String screenName, String text) {
        // The new tweet takes the next id, so it becomes the newest result for matching searches.
        // The lock keeps it from interleaving with route, which holds the same lock.
        add(screenName, text, new Date());
    }

    /** A new access token {token, secret} of the user. */
    private String[] signIn(String screenName) {
        // The token is the user's id, a dash and a random UUID, with a separate UUID as the
        // secret; every call issues a new pair and earlier pairs stay valid.
        String token = user(screenName) + "-" + UUID.randomUUID(), secret = UUID.randomUUID().toString();
        accessTokens.put(token, new String[]{secret, screenName});
        return new String[]{token, secret};
    }

    private void add(String screenName, String text, Date created) {
        // Registers the author first, so status can later report a user id for this name.
        user(screenName);
        tweets.add(new Object[]{++nextId, text, created, screenName});
    }

    private long user(String screenName) {
        Long id = users.get(screenName);
        // users.size() before the put gives the next id: the first name gets 1000, the second
        // 1001; names are never removed, so ids never repeat.
        if (id == null) users.put(screenName, id = 1000L + users.size());
        return id;
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            // Query parameters first; for POST the form body is merged on top, so a body value
            // wins over a query value of the same name.
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            if (ex.getRequestMethod().equals("POST")) p.putAll(params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            Map<String, String> oauth = new HashMap<>();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // OAuth header values are percent-decoded before use.
            for (Matcher m = OAUTH_PARAM.matcher(auth == null ? "" : auth); m.find(); )
                oauth.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
            // OAuth parameters may also come as request parameters (twitter4j sends oauth_callback so)
            for (Map.Entry<String, String> e : p.entrySet())
                if (e.getKey().startsWith("oauth_") && !oauth.containsKey(e.getKey())) oauth.put(e.getKey(), e.getValue());
            Object res;
            synchronized (this) {
                // route runs under this object's lock, the same one tweet() takes, so token maps
                // and the tweet list are changed by one caller at a time.
                res = route(ex.getRequestMethod(), path, p, oauth);
            }
            // The reply's form is told apart by its Java type and, for strings, by the first
            // character, following the contract on route.
            if (res instanceof byte[]) {
                out = (byte[]) res;
                type = "image/png";
            } else if (res instanceof JSONObject) {
                out = res.toString().getBytes(StandardCharsets.UTF_8);
            } else if (((String) res).startsWith("<")) {
                out = ((String) res).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (((String) res).startsWith("?")) {
                // The authorize form's answer: back to the app's callback
                ex.getResponseHeaders().set("Location", ((String) res).substring(1));
                // A 302 with an empty body; the browser follows Location back to the app's
                // callback.
                status = 302;
                out = new byte[0];
            } else {
                out = ((String) res).getBytes(StandardCharsets.UTF_8);
                type = "application/x-www-form-urlencoded";
            }
        } catch (Fail f) {
            // A Fail keeps its own status and code; any other exception, such as a
            // NumberFormatException from a non-numeric count, becomes 500 with code 131 and the
            // exception text as message.
            status = f.status;
            out = ("{\"errors\":[{\"code\":" + f.code + ",\"message\":" + JSONObject.quote(f.getMessage()) + "}]}")
                    .getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            out = ("{\"errors\":[{\"code\":131,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}]}")
                    .getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer there is no body; otherwise the exact byte count is sent
        // as Content-Length.
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /**
     * The answer: a JSONObject, form-encoded text, an HTML page ("<..."), a redirect ("?" + URL) or
     * PNG bytes.
     */
    private Object route(String method, String path, Map<String, String> p, Map<String, String> oauth)
            throws JSONException, IOException {
        // Each /oauth/ call except the browser-facing authorize page must carry a consumer key;
        // only its presence is checked, not its value.
        if (path.startsWith("/oauth/") && !path.equals("/oauth/authorize") && oauth.get("oauth_consumer_key") == null)
            throw new Fail(401, 32, "Could not authenticate you.");
        if (method.equals("POST") && path.equals("/oauth/request_token")) {
            String callback = oauth.get("oauth_callback");
            if (callback == null) throw new Fail(401, 32, "Callback URL not approved for this client application.");
            String token = UUID.randomUUID().toString(), secret = UUID.randomUUID().toString();
            // The verifier and screen name slots stay null until the user approves on the
            // authorize page.
            requestTokens.put(token, new String[]{secret, callback, null, null});
            return "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true";
        }
        if (path.equals("/oauth/authorize")) {
            String token = p.get("oauth_token");
            String[] rt = token == null ? null : requestTokens.get(token);
            // An unknown or already used token gets a page with status 200, not an error answer.
            if (rt == null) return "<html><body><p>This page is no longer valid.</p></body></html>";
            if (method.equals("GET")) {
                // The form has no action, so it posts back to this URL and the POST branch below
                // reads oauth_token from the hidden field.
                return "<html><body><form method=\"post\"><p>Authorize The Farm to use your account?</p>"
                        + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\">"
                        + "<input name=\"screen_name\" placeholder=\"Username\">"
                        + "<button name=\"allow\" value=\"1\">Authorize app</button>"
                        + "<button name=\"deny\" value=\"1\">Cancel</button></form></body></html>";
            }
            String back = rt[1] + (rt[1].contains("?") ? "&" : "?");
            // Cancel or an empty name drops the request token and sends denied=token to the
            // callback, so that token can never be exchanged.
            if (p.containsKey("deny") || blank(p.get("screen_name"))) {
                requestTokens.remove(token);
                return "?" + back + "denied=" + token;
            }
            // A fresh verifier and the typed name are stored in the request token; access_token
            // must present exactly this verifier.
            rt[2] = UUID.randomUUID().toString();
            rt[3] = p.get("screen_name");
            return "?" + back + "oauth_token=" + token + "&oauth_verifier=" + rt[2];
        }
        if (method.equals("POST") && path.equals("/oauth/access_token")) {
            // String.valueOf turns a missing token into the key "null", which is never issued, so
            // the lookup fails into the Invalid request token answer.
            String[] rt = requestTokens.get(String.valueOf(oauth.get("oauth_token")));
            if (rt == null || rt[2] == null || !rt[2].equals(oauth.get("oauth_verifier")))
                throw new Fail(401, 89, "Invalid request token.");
            // Each request token can be exchanged only once.
            requestTokens.remove(oauth.get("oauth_token"));
            String[] at = signIn(rt[3]);
            // The user id here matches the one reported in tweets by this name.
            return "oauth_token=" + at[0] + "&oauth_token_secret=" + at[1] + "&user_id=" + user(rt[3])
                    + "&screen_name=" + enc(rt[3]);
        }
        // Every name under /profile_images/ gets the same 48×48 single-colour PNG; no access token
        // is needed since this comes before the token check.
        if (method.equals("GET") && path.startsWith("/profile_images/")) {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, 0x55acee);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            return png.toByteArray();
        }
        // Any other path outside /1.1/ is 404 before any token is looked at.
        if (!path.startsWith("/1.1/")) throw new Fail(404, 34, "Sorry, that page does not exist.");
        // The token must be one issued by access_token; signatures and secrets are not checked.
        String[] at = accessTokens.get(String.valueOf(oauth.get("oauth_token")));
        if (at == null) throw new Fail(401, 89, "Invalid or expired token.");
        if (method.equals("GET") && path.equals("/1.1/search/tweets.json")) return search(p);
        if (method.equals("POST") && path.equals("/1.1/statuses/update.json")) {
            String text = p.get("status");
            if (blank(text)) throw new Fail(403, 170, "Missing required parameter: status.");
            // Posted as the token's owner; the reply is the tweet just appended, which is always
            // the list's last entry.
            tweet(at[1], text);
            return status(tweets.get(tweets.size() - 1));
        }
        // Known paths called with the wrong method also end here.
        throw new Fail(404, 34, "Sorry, that page does not exist.");
    }

    /**
     * Newest first: the tweets with every word of q (whole words, any case) with since_id &lt; id
     * &lt;= max_id, at most count (default 15). next_results asks for the older ones, refresh_url
     * for newer ones.
     */
    private JSONObject search(Map<String, String> p) throws JSONException, IOException {
        String q = p.get("q");
        if (blank(q)) throw new Fail(400, 25, "Query parameters are missing.");
        // count is capped at 100; a non-numeric value throws and becomes a 500 answer.
        int count = p.containsKey("count") ? Math.min(100, Integer.parseInt(p.get("count"))) : 15;
        long since = p.containsKey("since_id") ? Long.parseLong(p.get("since_id")) : 0;
        long max = p.containsKey("max_id") ? Long.parseLong(p.get("max_id")) : Long.MAX_VALUE;
        JSONArray statuses = new JSONArray();
        // top starts at since so refresh_url keeps the same since_id when nothing newer matched;
        // last ends as the oldest id returned.
        long top = since, last = 0;
        boolean more = false;
        // Walks from the end, newest first, since ids rise with list position.
        for (int i = tweets.size() - 1; i >= 0; i--) {
            Object[] t = tweets.get(i);
            long id = (Long) t[0];
            if (id <= since || id > max || !matches((String) t[1], q)) continue;
            // One match past count is only used to learn that more exist; it is not returned.
            if (statuses.length() == count) {
                more = true;
                break;
            }
            statuses.put(status(t));
            top = Math.max(top, id);
            last = id;
        }
        // Example: the twelve seed tweets with q=#farm and count=5 return ids ending 012 to 008;
        // max_id and refresh_url's since_id are ...012, and next_results asks for max_id ...007.
        JSONObject meta = new JSONObject().put("completed_in", 0.01).put("max_id", top).put("since_id", since)
                .put("count", count).put("query", enc(q))
                .put("refresh_url", "?since_id=" + top + "&q=" + enc(q) + "&result_type=recent&include_entities=1");
        if (more) meta.put("next_results", "?max_id=" + (last - 1) + "&q=" + enc(q) + "&count=" + count
                + "&include_entities=1&result_type=recent");
        return new JSONObject().put("statuses", statuses).put("search_metadata", meta);
    }

    private static boolean matches(String text, String q) {
        // Text splits at any character other than letters, digits, _, # and @, so "gala!" gives
        // "gala" while "#farm" stays whole; hence "farm" does not match "#farm".
        List<String> words = Arrays.asList(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}_#@]+"));
        // Every whitespace-separated query word must appear; trim keeps a leading space from
        // yielding an empty first word.
        for (String w : q.toLowerCase(Locale.ROOT).trim().split("\\s+")) if (!words.contains(w)) return false;
        return true;
    }

    private JSONObject status(Object[] t) throws JSONException {
        String name = (String) t[3];
        // The image URL points back at this server's own port, answered by the /profile_images/
        // branch.
        String image = "http://127.0.0.1:" + port() + "/profile_images/" + name + ".png";
        // The user's created_at is always the epoch, Date(0).
        JSONObject user = new JSONObject().put("id", user(name)).put("name", name)
                .put("screen_name", name).put("profile_image_url", image).put("profile_image_url_https", image)
                .put("created_at", date(new Date(0)));
        return new JSONObject().put("id", t[0]).put("text", t[1])
                .put("created_at", date((Date) t[2])).put("user", user);
    }

    private static String date(Date d) {
        // Twitter's created_at form, e.g. "Thu Jan 01 00:00:00 +0000 1970", in UTC with English
        // names whatever the default locale.
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        // Null or empty input gives an empty map; "a&b=1" gives a → "" and b → "1"; a repeated key
        // keeps its last value.
        if (raw != null && !raw.isEmpty()) for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            m.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    private static String enc(String s) throws IOException {
        // URLEncoder writes spaces as "+" and a literal "+" as %2B, so this replace only turns
        // spaces into %20: "a b" becomes "a%20b".
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }

    private static boolean blank(String s) {
        // Null, empty and whitespace-only strings all count as blank.
        return s == null || s.trim().isEmpty();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }
}
