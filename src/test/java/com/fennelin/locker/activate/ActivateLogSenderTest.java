/*
 * Tests ActivateLogSender.sendRequest against a JDK HttpServer on a loopback port. The server's
 * handler counts calls and answers with the request path, minus its leading slash, as the body.
 * For a 200 reply the body text decides the result. A 404 ends the request after one call, and a
 * refused connection is tried again until at least two seconds have passed.
 */
package com.fennelin.locker.activate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ActivateLogSenderTest {
    private HttpServer server;
    private final AtomicInteger calls = new AtomicInteger();
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build base.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            calls.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            // Only /missing gets 404; any other path gets 200 with the path as its body, so /true
            // answers "true" and /false answers "false".
            int status = path.equals("/missing") ? 404 : 200;
            byte[] body = path.substring(1).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void replyTextDecidesAndOnlyFailuresToConnectAreRetried() {
        assertTrue(new ActivateLogSender(null).sendRequest(base + "true"));
        assertFalse(new ActivateLogSender(null).sendRequest(base + "false"));
        // Each of the two requests reached the handler exactly once.
        assertEquals(2, calls.get());

        // a status other than 200 gives up at once
        assertTrue(new ActivateLogSender(null).sendRequest(base + "missing"));
        assertEquals(3, calls.get());

        // a refused connection is tried three times, then given up
        int port = server.getAddress().getPort();
        // Stopping the server refuses connections on the saved port; an elapsed time of at least
        // 2000 ms shows the retries wait between tries.
        server.stop(0);
        long start = System.currentTimeMillis();
        assertTrue(new ActivateLogSender(null).sendRequest("http://localhost:" + port + "/true"));
        assertTrue(System.currentTimeMillis() - start >= 2000);
    }
}
