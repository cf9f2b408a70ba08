package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** An SMS sent by ActionLink.sendSms reaches the service through the stood-in sms:// connection. */
public class SmsSendTest {
    private HttpServer service;
    /**
     * Copy-on-write, because the server's thread adds to it while the test thread reads it.
     */
    private final List<Map<String, String>> received = new CopyOnWriteArrayList<Map<String, String>>();

    @Before
    public void startService() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below for the property.
        service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        service.createContext("/sms", exchange -> {
            received.add(parseForm(readAll(exchange.getRequestBody())));
            // A length of -1 means the response has no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        service.start();
        System.setProperty("stub.service", "http://127.0.0.1:" + service.getAddress().getPort());
    }

    @After
    public void stopService() {
        service.stop(0);
        System.clearProperty("stub.service");
    }

    @Test
    public void sendSmsDeliversNumberAndText() throws IOException {
        ActionLink.sendSms("DK Nhạc 123", "+84912345678", 0);
        // Checked at once, which relies on sendSms returning only after the server has answered;
        // the handler adds to received before it answers.
        assertEquals(1, received.size());
        assertEquals("+84912345678", received.get(0).get("to"));
        assertEquals("DK Nhạc 123", received.get(0).get("text"));
    }

    @Test
    public void sendSmsToNonNumberFails() {
        try {
            ActionLink.sendSms("DK", "abc", 0);
            fail("sent to a non-number");
        } catch (IOException expected) {
        }
        assertEquals(0, received.size());
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            // Each pair is split at its first '=', so a value may contain '='; a pair with none
            // makes substring throw StringIndexOutOfBoundsException.
            form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
