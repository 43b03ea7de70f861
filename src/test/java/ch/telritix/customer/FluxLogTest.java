/*
 * Checks that MainActivity's create and destroy are posted to the flux action endpoint only once
 * an app token is stored. FluxLog is pointed at a local HTTP server that records each request. The
 * server's thread appends one line per request (method, URI, Authorization header and body) to a
 * synchronized list. The test thread polls that list through waitUntil, which idles the main
 * looper between checks.
 */
package ch.telritix.customer;

import static ch.telritix.customer.JSBridgeTest.bridge;
import static ch.telritix.customer.MainActivityTest.start;
import static ch.telritix.customer.TicketActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FluxLogTest {
    /**
     * Synchronized because the server's handler thread adds entries while the test thread reads
     * the size and streams the list.
     */
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    @Before
    public void pointFluxLogAtALocalServer() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back from getAddress when
        // the base URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Authorization") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // a new process: FluxLog keeps the first base URL it is given
        java.lang.reflect.Field instance = FluxLog.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // Clearing the static INSTANCE field makes the next getInstance build a new FluxLog with
        // this test's server URL.
        instance.set(null, null);
        FluxLog.Companion.getInstance(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void startAndDestroyArePostedOnlyWithAToken() throws Exception {
        ActivityController<MainActivity> withoutToken = start(null);
        withoutToken.pause().stop().destroy();
        // No request is expected without a token, so this wait runs its full 500 ms, giving any
        // stray post time to arrive before the empty check.
        waitUntil(() -> received.size() >= 1, 500);
        assertEquals(List.of(), received);

        // The token stored here is used by the later start, so that activity's posts carry "Bearer
        // tok-1".
        bridge(start(null).get()).appTokenV2("tok-1", "uuid-1", "3.0");
        start(null).pause().stop().destroy();
        waitUntil(() -> received.size() >= 2, 10_000);
        // The prefix matches the recorded line format: method, path, Authorization header, then
        // the JSON body, which must name the action.
        String prefix = "POST /ui-api/customer-account/flux-action-mobile Bearer tok-1 ";
        assertTrue(received.toString(), received.stream().anyMatch(r -> r.startsWith(prefix) && r.contains("\"action\":\"create-main-activity\"")));
        assertTrue(received.toString(), received.stream().anyMatch(r -> r.startsWith(prefix) && r.contains("\"action\":\"destroy-main-activity\"")));
    }
}
