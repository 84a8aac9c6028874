package com.quasalio.whitelabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;

public class VersionCheckTest extends AppTestBase {
    /**
     * Keys are unquoted and strings single-quoted, so the assertions below also prove that the
     * parser accepts this lenient JSON form.
     */
    private static final String FULL = "{latestVersionCode:60, latestVersionName:'6.0.0', minVersionCode:50,"
            + " minVersionName:'5.0.0', latestMsg:'Faster maps', latestMsgHTML:'<b>Faster</b>', minMsg:'Old'}";

    @Test
    public void replyIsStoredAndCountedAndAFailedReplyChangesNothing() throws Exception {
        serveVersions();
        reply = FULL;
        app.onCreate();
        assertTrue(replied(1));

        Settings.VersionInfo info = Settings.getVersionInfo();
        SharedPreferences prefs = app.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        assertEquals(60, info.getLatestVersionCode());
        assertEquals("6.0.0", info.getLatestVersionName());
        assertEquals("Faster maps", info.getLatestMsg());
        assertEquals(50, prefs.getLong("versionMinCode", 0));
        assertEquals("<b>Faster</b>", prefs.getString("versionLatestMsgHTML", null));

        // A reply without a key leaves that value as it was.
        reply = "{latestVersionCode:61}";
        info.refresh();
        assertTrue(replied(2));
        assertEquals(61, info.getLatestVersionCode());
        assertEquals("6.0.0", info.getLatestVersionName());

        // Empty and broken replies are not counted and change nothing; the last reply shows that
        // both were taken in first.
        for (String failed : new String[] { "", "{latestVersionCode:", "[1, 2]" }) {
            reply = failed;
            info.refresh();
        }
        reply = "{minMsg:'Still old'}";
        info.refresh();
        assertTrue(replied(3));
        // Six requests is 1 at start, 1 partial, 3 failed and 1 final, while the refresh count of
        // 3 counts only the replies that were taken in.
        assertEquals(6, requests);
        assertEquals(3, info.getRefreshCount());
        assertEquals(61, info.getLatestVersionCode());
        // The stored preference is checked as well as the in-memory value, so a failed reply that
        // cleared or overwrote preferences would also be caught.
        assertEquals(61, prefs.getLong("versionLatestCode", 0));
    }

    @Test
    public void downloaderFollowsRedirectsAndReturnsEmptyOnFailure() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when building base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // "/hop5".substring(4) gives "5", so each hop redirects to the next lower number until
            // /hop0 answers 200, and any other path gets 500.
            int hop = path.startsWith("/hop") ? Integer.parseInt(path.substring(4)) : -1;
            if (hop > 0)
                exchange.getResponseHeaders().add("Location", "/hop" + (hop - 1));
            byte[] body = "line one\nline two".getBytes();
            exchange.sendResponseHeaders(hop > 0 ? 302 : hop == 0 ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        // Five 302 redirects are followed to /hop0, and the two lines come back joined with no
        // line break between them.
        assertEquals("line oneline two", new HttpTextDownloader().doInBackground(base + "/hop5"));
        assertEquals("", new HttpTextDownloader().doInBackground(base + "/broken"));
        // Nothing listens on port 1, so a refused connection must also give "".
        assertEquals("", new HttpTextDownloader().doInBackground("http://127.0.0.1:1/"));
        assertEquals("{minVersionCode:1}", new HttpTextDownloader().doInBackground("debug://{minVersionCode:1}"));
    }
}
