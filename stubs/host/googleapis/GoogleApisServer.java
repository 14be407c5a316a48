// Stand-in for Google's servers behind Drive v3, Gmail v1 and Classroom v1: a small replacement
// server on the JDK's com.sun.net.httpserver that the real Google API client libraries talk to once
// pointed at rootUrl() (setRootUrl). It answers just the calls this app makes, with JSON in the
// shape the client libraries parse, and keeps what it is sent in memory. Drive: files and folders;
// list with the query forms the app sends (name = '...', mimeType = '...', '<id>' in parents,
// trashed = false/true, joined by "and"); create as metadata only or with content (resumable,
// multipart and media uploads); get (metadata, alt=media); delete. Gmail: users/{id}/messages/send,
// keeping each raw message's MIME text. Classroom: courses, their students (profile photos served
// over HTTPS on a second loopback port, since the app prefixes the scheme-relative photo URL with
// "https:"; start() makes the JVM's default HTTPS trust this server's self-signed certificate, made
// with the JDK's keytool, and close() restores it), guardians, course work list/create/get, and
// student submissions list/patch (draftGrade, assignedGrade). Requests must carry
// "Authorization: Bearer <token>" (the GoogleAccountCredential stand-in sends "stub-<account>");
// without it the answer is 401. Tests and tries fill it through the add... methods. Not Google.
package googleapis;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class GoogleApisServer implements AutoCloseable {
    public static final String FOLDER = "application/vnd.google-apps.folder";

    /** A Drive file or folder; parent is the parent's id ("root" for the top level); content is null for folders. */
    public record DriveFile(String id, String name, String mimeType, String parent, byte[] content, String account) {}
    /** A message sent through Gmail: the account that sent it, the userId of the call, and the MIME text. */
    public record SentMessage(String id, String account, String userId, String mime) {}
    public record Course(String id, String name, String courseState) {}
    public record Student(String courseId, String userId, String givenName, String familyName, String email) {}
    public record Guardian(String studentUserId, String guardianId, String fullName, String email) {}
    public record CourseWork(String id, String courseId, String title, String description, Double maxPoints,
                             String workType, String state, boolean associatedWithDeveloper) {}
    /** patched: a patch call reached it. */
    public record Submission(String id, String courseId, String courseWorkId, String userId, Double assignedGrade,
                             Double draftGrade, boolean patched) {}

    private record Reply(int status, String type, byte[] body, Map<String, String> headers) {}
    private record Upload(JsonObject metadata, String mimeType, ByteArrayOutputStream data, String account) {}

    private static final class ApiError extends RuntimeException {
        final int code;
        final String status;

        ApiError(int code, String status, String message) {
            super(message);
            this.code = code;
            this.status = status;
        }
    }

    private static final char[] PASSWORD = "googleapis-stub".toCharArray();
    private static final Pattern CLAUSE = Pattern.compile("\\s*(?:(name|mimeType)\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'"
            + "|'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents|trashed\\s*=\\s*(true|false))\\s*(?:and\\b|$)");
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (?:(\\d+)-(\\d+)|\\*)/(\\d+|\\*)");

    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool;
    private final SSLSocketFactory previousHttpsFactory;
    private final Map<String, DriveFile> files = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final List<SentMessage> sent = new ArrayList<>();
    private final List<Course> courses = new ArrayList<>();
    private final List<Student> students = new ArrayList<>();
    private final List<Guardian> guardians = new ArrayList<>();
    private final Map<String, CourseWork> courseWork = new LinkedHashMap<>();
    private final Map<String, Submission> submissions = new LinkedHashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private int nextId;

    private GoogleApisServer() throws IOException, GeneralSecurityException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "googleapis-stub");
            t.setDaemon(true);
            return t;
        });
        KeyStore keys = keyStore();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("photos", keys.getCertificate("photos"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);

        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        https.createContext("/photos/", this::servePhoto);
        https.setExecutor(pool);
        http.start();
        https.start();
        previousHttpsFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
    }

    /** Starts the server on free loopback ports. */
    public static GoogleApisServer start() throws IOException {
        try {
            return new GoogleApisServer();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** "http://127.0.0.1:<port>/", for the clients' setRootUrl. */
    public String rootUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
        HttpsURLConnection.setDefaultSSLSocketFactory(previousHttpsFactory);
    }

    // ---- filling it ----

    public synchronized void addCourse(String id, String name, String courseState) {
        courses.add(new Course(id, name, courseState));
    }

    /** The student's photo is served at the profile's photoUrl. */
    public synchronized void addStudent(String courseId, String userId, String givenName, String familyName, String email) {
        students.add(new Student(courseId, userId, givenName, familyName, email));
    }

    public synchronized void addGuardian(String studentUserId, String fullName, String email) {
        guardians.add(new Guardian(studentUserId, "g" + ++nextId, fullName, email));
    }

    /** Returns the new course work's id. */
    public synchronized String addCourseWork(String courseId, String title, String description, Double maxPoints,
                                             boolean associatedWithDeveloper) {
        String id = "cw" + ++nextId;
        courseWork.put(id, new CourseWork(id, courseId, title, description, maxPoints, "ASSIGNMENT", "PUBLISHED",
                associatedWithDeveloper));
        return id;
    }

    /** Sets the grades of a student's submission for the course work (made if missing). */
    public synchronized void setGrade(String courseWorkId, String userId, Double assignedGrade, Double draftGrade) {
        Submission s = submission(courseWork.get(courseWorkId), userId);
        submissions.put(s.id(), new Submission(s.id(), s.courseId(), s.courseWorkId(), s.userId(), assignedGrade,
                draftGrade, false));
    }

    /** Adds a Drive file at a path from the root ("A/B/name"), making the missing folders; returns its id. */
    public synchronized String addFile(String path, byte[] content) {
        String parent = "root";
        String[] names = path.split("/");
        for (int i = 0; i < names.length - 1; i++) {
            DriveFile folder = child(parent, names[i]);
            parent = folder != null ? folder.id() : put(names[i], FOLDER, parent, null, null).id();
        }
        return put(names[names.length - 1], "application/octet-stream", parent, content, null).id();
    }

    // ---- what it keeps ----

    public synchronized List<DriveFile> files() {
        return new ArrayList<>(files.values());
    }

    /** The last made Drive file at a path from the root ("A/B/name"), or null. */
    public synchronized DriveFile file(String path) {
        DriveFile f = null;
        String parent = "root";
        for (String name : path.split("/")) {
            f = child(parent, name);
            if (f == null) {
                return null;
            }
            parent = f.id();
        }
        return f;
    }

    public synchronized List<SentMessage> sentMessages() {
        return new ArrayList<>(sent);
    }

    public synchronized List<CourseWork> courseWork() {
        return new ArrayList<>(courseWork.values());
    }

    public synchronized List<Submission> submissions() {
        return new ArrayList<>(submissions.values());
    }

    /** The JPEG served as the student's profile photo. */
    public synchronized byte[] photo(String userId) {
        return photos.computeIfAbsent(userId, GoogleApisServer::makePhoto);
    }

    // ---- requests ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Any non-empty bearer token is accepted and used only to name the account, with a
            // "stub-" prefix dropped. Google, by contrast, verifies the token.
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() == 7) {
                throw new ApiError(401, "UNAUTHENTICATED", "Request is missing required authentication credential.");
            }
            String token = auth.substring(7);
            String account = token.startsWith("stub-") ? token.substring(5) : token;
            String method = ex.getRequestMethod();
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            byte[] body = body(ex);
            Map<String, String> params = params(ex.getRequestURI().getRawQuery());
            if (override != null) {
                method = override;
                if (method.equals("GET")) {
                    params.putAll(params(new String(body, StandardCharsets.UTF_8)));
                }
            }
            synchronized (this) {
                reply = route(method, ex.getRequestURI().getPath(), params, body, ex.getRequestHeaders(), account);
            }
        } catch (ApiError e) {
            reply = error(e.code, e.status, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(400, "INVALID_ARGUMENT", "Stub server could not answer: " + e);
        }
        send(ex, reply);
    }

    private Reply route(String method, String path, Map<String, String> params, byte[] body, Headers headers,
                        String account) {
        String[] at;
        if ((at = at(method, path, "GET /drive/v3/files")) != null) {
            return driveList(params.get("q"));
        } else if ((at = at(method, path, "POST /drive/v3/files")) != null) {
            return json(200, fileJson(create(json(body), null, null, account)));
        } else if ((at = at(method, path, "GET /drive/v3/files/*")) != null) {
            return "media".equals(params.get("alt")) ? media(driveFile(at[0]), headers) : json(200, fileJson(driveFile(at[0])));
        } else if ((at = at(method, path, "GET /download/drive/v3/files/*")) != null) {
            return media(driveFile(at[0]), headers);
        } else if ((at = at(method, path, "DELETE /drive/v3/files/*")) != null) {
            delete(driveFile(at[0]).id());
            return new Reply(204, null, new byte[0], Map.of());
        } else if ((at = at(method, path, "POST /upload/drive/v3/files")) != null) {
            return upload(params, body, headers, account);
        } else if ((at = at(method, path, "PUT /upload/drive/v3/files")) != null) {
            return uploadChunk(params.get("upload_id"), body, headers);
        } else if ((at = at(method, path, "POST /gmail/v1/users/*/messages/send")) != null) {
            return send(at[0], json(body), account);
        } else if ((at = at(method, path, "GET /v1/courses")) != null) {
            // Parameters such as courseStates, teacherId and studentId are ignored, so every added
            // course is listed whatever its state. Classroom filters the list by them.
            return page(courses, this::courseJson, "courses", params, 0);
        } else if ((at = at(method, path, "GET /v1/courses/*/students")) != null) {
            String id = course(at[0]).id();
            return page(students.stream().filter(s -> s.courseId().equals(id)).toList(), this::studentJson,
                    "students", params, 30);
        } else if ((at = at(method, path, "GET /v1/userProfiles/*/guardians")) != null) {
            String student = at[0];
            List<String> ids = students.stream().filter(s -> student.equals(s.userId()) || student.equals(s.email()))
                    .map(Student::userId).toList();
            return page(guardians.stream().filter(g -> student.equals("-") || ids.contains(g.studentUserId())
                    || student.equals(g.studentUserId())).toList(), this::guardianJson, "guardians", params, 0);
        } else if ((at = at(method, path, "GET /v1/courses/*/courseWork")) != null) {
            String id = course(at[0]).id();
            return page(courseWork.values().stream().filter(w -> w.courseId().equals(id)).toList(),
                    this::courseWorkJson, "courseWork", params, 0);
        } else if ((at = at(method, path, "POST /v1/courses/*/courseWork")) != null) {
            course(at[0]);
            JsonObject o = json(body);
            String id = "cw" + ++nextId;
            CourseWork w = new CourseWork(id, at[0], string(o, "title"), string(o, "description"),
                    o.has("maxPoints") ? o.get("maxPoints").getAsDouble() : null,
                    o.has("workType") ? string(o, "workType") : "ASSIGNMENT",
                    o.has("state") ? string(o, "state") : "DRAFT", true);
            courseWork.put(id, w);
            return json(200, courseWorkJson(w));
        } else if ((at = at(method, path, "GET /v1/courses/*/courseWork/*")) != null) {
            return json(200, courseWorkJson(courseWork(at[0], at[1])));
        } else if ((at = at(method, path, "GET /v1/courses/*/courseWork/*/studentSubmissions")) != null) {
            CourseWork w = courseWork(at[0], at[1]);
            String userId = params.get("userId");
            List<Submission> list = new ArrayList<>();
            for (Student s : students) {
                if (s.courseId().equals(w.courseId()) && (userId == null || userId.equals(s.userId())
                        || userId.equals(s.email()) || userId.equals("me") && account.equals(s.email()))) {
                    list.add(submission(w, s.userId()));
                }
            }
            return page(list, this::submissionJson, "studentSubmissions", params, 0);
        } else if ((at = at(method, path, "PATCH /v1/courses/*/courseWork/*/studentSubmissions/*")) != null) {
            return patch(courseWork(at[0], at[1]), at[2], params.get("updateMask"), json(body));
        }
        throw new ApiError(404, "NOT_FOUND", "No such call on this stub: " + method + " " + path);
    }

    /** The path's "*" segments if method and path match the pattern, else null. */
    private static String[] at(String method, String path, String pattern) {
        String[] p = pattern.split(" ", 2);
        String[] want = p[1].split("/");
        String[] have = path.split("/");
        if (!method.equals(p[0]) || want.length != have.length) {
            return null;
        }
        List<String> found = new ArrayList<>();
        for (int i = 0; i < want.length; i++) {
            if (want[i].equals("*")) {
                found.add(have[i]);
            } else if (!want[i].equals(have[i])) {
                return null;
            }
        }
        return found.toArray(new String[0]);
    }

    // ---- Drive ----

    private Reply driveList(String q) {
        Predicate<DriveFile> test = f -> true;
        Matcher m = CLAUSE.matcher(q == null ? "" : q);
        int pos = 0;
        while (q != null && pos < q.length()) {
            if (!m.region(pos, q.length()).lookingAt() || m.end() == pos) {
                throw new ApiError(400, "INVALID_ARGUMENT", "Invalid Value (query form not supported here): " + q);
            }
            if (m.group(1) != null) {
                String field = m.group(1);
                String value = unescape(m.group(2));
                test = test.and(f -> value.equals(field.equals("name") ? f.name() : f.mimeType()));
            } else if (m.group(3) != null) {
                String parent = unescape(m.group(3));
                test = test.and(f -> parent.equals(f.parent()));
            } else if (m.group(4).equals("true")) {
                // Nothing here is ever trashed, so a trashed = true clause matches no file. Drive
                // would list the trashed files.
                test = f -> false;
            }
            pos = m.end();
        }
        // All matches come back on one page with no nextPageToken, and pageSize, orderBy and
        // fields are ignored. Drive pages its results and trims them to the requested fields.
        JsonArray list = new JsonArray();
        files.values().stream().filter(test).forEach(f -> list.add(fileJson(f)));
        JsonObject o = new JsonObject();
        o.addProperty("kind", "drive#fileList");
        o.addProperty("incompleteSearch", false);
        o.add("files", list);
        return json(200, o);
    }

    private static String unescape(String quoted) {
        return quoted.replaceAll("\\\\(.)", "$1");
    }

    private DriveFile create(JsonObject metadata, String mediaType, byte[] content, String account) {
        String parent = metadata.has("parents") ? metadata.getAsJsonArray("parents").get(0).getAsString() : "root";
        if (!parent.equals("root") && !files.containsKey(parent)) {
            throw new ApiError(404, "NOT_FOUND", "File not found: " + parent + ".");
        }
        String type = metadata.has("mimeType") ? string(metadata, "mimeType")
                : mediaType != null ? mediaType : "application/octet-stream";
        return put(metadata.has("name") ? string(metadata, "name") : "Untitled", type, parent,
                type.equals(FOLDER) ? null : content != null ? content : new byte[0], account);
    }

    private DriveFile put(String name, String mimeType, String parent, byte[] content, String account) {
        DriveFile f = new DriveFile("f" + ++nextId, name, mimeType, parent, content, account);
        files.put(f.id(), f);
        return f;
    }

    private DriveFile child(String parent, String name) {
        DriveFile found = null;
        for (DriveFile f : files.values()) {
            if (f.parent().equals(parent) && f.name().equals(name)) {
                found = f;
            }
        }
        return found;
    }

    private DriveFile driveFile(String id) {
        DriveFile f = files.get(id);
        if (f == null) {
            throw new ApiError(404, "NOT_FOUND", "File not found: " + id + ".");
        }
        return f;
    }

    /** Deletes the file, and a folder's contents with it, as Drive does. */
    private void delete(String id) {
        files.remove(id);
        for (DriveFile f : new ArrayList<>(files.values())) {
            if (f.parent().equals(id)) {
                delete(f.id());
            }
        }
    }

    /** alt=media, whole or the requested "Range: bytes=a-b". */
    private Reply media(DriveFile f, Headers headers) {
        if (f.content() == null) {
            throw new ApiError(403, "PERMISSION_DENIED", "Only files with binary content can be downloaded.");
        }
        byte[] content = f.content();
        String range = headers.getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
        if (!m.matches() || content.length == 0) {
            return new Reply(200, f.mimeType(), content, Map.of());
        }
        // A start past the end is clamped to the length and answered with 206 and an empty body.
        // Drive answers such a request with 416.
        int from = (int) Math.min(Long.parseLong(m.group(1)), content.length);
        int to = m.group(2).isEmpty() ? content.length - 1 : (int) Math.min(Long.parseLong(m.group(2)), content.length - 1);
        return new Reply(206, f.mimeType(), Arrays.copyOfRange(content, from, to + 1),
                Map.of("Content-Range", "bytes " + from + "-" + to + "/" + content.length));
    }

    /** POST /upload/drive/v3/files: uploadType resumable (the client's default), multipart or media. */
    private Reply upload(Map<String, String> params, byte[] body, Headers headers, String account) {
        String type = params.getOrDefault("uploadType", "");
        if (type.equals("resumable")) {
            String id = "up" + ++nextId;
            uploads.put(id, new Upload(body.length == 0 ? new JsonObject() : json(body),
                    headers.getFirst("X-Upload-Content-Type"), new ByteArrayOutputStream(), account));
            return new Reply(200, null, new byte[0],
                    Map.of("Location", rootUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + id));
        } else if (type.equals("multipart")) {
            String contentType = headers.getFirst("Content-Type");
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
            if (!m.find()) {
                throw new ApiError(400, "INVALID_ARGUMENT", "Multipart upload without a boundary.");
            }
            List<String[]> partHeaders = new ArrayList<>();
            List<byte[]> parts = multipart(body, m.group(1), partHeaders);
            if (parts.size() != 2) {
                throw new ApiError(400, "INVALID_ARGUMENT", "Multipart upload needs metadata and media parts.");
            }
            JsonObject metadata = json(parts.get(0));
            return json(200, fileJson(create(metadata, partHeaders.get(1)[0], parts.get(1), account)));
        } else if (type.equals("media")) {
            return json(200, fileJson(create(new JsonObject(), headers.getFirst("Content-Type"), body, account)));
        }
        throw new ApiError(400, "INVALID_ARGUMENT", "Unsupported uploadType: " + type);
    }

    /** PUT of a resumable upload's bytes ("Content-Range: bytes a-b/total" or "bytes * /total"). */
    private Reply uploadChunk(String id, byte[] body, Headers headers) {
        Upload up = uploads.get(id);
        if (up == null) {
            throw new ApiError(404, "NOT_FOUND", "No such upload session: " + id);
        }
        String range = headers.getFirst("Content-Range");
        Matcher m = CONTENT_RANGE.matcher(range == null ? "bytes */*" : range);
        if (!m.matches() || m.group(1) != null && Long.parseLong(m.group(1)) != up.data().size()) {
            throw new ApiError(400, "INVALID_ARGUMENT", "Unexpected Content-Range: " + range);
        }
        up.data().writeBytes(body);
        int received = up.data().size();
        if (m.group(3).equals("*") || Long.parseLong(m.group(3)) > received) {
            return new Reply(308, null, new byte[0],
                    received == 0 ? Map.of() : Map.of("Range", "bytes=0-" + (received - 1)));
        }
        uploads.remove(id);
        return json(200, fileJson(create(up.metadata(), up.mimeType(), up.data().toByteArray(), up.account())));
    }

    private static List<byte[]> multipart(byte[] body, String boundary, List<String[]> contentTypes) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<byte[]> parts = new ArrayList<>();
        // The body starts with "--boundary"; seen as following a CRLF, every delimiter looks alike.
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        int pos = indexOf(all, delimiter, 0);
        while (pos >= 0 && pos + delimiter.length + 1 < all.length && all[pos + delimiter.length] != '-') {
            int start = pos + delimiter.length + 2;
            int headerEnd = indexOf(all, blank, start - 2);
            String head = new String(all, start, Math.max(0, headerEnd - start), StandardCharsets.ISO_8859_1);
            int next = indexOf(all, delimiter, headerEnd + 4);
            parts.add(Arrays.copyOfRange(all, headerEnd + 4, next));
            Matcher type = Pattern.compile("(?im)^content-type:\\s*(.+?)\\s*$").matcher(head);
            contentTypes.add(new String[]{type.find() ? type.group(1) : null});
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        throw new ApiError(400, "INVALID_ARGUMENT", "Malformed multipart body.");
    }

    private JsonObject fileJson(DriveFile f) {
        JsonObject o = new JsonObject();
        o.addProperty("kind", "drive#file");
        o.addProperty("id", f.id());
        o.addProperty("name", f.name());
        o.addProperty("mimeType", f.mimeType());
        JsonArray parents = new JsonArray();
        parents.add(f.parent());
        o.add("parents", parents);
        o.addProperty("trashed", false);
        if (f.content() != null) {
            o.addProperty("size", String.valueOf(f.content().length));
        }
        return o;
    }

    // ---- Gmail ----

    private Reply send(String userId, JsonObject message, String account) {
        if (!message.has("raw")) {
            throw new ApiError(400, "INVALID_ARGUMENT", "Recipient address required");
        }
        String mime = new String(Base64.getUrlDecoder().decode(string(message, "raw")), StandardCharsets.UTF_8);
        SentMessage m = new SentMessage("m" + ++nextId, account, userId, mime);
        sent.add(m);
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id());
        // A threadId sent in the request is ignored, and the message's own id is returned as its
        // thread. Gmail keeps a reply in the thread it names.
        o.addProperty("threadId", m.id());
        JsonArray labels = new JsonArray();
        labels.add("SENT");
        o.add("labelIds", labels);
        return json(200, o);
    }

    // ---- Classroom ----

    private Course course(String id) {
        // Only exact course ids match, so a course alias gets 404 here. Classroom accepts an alias
        // wherever a course id goes.
        for (Course c : courses) {
            if (c.id().equals(id)) {
                return c;
            }
        }
        throw new ApiError(404, "NOT_FOUND", "Requested entity was not found.");
    }

    private CourseWork courseWork(String courseId, String id) {
        course(courseId);
        CourseWork w = courseWork.get(id);
        if (w == null || !w.courseId().equals(courseId)) {
            throw new ApiError(404, "NOT_FOUND", "Requested entity was not found.");
        }
        return w;
    }

    /** The student's submission for the course work, made (state CREATED) on first use as Classroom has one per student. */
    private Submission submission(CourseWork w, String userId) {
        for (Submission s : submissions.values()) {
            if (s.courseWorkId().equals(w.id()) && s.userId().equals(userId)) {
                return s;
            }
        }
        Submission s = new Submission("s" + ++nextId, w.courseId(), w.id(), userId, null, null, false);
        submissions.put(s.id(), s);
        return s;
    }

    private Reply patch(CourseWork w, String id, String updateMask, JsonObject body) {
        Submission s = submissions.get(id);
        if (s == null || !s.courseWorkId().equals(w.id())) {
            throw new ApiError(404, "NOT_FOUND", "Requested entity was not found.");
        }
        if (!w.associatedWithDeveloper()) {
            throw new ApiError(403, "PERMISSION_DENIED",
                    "@ProjectPermissionDenied The Developer Console project is not permitted to make this request.");
        }
        if (updateMask == null || updateMask.isEmpty()) {
            throw new ApiError(400, "INVALID_ARGUMENT", "updateMask: Update mask is required");
        }
        Double assigned = s.assignedGrade();
        Double draft = s.draftGrade();
        for (String field : updateMask.split(",")) {
            Double value = body.has(field.trim()) && !body.get(field.trim()).isJsonNull()
                    ? body.get(field.trim()).getAsDouble() : null;
            if (field.trim().equals("draftGrade")) {
                draft = value;
            } else if (field.trim().equals("assignedGrade")) {
                assigned = value;
            } else {
                throw new ApiError(400, "INVALID_ARGUMENT", "updateMask: Non-supported update mask fields specified");
            }
        }
        Submission patched = new Submission(s.id(), s.courseId(), s.courseWorkId(), s.userId(), assigned, draft, true);
        submissions.put(id, patched);
        return json(200, submissionJson(patched));
    }

    /** One page of a list; pageSize 0 or absent gives defaultSize items, or all when that is 0. */
    private <T> Reply page(List<T> items, java.util.function.Function<T, JsonObject> toJson, String field,
                           Map<String, String> params, int defaultSize) {
        // Page tokens are plain list offsets rather than Classroom's opaque strings. For example,
        // a token of "30" resumes at the 31st item of whatever list it is sent to.
        int from = Integer.parseInt(params.getOrDefault("pageToken", "0"));
        int size = Integer.parseInt(params.getOrDefault("pageSize", "0"));
        size = size > 0 ? size : defaultSize > 0 ? defaultSize : Integer.MAX_VALUE;
        int to = (int) Math.min(items.size(), (long) from + size);
        JsonObject o = new JsonObject();
        if (to > from) {
            JsonArray list = new JsonArray();
            items.subList(from, to).forEach(i -> list.add(toJson.apply(i)));
            o.add(field, list);
        }
        if (to < items.size()) {
            o.addProperty("nextPageToken", String.valueOf(to));
        }
        return json(200, o);
    }

    private JsonObject courseJson(Course c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id());
        o.addProperty("name", c.name());
        o.addProperty("courseState", c.courseState());
        // ownerId is the fixed string "me" for every course, whereas Classroom gives the owner's
        // user id.
        o.addProperty("ownerId", "me");
        return o;
    }

    private JsonObject studentJson(Student s) {
        JsonObject name = new JsonObject();
        name.addProperty("givenName", s.givenName());
        name.addProperty("familyName", s.familyName());
        name.addProperty("fullName", (s.givenName() + " " + s.familyName()).trim());
        JsonObject profile = new JsonObject();
        profile.addProperty("id", s.userId());
        profile.add("name", name);
        profile.addProperty("emailAddress", s.email());
        profile.addProperty("photoUrl", "//127.0.0.1:" + https.getAddress().getPort() + "/photos/"
                + URLEncoder.encode(s.userId(), StandardCharsets.UTF_8));
        JsonObject o = new JsonObject();
        o.addProperty("courseId", s.courseId());
        o.addProperty("userId", s.userId());
        o.add("profile", profile);
        return o;
    }

    private JsonObject guardianJson(Guardian g) {
        JsonObject name = new JsonObject();
        name.addProperty("fullName", g.fullName());
        JsonObject profile = new JsonObject();
        profile.addProperty("id", g.guardianId());
        profile.add("name", name);
        profile.addProperty("emailAddress", g.email());
        JsonObject o = new JsonObject();
        o.addProperty("studentId", g.studentUserId());
        o.addProperty("guardianId", g.guardianId());
        o.add("guardianProfile", profile);
        o.addProperty("invitedEmailAddress", g.email());
        return o;
    }

    /** associatedWithDeveloper is present only when true, as Classroom sends it. */
    private JsonObject courseWorkJson(CourseWork w) {
        JsonObject o = new JsonObject();
        o.addProperty("courseId", w.courseId());
        o.addProperty("id", w.id());
        o.addProperty("title", w.title());
        o.addProperty("description", w.description());
        o.addProperty("state", w.state());
        o.addProperty("maxPoints", w.maxPoints());
        o.addProperty("workType", w.workType());
        if (w.associatedWithDeveloper()) {
            o.addProperty("associatedWithDeveloper", true);
        }
        return o;
    }

    private JsonObject submissionJson(Submission s) {
        JsonObject o = new JsonObject();
        o.addProperty("courseId", s.courseId());
        o.addProperty("courseWorkId", s.courseWorkId());
        o.addProperty("id", s.id());
        o.addProperty("userId", s.userId());
        // Every submission reports state CREATED and courseWorkType ASSIGNMENT, even after a patch
        // and whatever the work's own workType. Classroom reports turn-in and return states and
        // the real type.
        o.addProperty("state", "CREATED");
        o.addProperty("assignedGrade", s.assignedGrade());
        o.addProperty("draftGrade", s.draftGrade());
        if (courseWork.get(s.courseWorkId()).associatedWithDeveloper()) {
            o.addProperty("associatedWithDeveloper", true);
        }
        o.addProperty("courseWorkType", "ASSIGNMENT");
        return o;
    }

    // ---- photos (HTTPS, no credential, as a public image host) ----

    private void servePhoto(HttpExchange ex) throws IOException {
        String userId = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/photos/".length()),
                StandardCharsets.UTF_8);
        boolean known;
        synchronized (this) {
            known = students.stream().anyMatch(s -> s.userId().equals(userId));
        }
        send(ex, known ? new Reply(200, "image/jpeg", photo(userId), Map.of())
                : error(404, "NOT_FOUND", "No photo for " + userId));
    }

    private static byte[] makePhoto(String userId) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(userId.hashCode() & 0xffffff).getRGB();
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** One self-signed certificate for 127.0.0.1 per JVM, made with the JDK's keytool. */
    private static KeyStore keyStore() throws IOException, GeneralSecurityException {
        synchronized (System.class) {
            String path = System.getProperty("googleapis.stub.keystore");
            if (path == null) {
                Path file = Files.createTempFile("googleapis-stub", ".p12");
                Files.delete(file);
                file.toFile().deleteOnExit();
                Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-alias", "photos", "-keyalg", "EC", "-groupname", "secp256r1",
                        "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                        "-storetype", "PKCS12", "-keystore", file.toString(), "-storepass", new String(PASSWORD),
                        "-keypass", new String(PASSWORD)).redirectErrorStream(true).start();
                String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                try {
                    if (p.waitFor() != 0) {
                        throw new IOException("keytool failed: " + out);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException(e);
                }
                path = file.toString();
                System.setProperty("googleapis.stub.keystore", path);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(path))) {
                keys.load(in, PASSWORD);
            }
            return keys;
        }
    }

    // ---- plumbing ----

    private static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            byte[] raw = in.readAllBytes();
            in = raw.length == 0 ? new ByteArrayInputStream(raw) : new GZIPInputStream(new ByteArrayInputStream(raw));
        }
        return in.readAllBytes();
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static JsonObject json(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // answered below
        }
        throw new ApiError(400, "INVALID_ARGUMENT", "Invalid JSON payload received.");
    }

    private static String string(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }

    /** Fields without a value are left out, as Google leaves them (the clients read a JSON null as a non-null "null" value). */
    private static Reply json(int status, JsonObject o) {
        prune(o);
        return new Reply(status, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8), Map.of());
    }

    private static void prune(JsonElement e) {
        if (e.isJsonObject()) {
            e.getAsJsonObject().entrySet().removeIf(field -> field.getValue().isJsonNull());
            e.getAsJsonObject().entrySet().forEach(field -> prune(field.getValue()));
        } else if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(GoogleApisServer::prune);
        }
    }

    private static Reply error(int code, String status, String message) {
        JsonObject detail = new JsonObject();
        detail.addProperty("message", message);
        detail.addProperty("domain", "global");
        detail.addProperty("reason", status);
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.add("errors", errors);
        error.addProperty("status", status);
        JsonObject o = new JsonObject();
        o.add("error", error);
        Reply r = json(code, o);
        return code != 401 ? r : new Reply(401, r.type(), r.body(), Map.of("WWW-Authenticate", "Bearer realm=\"stub\""));
    }

    private static void send(HttpExchange ex, Reply r) throws IOException {
        try {
            if (r.type() != null) {
                ex.getResponseHeaders().set("Content-Type", r.type());
            }
            r.headers().forEach(ex.getResponseHeaders()::set);
            ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
            if (r.body().length > 0) {
                ex.getResponseBody().write(r.body());
            }
        } finally {
            ex.close();
        }
    }
}
