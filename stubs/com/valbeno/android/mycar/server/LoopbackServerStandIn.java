// Base of the stand-ins for the My Cars Cloud Endpoints v1 servers (licence, exchange rates; not available):
// a tiny HTTP/1.1 server on 127.0.0.1, one request per connection, JSON answers given by the subclass.
package com.valbeno.android.mycar.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public abstract class LoopbackServerStandIn implements Runnable {
    private final ServerSocket mSocket;
    private volatile String mLastPath;

    protected LoopbackServerStandIn(int port) throws IOException {
        mSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Serves the given server in a daemon thread. */
    protected static <T extends LoopbackServerStandIn> T start(T server) {
        Thread t = new Thread(server, server.getClass().getSimpleName());
        t.setDaemon(true);
        t.start();
        return server;
    }

    /** @return the JSON body answering the request (path with its query), or null for 404 */
    protected abstract String answer(String method, String path);

    public int getPort() {
        return mSocket.getLocalPort();
    }

    public String getRootUrl() {
        return "http://127.0.0.1:" + getPort() + "/_ah/api/";
    }

    /** Path of the last request received, or null. */
    public String getLastPath() {
        return mLastPath;
    }

    public void close() throws IOException {
        mSocket.close();
    }

    @Override
    public void run() {
        while (!mSocket.isClosed()) {
            try (Socket s = mSocket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                String[] line = String.valueOf(in.readLine()).split(" ");
                // Headers are skipped and any body is left unread, so answers depend only on
                // method and path.
                for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                }
                mLastPath = line.length > 1 ? line[1] : null;
                String body = mLastPath == null ? null : answer(line[0], mLastPath);
                boolean known = body != null;
                byte[] b = (known ? body : "{\"error\":{\"code\":404,\"message\":\"Not found\"}}").getBytes(StandardCharsets.UTF_8);
                OutputStream out = s.getOutputStream();
                out.write(((known ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found")
                        + "\r\nContent-Type: application/json; charset=UTF-8\r\nContent-Length: " + b.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(b);
                out.flush();
            } catch (IOException | RuntimeException e) {
                // closed or broken connection: go on until the server socket is closed
            }
        }
    }
}
