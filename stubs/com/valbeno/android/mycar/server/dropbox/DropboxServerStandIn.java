// Stands in for the Dropbox API v2 server (api.dropboxapi.com and content.dropboxapi.com, not reachable here):
// a loopback HTTP server for the calls DropboxManager makes (files/list_folder, list_folder/continue, get_metadata,
// upload, download) in the wire format of the Dropbox SDK, keeping the uploaded files by path in memory.
package com.valbeno.android.mycar.server.dropbox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Serves the Dropbox API v2 file calls on a loopback HttpServer. Each request under /2/files/ goes
 * to handle, which reads the JSON argument from the body, or from the Dropbox-API-Arg header for
 * upload and download. Uploaded files live in one concurrent map keyed by lower-case path.
 * Folders, metadata and list pages are derived from that map on each call. So a folder exists only
 * while a file lies under it, unlike Dropbox, where folders are stored entries.
 */
public class DropboxServerStandIn {
    private static final String PATH = "/2/files/";
    private static final int PAGE_SIZE = 100;
    private static final String NOT_FOUND =
            "{\"error_summary\":\"path/not_found/..\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}}";

    private static class StoredFile {
        String path;
        byte[] data;
        String rev;
        String modified;
    }

    private final HttpServer mServer;
    /** Files by lower-case path ("/name", "/images/name"); folders are the parents of the files. */
    private final Map<String, StoredFile> mFiles = new ConcurrentHashMap<>();
    private final AtomicLong mRev = new AtomicLong();

    private DropboxServerStandIn(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mServer.createContext(PATH, this::handle);
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port), with no file. */
    public static DropboxServerStandIn start(int port) throws IOException {
        DropboxServerStandIn server = new DropboxServerStandIn(port);
        server.mServer.start();
        return server;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getRootUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** @return the content of the file at path (case-insensitive, e.g. "/mycar_data.xml"), or null */
    public byte[] getFile(String path) {
        StoredFile f = mFiles.get(path.toLowerCase(Locale.ROOT));
        return f == null ? null : f.data;
    }

    public void close() {
        mServer.stop(0);
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String route = x.getRequestURI().getPath().substring(PATH.length());
            byte[] body = x.getRequestBody().readAllBytes();
            boolean content = "upload".equals(route) || "download".equals(route);
            JSONObject arg = new JSONObject(content ? x.getRequestHeaders().getFirst("Dropbox-API-Arg")
                    : new String(body, StandardCharsets.UTF_8));
            String path = arg.optString("path");
            StoredFile file = mFiles.get(path.toLowerCase(Locale.ROOT));
            switch (route) {
                // The mode and autorename arguments are ignored, and any file already at the path
                // is replaced, whereas Dropbox applies the requested write mode.
                case "upload":
                    file = new StoredFile();
                    file.path = path;
                    file.data = body;
                    file.rev = String.format("%09x", mRev.incrementAndGet());
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    file.modified = format.format(new Date());
                    mFiles.put(path.toLowerCase(Locale.ROOT), file);
                    send(x, 200, "application/json", fileJson(file));
                    return;
                case "download":
                    if (file != null) {
                        x.getResponseHeaders().set("Dropbox-API-Result", fileJson(file));
                        send(x, 200, "application/octet-stream", file.data);
                        return;
                    }
                    break;
                case "get_metadata":
                    String folder = folderJson(path);
                    if (file != null || folder != null) {
                        send(x, 200, "application/json", file != null ? fileJson(file) : folder);
                        return;
                    }
                    break;
                case "list_folder":
                    if (path.isEmpty() || folderJson(path) != null) {
                        send(x, 200, "application/json", list(path.toLowerCase(Locale.ROOT), 0));
                        return;
                    }
                    break;
                case "list_folder/continue":
                    // The cursor is the readable "offset:folder" string built by list rather than
                    // an opaque Dropbox cursor, and the folder is listed again from the map on
                    // each page.
                    String[] cursor = arg.getString("cursor").split(":", 2);
                    send(x, 200, "application/json", list(cursor[1], Integer.parseInt(cursor[0])));
                    return;
                default:
                    send(x, 404, "text/plain", "Unknown API function: " + route);
                    return;
            }
            send(x, 409, "application/json", NOT_FOUND);
        } catch (JSONException | RuntimeException e) {
            send(x, 400, "text/plain", "Error in call to API function: " + e);
        }
    }

    /** One page of the files and folders right under folder ("" = root), from offset; the cursor is "next:folder". */
    private String list(String folder, int offset) {
        Map<String, String> entries = new TreeMap<>();
        for (Map.Entry<String, StoredFile> e : mFiles.entrySet()) {
            if (e.getKey().startsWith(folder + "/")) {
                String rest = e.getKey().substring(folder.length() + 1);
                int slash = rest.indexOf('/');
                entries.put(slash < 0 ? rest : rest.substring(0, slash),
                        slash < 0 ? fileJson(e.getValue()) : folderJson(folder + "/" + rest.substring(0, slash)));
            }
        }
        StringBuilder sb = new StringBuilder("{\"entries\":[");
        int i = 0;
        for (String entry : entries.values()) {
            if (i >= offset && i < offset + PAGE_SIZE) {
                sb.append(i > offset ? "," : "").append(entry);
            }
            i++;
        }
        int next = Math.min(offset + PAGE_SIZE, entries.size());
        return sb.append("],\"cursor\":").append(q(next + ":" + folder))
                .append(",\"has_more\":").append(next < entries.size()).append("}").toString();
    }

    /**
     * File metadata here carries no content_hash field, which Dropbox includes for files.
     */
    private static String fileJson(StoredFile f) {
        return "{\".tag\":\"file\",\"name\":" + q(f.path.substring(f.path.lastIndexOf('/') + 1))
                + ",\"id\":" + q("id:" + Integer.toHexString(f.path.toLowerCase(Locale.ROOT).hashCode()))
                + ",\"client_modified\":" + q(f.modified) + ",\"server_modified\":" + q(f.modified)
                + ",\"rev\":" + q(f.rev) + ",\"size\":" + f.data.length
                + ",\"path_lower\":" + q(f.path.toLowerCase(Locale.ROOT)) + ",\"path_display\":" + q(f.path) + "}";
    }

    /** @return the metadata of the folder at path if a stored file is under it (its name as uploaded), else null */
    private String folderJson(String path) {
        String lower = path.toLowerCase(Locale.ROOT);
        for (Map.Entry<String, StoredFile> e : mFiles.entrySet()) {
            if (!lower.isEmpty() && e.getKey().startsWith(lower + "/")) {
                String display = e.getValue().path.substring(0, lower.length());
                return "{\".tag\":\"folder\",\"name\":" + q(display.substring(display.lastIndexOf('/') + 1))
                        + ",\"id\":" + q("id:" + Integer.toHexString(lower.hashCode()))
                        + ",\"path_lower\":" + q(lower) + ",\"path_display\":" + q(display) + "}";
            }
        }
        return null;
    }

    /** A JSON string, ASCII only (it may go into the Dropbox-API-Result header). */
    private static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 || c > 0x7e ? String.format("\\u%04x", (int) c) : c);
        }
        return sb.append('"').toString();
    }

    private static void send(HttpExchange x, int status, String type, String body) throws IOException {
        send(x, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.getResponseHeaders().set("Connection", "close");
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    /** By hand: [port], e.g. 18082 */
    public static void main(String[] args) throws Exception {
        DropboxServerStandIn server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18082);
        System.out.println("Dropbox server stand-in at " + server.getRootUrl());
        Thread.currentThread().join();
    }
}
