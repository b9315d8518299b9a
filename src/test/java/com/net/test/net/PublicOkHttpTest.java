/*
 * Runs a loopback HTTP server that answers /moved with a 302 to /page and every other path with
 * 200 and the body "page". It then calls sendDataGetC on one client 25 times, and each call must
 * return "page", so the redirect has to be followed on every request, not only the first.
 */
package com.net.test.net;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The network test's cookie-keeping client, which follows redirects itself. */
@RunWith(RobolectricTestRunner.class)
public class PublicOkHttpTest {

    @Test
    public void eachRequestFollowsItsOwnRedirects() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress to
        // build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean redirect = exchange.getRequestURI().getPath().equals("/moved");
            byte[] body = "page".getBytes(StandardCharsets.UTF_8);
            if (redirect) {
                exchange.getResponseHeaders().add("Location", "/page");
            }
            // A length of -1 sends the 302 with no body; the 200 declares the exact byte count
            // written next.
            exchange.sendResponseHeaders(redirect ? 302 : 200, redirect ? -1 : body.length);
            if (!redirect) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        try {
            PublicOkHttp client = new PublicOkHttp(RuntimeEnvironment.getApplication());
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/moved";
            for (int i = 0; i < 25; i++) {
                assertEquals("page", client.sendDataGetC(url));
            }
        } finally {
            server.stop(0);
        }
    }
}
