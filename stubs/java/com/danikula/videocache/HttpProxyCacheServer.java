// Stand-in for com.danikula.videocache's HttpProxyCacheServer: media is cached in the app's cache
// folder. A whole cached file is played from its file:// URI; otherwise a small proxy on 127.0.0.1
// streams it from the origin while saving it (name.download, renamed to name once complete).
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class HttpProxyCacheServer {

    private final File cacheDir;
    private ServerSocket serverSocket;
    private final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
    }

    /** The cached file's URI when whole, else the proxy's URL for this origin URL. */
    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        try {
            return "http://127.0.0.1:" + server().getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            // No proxy: play straight from the origin.
            return url;
        }
    }

    private File cacheFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return new File(cacheDir, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized ServerSocket server() throws IOException {
        if (serverSocket == null) {
            final ServerSocket listening = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            serverSocket = listening;
            startThread("ProxyCacheServer", () -> {
                while (true) {
                    try {
                        final Socket socket = listening.accept();
                        startThread("ProxyCacheClient", () -> serve(socket));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
        }
        return serverSocket;
    }

    /** Closes the proxy's socket, which ends its thread; a later getProxyUrl opens a new one. */
    public synchronized void shutdown() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
                // Already closed.
            }
            serverSocket = null;
        }
    }

    private static void startThread(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }

    /** Answers one request "GET /<encoded origin URL>", forwarding a Range header to the origin. */
    private void serve(Socket socket) {
        try (Socket client = socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] requestLine = String.valueOf(reader.readLine()).split(" ");
            String range = null;
            for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                if (line.toLowerCase().startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            if (requestLine.length < 2 || requestLine[1].length() < 2) {
                return;
            }
            String url = URLDecoder.decode(requestLine[1].substring(1), "UTF-8");
            HttpURLConnection origin = (HttpURLConnection) new URL(url).openConnection();
            if (range != null) {
                origin.setRequestProperty("Range", range);
            }
            int code = origin.getResponseCode();
            long length = origin.getContentLengthLong();
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(code).append(' ')
                    .append(origin.getResponseMessage()).append("\r\n");
            appendHeader(head, "Content-Type", origin.getContentType());
            appendHeader(head, "Content-Length", length >= 0 ? String.valueOf(length) : null);
            appendHeader(head, "Content-Range", origin.getHeaderField("Content-Range"));
            head.append("Connection: close\r\n\r\n");
            OutputStream out = client.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            // Only a whole response (no range) is saved, and one download per URL at a time.
            boolean save = code == HttpURLConnection.HTTP_OK && range == null && downloading.add(url);
            try (InputStream in = code < 400 ? origin.getInputStream() : origin.getErrorStream()) {
                if (save) {
                    saveWhileStreaming(url, in, out, length);
                } else if (in != null) {
                    copy(in, out);
                }
            } finally {
                if (save) {
                    downloading.remove(url);
                }
                origin.disconnect();
            }
        } catch (IOException ignored) {
            // The player closed the connection or the origin failed; the player sees the stream end.
        }
    }

    private static void appendHeader(StringBuilder head, String name, String value) {
        if (value != null) {
            head.append(name).append(": ").append(value).append("\r\n");
        }
    }

    /** Writes to the player and the .download file; the download goes on if the player leaves. */
    private void saveWhileStreaming(String url, InputStream in, OutputStream out, long length) throws IOException {
        File file = cacheFile(url);
        File partial = new File(cacheDir, file.getName() + ".download");
        cacheDir.mkdirs();
        long total = 0;
        boolean toPlayer = true;
        try (OutputStream save = new FileOutputStream(partial)) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                save.write(buffer, 0, n);
                total += n;
                if (toPlayer) {
                    try {
                        out.write(buffer, 0, n);
                    } catch (IOException e) {
                        toPlayer = false;
                    }
                }
            }
        }
        if ((length < 0 || total == length) && partial.renameTo(file)) {
            return;
        }
        partial.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }
}
