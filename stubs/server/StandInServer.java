/*
 * Stand-in for the three outside servers the app talks to, all served on this machine:
 * - the content server (http://content.example/, port 80) that AnimalUtils' image and music
 *   addresses name: files from stubs/server/content/ by path; a missing .png/.jpg gets
 *   content/placeholder.png and a missing .ogg gets content/placeholder.ogg;
 * - the screenshot server (http://screenshots.example/uploads/<code>.jpg, port 80): files from
 *   stubs/server/screenshots/uploads/, 404 for a missing code;
 * - the waifu2x upscale service (https://waifu2x.booru.pics, port 443): POST /Home/upload takes the
 *   multipart form of ScreenShotLoadDialog (img, denoise, scale), scales the JPEG by scale
 *   (denoise is not done), and answers an HTML page whose "JPG" link leads to
 *   /outfiles/<name>.jpg, which it then serves from memory.
 * Port 80 dispatches on the Host header. Runs and tests point the names at this machine with
 * -Djdk.net.hosts.file=stubs/server/hosts and trust the certificate with
 * -Djavax.net.ssl.trustStore=stubs/server/standin-trust.p12 -Djavax.net.ssl.trustStorePassword=standin.
 * Files are found under the project folder: the working directory, or -Dstandin.projectDir=DIR.
 *
 * Tests call StandInServer.start(), which runs it as a child process; from the project folder,
 * `java stubs/server/StandInServer.java` starts it and keeps it running.
 *
 * The key store and trust store were made with:
 *   keytool -genkeypair -alias waifu2x -keyalg RSA -keysize 2048 -startdate 2020/01/01 -validity 36500
 *     -dname "CN=waifu2x.booru.pics" -ext san=dns:waifu2x.booru.pics
 *     -keystore standin-server.p12 -storetype PKCS12 -storepass standin -keypass standin
 *   keytool -exportcert -alias waifu2x -keystore standin-server.p12 -storepass standin -file standin.crt
 *   keytool -importcert -noprompt -alias waifu2x -file standin.crt
 *     -keystore standin-trust.p12 -storetype PKCS12 -storepass standin
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    private static final String PASSWORD = "standin";
    private static boolean started;
    private static final Map<String, byte[]> outfiles = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        startServers();
        System.out.println("Stand-in servers running on ports 80 and 443 (" + folder() + ")");
        Thread.currentThread().join();
    }

    /**
     * Starts the program in a JVM of its own (Robolectric puts Conscrypt first among the security
     * providers of the test JVM, where the JDK's TLS server no longer sets up), unless something
     * already answers on both ports. The child ends with the JVM that started it.
     */
    public static synchronized void start() throws Exception {
        if (started || answering()) {
            started = true;
            return;
        }
        String project = System.getProperty("standin.projectDir", System.getProperty("user.dir"));
        final Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Dstandin.projectDir=" + project, new File(folder(), "StandInServer.java").getPath())
                .inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 300 && !answering(); i++) {
            Thread.sleep(100);
        }
        if (!answering()) {
            throw new IOException("the stand-in servers did not start");
        }
        started = true;
    }

    private static boolean answering() {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (Socket s80 = new Socket(loopback, 80); Socket s443 = new Socket(loopback, 443)) {
            return true;
        } catch (IOException notRunning) {
            return false;
        }
    }

    private static void startServers() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        http.createContext("/", StandInServer::handleHttp);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(folder(), "standin-server.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StandInServer::handleWaifu2x);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    private static File folder() {
        return new File(System.getProperty("standin.projectDir", System.getProperty("user.dir")),
                "stubs/server");
    }

    private static void handleHttp(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        File file = null;
        if (host.equals("content.example")) {
            file = new File(folder(), "content" + path);
            if (!file.isFile() && path.matches("(?i).*\\.(png|jpg|jpeg)")) {
                file = new File(folder(), "content/placeholder.png");
            } else if (!file.isFile() && path.toLowerCase().endsWith(".ogg")) {
                file = new File(folder(), "content/placeholder.ogg");
            }
        } else if (host.equals("screenshots.example") && path.startsWith("/uploads/")) {
            file = new File(folder(), "screenshots" + path);
        }
        if (file == null || path.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, type(file.getName()), Files.readAllBytes(file.toPath()));
        }
    }

    private static void handleWaifu2x(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("POST") && path.equals("/Home/upload")) {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
            Map<String, byte[]> form = parseMultipart(readAll(exchange.getRequestBody()), boundary);
            int scale = Integer.parseInt(new String(form.get("scale"), StandardCharsets.US_ASCII).trim());
            String denoise = new String(form.get("denoise"), StandardCharsets.US_ASCII).trim();
            BufferedImage in = ImageIO.read(new ByteArrayInputStream(form.get("img")));
            if (in == null) {
                send(exchange, 400, "text/plain", "img is not an image".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // Scaling is a plain bicubic resize, while waifu2x itself upscales with a
            // convolutional neural network, so only the output size matches the real service.
            BufferedImage out = new BufferedImage(in.getWidth() * scale, in.getHeight() * scale,
                    BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.drawImage(in, 0, 0, out.getWidth(), out.getHeight(), null);
            g.dispose();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(out, "jpg", jpeg);

            // 40 hex digits and "_" before "s2_n2": the app's fallback cuts the 41 characters
            // before that marker plus the marker itself.
            String name = sha1(jpeg.toByteArray()) + "_s" + scale + "_n" + denoise;
            outfiles.put(name, jpeg.toByteArray());
            String html = "<!DOCTYPE html>\n<html><head><title>waifu2x</title></head><body>\n"
                    + "<p>Result: " + name + ".jpg</p>\n"
                    + "<p><a href=\"/outfiles/" + name + ".jpg\">Download JPG</a></p>\n"
                    + "</body></html>\n";
            send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/outfiles/") && path.endsWith(".jpg")
                && outfiles.containsKey(path.substring(10, path.length() - 4))) {
            send(exchange, 200, "image/jpeg", outfiles.get(path.substring(10, path.length() - 4)));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Splits the body at each "--boundary". A part is its headers, a blank line and its value; the
     * CRLF before the next delimiter is dropped when present (the app omits it before the last one).
     */
    private static Map<String, byte[]> parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.US_ASCII);
        Map<String, byte[]> form = new HashMap<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), partStart);
            if (headersEnd >= 0 && headersEnd < next) {
                String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
                int valueEnd = next;
                if (valueEnd - 2 >= headersEnd + 4 && body[valueEnd - 2] == '\r' && body[valueEnd - 1] == '\n') {
                    valueEnd -= 2;
                }
                int nameAt = headers.indexOf("name=\"");
                if (nameAt >= 0) {
                    String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                    byte[] value = new byte[valueEnd - headersEnd - 4];
                    System.arraycopy(body, headersEnd + 4, value, 0, value.length);
                    form.put(name, value);
                }
            }
            start = next;
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String type(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".ogg")) {
            return "audio/ogg";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
