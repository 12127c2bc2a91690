/*
 * Drives PeekCache's link previews end to end against a local JDK HTTP server. The first load
 * scrapes the page, and a second load of the same address in another spelling is served without a
 * new request. A preview is also read back from disk after the cache is set up again and the
 * server is gone. The counter in the /post handler counts how often the page is fetched, which is
 * what proves the cache hit.
 */
package com.zenrania.peek;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;
import com.zenrania.peek.model.WebsitePreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

@RunWith(RobolectricTestRunner.class)
public class PeekCacheTest {

    @Test
    public void previewIsScrapedOnceThenServedFromTheCache() throws Exception {
        AtomicInteger fetches = new AtomicInteger();
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/post", exchange -> {
            fetches.incrementAndGet();
            // og:title wins over the title tag, and the description comes from the first paragraph
            // rather than the description meta. The relative og:image is resolved against the page
            // address; all three are asserted below.
            byte[] page = ("<html><head><title>Plain title</title>"
                    + "<meta property=\"og:title\" content=\"Cycling to work\">"
                    + "<meta name=\"description\" content=\"unused\">"
                    + "<meta property=\"og:image\" content=\"/bike.png\"></head>"
                    + "<body><p>Ten kilometres a day.</p></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        site.createContext("/note", exchange -> {
            byte[] page = "<html><head><title>A note</title></head><body><p>No picture here.</p></body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        site.start();
        String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/post";
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)"); // Android sets it, the JVM doesn't
        try {
            PeekCache.INSTANCE.init(RuntimeEnvironment.getApplication(), new PeekOptions());
            WebsitePreview first = load(url);
            assertEquals("Cycling to work", first.getTitle());
            assertEquals("Ten kilometres a day.", first.getDescription());
            assertEquals("http://127.0.0.1:" + site.getAddress().getPort() + "/bike.png", first.getPicture());

            // The address is upper-cased, switched to https and given a trailing slash, yet it
            // still hits the first entry and the fetch count stays 1. The cache key therefore
            // treats these spellings as one page.
            WebsitePreview again = load(url.toUpperCase().replace("HTTP://", "https://") + "/");
            assertEquals(first, again);
            assertEquals(1, fetches.get());

            // A page without a picture: its preview is kept on disk too, and read back from there without one.
            String note = "http://127.0.0.1:" + site.getAddress().getPort() + "/note";
            assertEquals(new WebsitePreview(note, "A note", null, "No picture here."), load(note));
            // Re-initialises the cache and then stops the server, so the following load cannot
            // fetch and must come from what was stored.
            PeekCache.INSTANCE.init(RuntimeEnvironment.getApplication(), new PeekOptions());
            site.stop(0);
            assertEquals(new WebsitePreview(note, "A note", null, "No picture here."), load(note));
        } finally {
            // Stopping again here also covers an assertion that fails before the stop above.
            site.stop(0);
        }
    }

    private static WebsitePreview load(String url) throws InterruptedException {
        // runBlocking bridges the suspend function loadPreview into Java. The lambda passes the
        // continuation it receives straight on, and the call blocks until the preview comes back
        // from the IO dispatcher.
        return BuildersKt.runBlocking(Dispatchers.getIO(),
                (scope, continuation) -> PeekCache.INSTANCE.loadPreview(url, continuation));
    }
}
