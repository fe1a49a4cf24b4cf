// Stand-in for the four outside parse services and the video host their answers link to (test
// side). One MockWebServer is also the HTTPS tunnel proxy: runs point the JVM at it with
// https.proxyHost/https.proxyPort and trust its certificate, so the service URLs in
// WatermarkFragment stay as written. Each answer is computed from the share link it is sent.
package com.zallazo.niuniuparse.standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public class ParseServices extends Dispatcher {

    private static final Logger SERVER_LOGGER = Logger.getLogger(MockWebServer.class.getName());
    private static final HeldCertificate CERTIFICATE = new HeldCertificate.Builder()
            .addSubjectAlternativeName("api.oioweb.cn")
            .addSubjectAlternativeName("jx.aqzyw.cn")
            .addSubjectAlternativeName("api.aqzyw.cn")
            .addSubjectAlternativeName("api.w0ai1uo.org")
            .addSubjectAlternativeName("api.tecms.net")
            .build();
    // A share link ends at white space or at the Chinese words that follow it.
    private static final Pattern SHARE_LINK = Pattern.compile("https?://[^\\s\\u4e00-\\u9fa5]+");
    private static final Pattern SERVED = Pattern.compile("/(redirect|video)/(\\d+)");

    private final MockWebServer server = new MockWebServer();
    private final List<String> shareLinks = new ArrayList<>();
    private final List<byte[]> videos = new ArrayList<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** The url parameter of the last call to service 2, 3 or 4, as the service received it. */
    public volatile String lastUrlParameter;

    /** Makes the JVM trust the services' certificate; call before the app builds its client. */
    public static void trustCertificate() throws Exception {
        SERVER_LOGGER.setLevel(Level.WARNING);
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("services", CERTIFICATE.certificate());
        File file = File.createTempFile("services", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            trustStore.store(out, "services".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "services");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public void start() throws IOException {
        HandshakeCertificates certificates = new HandshakeCertificates.Builder().heldCertificate(CERTIFICATE).build();
        server.useHttps(certificates.sslSocketFactory(), true);
        // HTTP/1.1 keeps the Host header that the answers are routed on.
        server.setProtocolNegotiationEnabled(false);
        server.setDispatcher(this);
        server.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public int requestCount() {
        return server.getRequestCount();
    }

    /** Hosts the video behind the share link and returns the address it is served at. */
    public synchronized String host(String shareLink, byte[] video) {
        shareLinks.add(shareLink);
        videos.add(video);
        return videoAddress("video", shareLinks.size() - 1);
    }

    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return new MockResponse();
        }
        String host = request.getHeader("Host");
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        if ("api.oioweb.cn".equals(host) && path.equals("/api/dspvideo.php")) {
            String posted = HttpUrl.parse("http://form/?" + request.getBody().readUtf8()).queryParameter("url");
            int video = hosted(posted);
            return answer(video < 0 ? "{\"code\":\"0\",\"msg\":\"unknown link\"}"
                    : "{\"code\":\"1\",\"data\":{\"video\":\"" + videoAddress("redirect", video) + "\"}}");
        }
        if ("jx.aqzyw.cn".equals(host) && path.equals("/api/index/video")) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            return answer(token);
        }
        if ("api.aqzyw.cn".equals(host) && path.equals("/api/5cd7c8fc30d63")) {
            if (request.getHeader("version") == null || !tokens.contains(request.getHeader("access-token"))) {
                return answer("{\"code\":\"401\",\"msg\":\"bad token\"}");
            }
            return codeAnswer("code", "videourl", url);
        }
        if ("api.w0ai1uo.org".equals(host) && path.equals("/shipin.php")) {
            return codeAnswer("code", "videourl", url);
        }
        if ("api.tecms.net".equals(host) && path.equals("/dsp") && url.queryParameter("token") != null && url.queryParameter("key") != null) {
            return codeAnswer("status", "url", url);
        }
        Matcher served = SERVED.matcher(request.getPath());
        int video = served.matches() ? Integer.parseInt(served.group(2)) : videos.size();
        if (video >= videos.size()) {
            return plain(404);
        }
        if (served.group(1).equals("redirect")) {
            return plain(302).setHeader("Location", videoAddress("video", video));
        }
        return video(videos.get(video), request.getHeader("Range"));
    }

    private MockResponse codeAnswer(String codeName, String linkName, HttpUrl url) {
        lastUrlParameter = url.queryParameter("url");
        int video = hosted(lastUrlParameter);
        return answer(video < 0 ? "{\"" + codeName + "\":\"102\",\"msg\":\"unknown link\"}"
                : "{\"" + codeName + "\":\"101\",\"data\":{\"" + linkName + "\":\"" + videoAddress("video", video) + "\"}}");
    }

    /** Index of the video behind the share link found in the text, or -1. */
    private synchronized int hosted(String text) {
        Matcher matcher = SHARE_LINK.matcher(text == null ? "" : text);
        return matcher.find() ? shareLinks.indexOf(matcher.group()) : -1;
    }

    private String videoAddress(String kind, int video) {
        return "http://127.0.0.1:" + server.getPort() + "/" + kind + "/" + video;
    }

    /** The whole video, or the rest of it from the first byte that a "bytes=N-" range asks for. */
    private static MockResponse video(byte[] bytes, String range) {
        if (range == null) {
            return plain(200).setBody(new Buffer().write(bytes));
        }
        int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        return plain(206).setHeader("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length)
                .setBody(new Buffer().write(bytes, from, bytes.length - from));
    }

    private static MockResponse answer(String body) {
        return new MockResponse().setBody(body);
    }

    // Plain-text answers close their connection, which the tunnel would otherwise switch to TLS.
    private static MockResponse plain(int code) {
        return new MockResponse().setResponseCode(code).setHeader("Connection", "close");
    }
}
