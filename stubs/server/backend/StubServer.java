/*
 * Stand-in for the app's JSON backend (UrlUtils.BASE_URL) and for Qiniu's form upload server,
 * which can't be had here. It keeps members, pets, articles, votes, follows, comments and
 * uploaded pictures in memory and answers from that state. Replies are {"err":200,"data":...}, or
 * {"err":<code>,"msg":<reason>} for a refusal. The caller is the pet_uid that the app adds to
 * every request. Pictures are posted to /qiniu/ (multipart: token, key, file; the token is
 * checked against ilovepet.qiniu.secret_key) and served from /qiniu/<key>.
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=backend.StubServer -Dexec.classpathScope=test
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    static final int PAGE_SIZE = 20;

    static class Member {
        int id;
        String login;
        String password;
        String nickname = "";
        String avatar = "";
        int gender;
        int createdAt = now();
        Set<Integer> following = new TreeSet<>();
        JsonObject pet;
    }

    static class Article {
        int id;
        int uid;
        String description;
        String image;
        int createdAt = now();
        int commentNumber;
        Set<Integer> voters = new TreeSet<>();
    }

    static class Comment {
        int id;
        int articleId;
        int uid;
        int atUid;
        String content;
        int createdAt = now();
    }

    static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request as read off the socket, and where its answer goes. */
    static class Exchange {
        String method;
        URI uri;
        Map<String, String> headers = new HashMap<>();
        byte[] body;
        OutputStream out;
    }

    private final ServerSocket socket;
    private final String secretKey;
    private final Map<Integer, Member> members = new LinkedHashMap<>();
    private final List<Article> articles = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 1;

    public StubServer(int port, String secretKey) throws IOException {
        this.secretKey = secretKey;
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            while (true) {
                try {
                    Socket client = socket.accept();
                    Thread worker = new Thread(() -> serve(client));
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** HTTP/1.1, one request a connection: request line, headers, a body of Content-Length. */
    private void serve(Socket client) {
        try (Socket connection = client) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
            Exchange exchange = new Exchange();
            String[] request = readLine(in).split(" ");
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                exchange.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            exchange.method = request[0];
            exchange.uri = URI.create(request[1]);
            exchange.body = new byte[Integer.parseInt(exchange.headers.getOrDefault("content-length", "0"))];
            in.readFully(exchange.body);
            exchange.out = connection.getOutputStream();
            handle(exchange);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            line.write(c);
        }
        return line.toString("ISO-8859-1").trim();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8000,
                System.getProperty("ilovepet.qiniu.secret_key", "stub-secret"));
        String base = "http://127.0.0.1:" + server.getPort() + "/";
        System.out.println("Stand-in backend on " + base + "; point the app at it with -Dilovepet.base_url=" + base
                + " -Dilovepet.qiniu.upload_host=" + base + "qiniu/ -Dilovepet.qiniu.download_url=" + base + "qiniu/");
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private void handle(Exchange exchange) throws IOException {
        byte[] body = exchange.body;
        String path = exchange.uri.getPath();
        try {
            if (path.startsWith("/qiniu/")) {
                if (exchange.method.equals("POST")) {
                    receiveUpload(exchange, body);
                } else {
                    byte[] file = file(path.substring("/qiniu/".length()));
                    send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, "image/jpeg");
                }
                return;
            }
            Map<String, String> params = query(exchange.uri.getRawQuery());
            if (body.length > 0) {
                JsonObject json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                    params.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
            JsonObject reply;
            synchronized (this) {
                reply = answer(path, params);
            }
            reply.addProperty("err", 200);
            send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (Refusal refusal) {
            JsonObject reply = new JsonObject();
            reply.addProperty("err", refusal.code);
            reply.addProperty("msg", refusal.getMessage());
            send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0], "text/plain");
        }
    }

    private JsonObject answer(String path, Map<String, String> p) throws Refusal {
        JsonObject reply = new JsonObject();
        int caller = intParam(p, "pet_uid");
        switch (path) {
            case "/member/login/": {
                Member member = findLogin(p.get("login"));
                if (member == null || !member.password.equals(p.get("password"))) {
                    throw new Refusal(401, "用户名或密码错误");
                }
                reply.add("data", memberJson(member, true));
                break;
            }
            case "/member/register/": {
                String login = p.get("login");
                if (login == null || login.isEmpty() || p.get("password") == null || p.get("password").isEmpty()) {
                    throw new Refusal(400, "请填写账号和密码");
                }
                reply.add("data", memberJson(register(login, p.get("password")), true));
                break;
            }
            case "/member/get_first_pet/": {
                Member member = member(caller);
                if (member.pet == null) {
                    throw new Refusal(404, "还没有宠物");
                }
                reply.add("data", member.pet);
                break;
            }
            case "/member/set_profile_and_pet/": {
                Member member = member(caller);
                member.nickname = p.get("nickname");
                member.gender = intParam(p, "gender");
                member.avatar = p.get("avatar");
                if (member.pet == null) {
                    member.pet = new JsonObject();
                    member.pet.addProperty("id", nextId++);
                }
                for (String field : new String[]{"nickname", "gender", "avatar", "born", "species", "breed"}) {
                    member.pet.addProperty(field, p.get(field));
                }
                member.pet.addProperty("gender", member.gender);
                reply.add("data", memberJson(member, false));
                break;
            }
            case "/member/change_nickname_and_gender/":
            case "/member/change_nickname/":
            case "/member/change_avatar/": {
                Member member = member(caller);
                if (p.containsKey("nickname")) {
                    member.nickname = p.get("nickname");
                }
                if (p.containsKey("gender")) {
                    member.gender = intParam(p, "gender");
                }
                if (p.containsKey("avatar")) {
                    member.avatar = p.get("avatar");
                }
                reply.add("data", memberJson(member, false));
                break;
            }
            case "/member/get_profile/":
                reply.add("data", memberJson(member(intParam(p, "uid")), false));
                break;
            case "/member/add_follow/":
            case "/member/cancel_follow/": {
                Member member = member(caller);
                int followed = member(intParam(p, "followed_uid")).id;
                if (path.contains("add")) {
                    member.following.add(followed);
                } else {
                    member.following.remove(followed);
                }
                reply.add("data", new Gson().toJsonTree(member.following));
                break;
            }
            case "/member/get_followed_article_list/": {
                Set<Integer> following = member(caller).following;
                List<Article> list = new ArrayList<>();
                for (Article article : articles) {
                    if (following.contains(article.uid)) {
                        list.add(article);
                    }
                }
                reply.add("data", page(list, intParam(p, "page"), caller));
                break;
            }
            case "/article/publish/": {
                Article article = new Article();
                article.id = nextId++;
                article.uid = member(caller).id;
                article.description = p.get("description");
                article.image = p.get("image");
                articles.add(article);
                reply.add("data", articleJson(article, caller));
                break;
            }
            case "/article/latest/":
                reply.add("data", page(articles, intParam(p, "page"), caller));
                break;
            case "/article/up/":
            case "/article/cancel_up/": {
                Article article = article(intParam(p, "article_id"));
                if (path.contains("cancel")) {
                    article.voters.remove(member(caller).id);
                } else {
                    article.voters.add(member(caller).id);
                }
                reply.add("data", articleJson(article, caller));
                break;
            }
            case "/article/remove/": {
                Article article = article(intParam(p, "article_id"));
                if (article.uid != caller) {
                    throw new Refusal(403, "只能删除自己的记录");
                }
                articles.remove(article);
                break;
            }
            case "/article/get_time_line/": {
                Member member = member(intParam(p, "uid"));
                List<Article> list = new ArrayList<>();
                for (Article article : articles) {
                    if (article.uid == member.id) {
                        list.add(article);
                    }
                }
                int fans = 0;
                for (Member other : members.values()) {
                    fans += other.following.contains(member.id) ? 1 : 0;
                }
                reply.add("data", page(list, 0, caller));
                reply.addProperty("total", list.size());
                reply.addProperty("guanzhu", member.following.size());
                reply.addProperty("fensi", fans);
                reply.add("user", totalUserJson(member));
                break;
            }
            case "/comment/get/": {
                Article article = article(intParam(p, "article_id"));
                List<Comment> list = new ArrayList<>();
                for (Comment comment : comments) {
                    if (comment.articleId == article.id) {
                        list.add(0, comment);
                    }
                }
                JsonArray data = new JsonArray();
                int from = intParam(p, "page") * PAGE_SIZE;
                for (int i = from; i < list.size() && i < from + PAGE_SIZE; i++) {
                    data.add(commentJson(list.get(i)));
                }
                reply.add("data", data);
                reply.add("article", articleJson(article, caller));
                break;
            }
            case "/comment/publish_normal/":
            case "/comment/publish_at/": {
                Article article = article(intParam(p, "article_id"));
                Comment comment = new Comment();
                comment.id = nextId++;
                comment.articleId = article.id;
                comment.uid = member(caller).id;
                comment.content = p.get("content");
                if (path.endsWith("publish_at/")) {
                    comment.atUid = comment(intParam(p, "at_comment_id")).uid;
                }
                comments.add(comment);
                article.commentNumber++;
                reply.add("data", commentJson(comment));
                break;
            }
            default:
                throw new Refusal(404, "没有这个接口: " + path);
        }
        return reply;
    }

    public synchronized Member register(String login, String password) throws Refusal {
        if (findLogin(login) != null) {
            throw new Refusal(409, "该账号已被注册");
        }
        Member member = new Member();
        member.id = nextId++;
        member.login = login;
        member.password = password;
        member.nickname = login;
        members.put(member.id, member);
        return member;
    }

    public synchronized byte[] file(String key) {
        return files.get(key);
    }

    private Member findLogin(String login) {
        for (Member member : members.values()) {
            if (member.login.equals(login)) {
                return member;
            }
        }
        return null;
    }

    private Member member(int id) throws Refusal {
        Member member = members.get(id);
        if (member == null) {
            throw new Refusal(401, "请先登录");
        }
        return member;
    }

    private Article article(int id) throws Refusal {
        for (Article article : articles) {
            if (article.id == id) {
                return article;
            }
        }
        throw new Refusal(404, "这条记录不存在");
    }

    private Comment comment(int id) throws Refusal {
        for (Comment comment : comments) {
            if (comment.id == id) {
                return comment;
            }
        }
        throw new Refusal(404, "这条评论不存在");
    }

    /** Newest first, PAGE_SIZE a page. */
    private JsonArray page(List<Article> list, int page, int caller) {
        JsonArray data = new JsonArray();
        for (int i = list.size() - 1 - page * PAGE_SIZE, n = 0; i >= 0 && n < PAGE_SIZE; i--, n++) {
            data.add(articleJson(list.get(i), caller));
        }
        return data;
    }

    private JsonObject userJson(Member member) {
        JsonObject json = new JsonObject();
        json.addProperty("id", member.id);
        json.addProperty("login", member.login);
        json.addProperty("nickname", member.nickname);
        json.addProperty("gender", member.gender);
        json.addProperty("avatar", member.avatar);
        return json;
    }

    private JsonObject memberJson(Member member, boolean withPassword) {
        JsonObject json = userJson(member);
        if (withPassword) {
            json.addProperty("password", member.password);
        }
        JsonArray pets = new JsonArray();
        if (member.pet != null) {
            pets.add(member.pet);
        }
        json.add("pets", pets);
        return json;
    }

    private JsonObject totalUserJson(Member member) {
        JsonObject json = userJson(member);
        json.addProperty("created_at", member.createdAt);
        json.addProperty("born", 0);
        if (member.pet != null) {
            json.add("breed", member.pet.get("breed"));
            json.add("species", member.pet.get("species"));
            try {
                long born = new SimpleDateFormat("yyyy-M-d").parse(member.pet.get("born").getAsString()).getTime();
                json.addProperty("born", (int) (born / 1000));
            } catch (ParseException | RuntimeException e) {
                // no birthday given
            }
        }
        return json;
    }

    private JsonObject articleJson(Article article, int caller) {
        JsonObject json = new JsonObject();
        json.addProperty("id", article.id);
        json.addProperty("description", article.description);
        json.addProperty("image", article.image);
        json.addProperty("big_image", article.image);
        json.addProperty("origin_image", article.image);
        json.addProperty("vote", article.voters.size());
        json.addProperty("voted", article.voters.contains(caller) ? 1 : 0);
        json.add("user", userJson(members.get(article.uid)));
        json.addProperty("comment_number", article.commentNumber);
        json.addProperty("created_at", article.createdAt);
        return json;
    }

    private JsonObject commentJson(Comment comment) {
        JsonObject json = new JsonObject();
        json.addProperty("id", comment.id);
        json.addProperty("article_id", comment.articleId);
        json.addProperty("content", comment.content);
        json.add("user", userJson(members.get(comment.uid)));
        if (comment.atUid != 0) {
            json.add("at_user", userJson(members.get(comment.atUid)));
        }
        json.addProperty("created_at", comment.createdAt);
        return json;
    }

    /** Qiniu's form upload: token, key and file as multipart fields, answered with key and hash. */
    private void receiveUpload(Exchange exchange, byte[] body) throws IOException {
        Matcher boundary = Pattern.compile("boundary=(.+)").matcher(exchange.headers.get("content-type"));
        Map<String, byte[]> fields = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : boundary.find() ? text.split("--" + Pattern.quote(boundary.group(1))) : new String[0]) {
            int start = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (start > 0 && name.find() && name.start() < start) {
                fields.put(name.group(1), part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        JsonObject reply = new JsonObject();
        if (!fields.containsKey("token") || !validToken(new String(fields.get("token"), StandardCharsets.UTF_8))) {
            reply.addProperty("error", "bad token");
            send(exchange, 401, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        // Qiniu's form upload treats key as optional and, without it, names the file from the
        // policy or the file's hash; this stub refuses such an upload with 400.
        if (!fields.containsKey("key") || !fields.containsKey("file")) {
            reply.addProperty("error", "key and file are required");
            send(exchange, 400, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        String key = new String(fields.get("key"), StandardCharsets.UTF_8);
        synchronized (this) {
            files.put(key, fields.get("file"));
        }
        reply.addProperty("key", key);
        try {
            // For a file of up to 4 MB, Qiniu's hash is the URL-safe Base64 of a one-byte prefix
            // followed by the SHA-1, and larger files are hashed block by block; this stub encodes
            // the bare SHA-1 of the whole file.
            reply.addProperty("hash", Base64.getUrlEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-1").digest(fields.get("file"))));
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** access key : URL-safe Base64 HMAC-SHA1 of the encoded policy : encoded policy with a scope. */
    private boolean validToken(String token) {
        String[] parts = token.split(":");
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] sign = mac.doFinal(parts[2].getBytes(StandardCharsets.UTF_8));
            JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            // Only the signature, the presence of a scope and the deadline are checked. The access
            // key in parts[0] is ignored, one secret key serves every token, and any bucket or key
            // named in the scope is accepted. Qiniu picks the secret by access key and holds the
            // upload to the scope's bucket and, when the scope names one, its key.
            return parts.length == 3 && Base64.getUrlEncoder().encodeToString(sign).equals(parts[1])
                    && policy.has("scope") && policy.get("deadline").getAsLong() > now();
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static int intParam(Map<String, String> params, String name) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Qiniu's SDK takes an answer without X-Reqid for another server's. */
    private static void send(Exchange exchange, int status, byte[] body, String type) throws IOException {
        String head = "HTTP/1.1 " + status + " Stub\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nX-Reqid: stub-" + System.nanoTime() + "\r\nConnection: close\r\n\r\n";
        exchange.out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        exchange.out.write(body);
        exchange.out.flush();
    }
}
