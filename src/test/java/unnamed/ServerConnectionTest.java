package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.app.AppConfig;

import stubs.server.ServiceStub;

/**
 * The client's socket gateway path (ServerConnection, SocketSession, RequestPacket, GzipUtil)
 * against the service stand-in in stubs/ on 127.0.0.1.
 */
public class ServerConnectionTest {
    private static final String HOST = System.getProperty("test.host", "127.0.0.1");
    private static final String BASE = "http://" + HOST + ":8765/app/mobile.sms?bn=test";
    private static ServiceStub stub;

    @BeforeClass
    public static void startStub() throws IOException {
        System.setProperty("stub.host", HOST);
        stub = ServiceStub.start(8765, 6666, new File("stubs/data"));
        AppConfig.host = HOST;
        ServerConnection.reset();
    }

    @AfterClass
    public static void stopStub() {
        ServerConnection.reset();
        stub.stop();
    }

    private static JSONObject ask(String query) throws IOException {
        // Sends a GET for BASE plus the query through the shared ServerConnection and parses the
        // reply bytes as UTF-8 JSON.
        byte[] reply = ServerConnection.getInstance().requestForm(BASE + query, "GET", null, true, null, false, new RequestThread(null));
        return new JSONObject(new String(reply, "UTF-8"));
    }

    @Test
    public void loginRoundTrip() throws IOException {
        JSONObject ok = ask("&type=login&usr=demo&pwd=123456");
        assertEquals("0", ok.getJSONObject("status").getString("code"));
        assertEquals("demo", ok.getJSONObject("screen").getJSONObject("account").getString("username"));

        JSONObject wrong = ask("&type=login&usr=demo&pwd=654321");
        // A wrong password still gives a reply, with status code 1 and a non-empty message, and
        // not an exception.
        assertEquals("1", wrong.getJSONObject("status").getString("code"));
        assertFalse(wrong.getJSONObject("status").getString("message").isEmpty());
    }

    @Test
    public void gzipFraming() throws IOException {
        Hashtable headers = new Hashtable();
        headers.put("Accept-Encoding", "gzip");
        byte[] packet = new RequestPacket(BASE + "&type=glist", "GET", "", headers).encode();
        Socket socket = new Socket(HOST, 6666);
        try {
            socket.getOutputStream().write(packet);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // The gateway reply begins with a 6-byte header whose bytes 2 to 5 hold the body
            // length, most significant first: 00 00 01 2C gives 300.
            byte[] head = new byte[6];
            in.readFully(head);
            byte[] body = new byte[(head[2] & 0xff) << 24 | (head[3] & 0xff) << 16 | (head[4] & 0xff) << 8 | (head[5] & 0xff)];
            in.readFully(body);
            // 0x1f 0x8b starts every gzip stream, so the body came compressed, as the
            // Accept-Encoding header asked.
            assertEquals(0x1f, body[0] & 0xff);
            assertEquals(0x8b, body[1] & 0xff);
            JSONObject grid = new JSONObject(new String(GzipUtil.decompress(body), "UTF-8"));
            assertEquals("grid", grid.getJSONObject("screen").getString("type"));
        } finally {
            socket.close();
        }
    }

    @Test
    public void quickTimeoutOnlyWhenSet() throws IOException {
        RequestPacket pack = new RequestPacket(BASE + "&type=glist", "GET", "", null);
        pack.setQuick(true);
        // The encoded packet carries a line timeout:quick only while the quick flag is set.
        assertTrue(new String(pack.encode(), "UTF-8").contains("\ntimeout:quick\n"));
        pack.setQuick(false);
        assertFalse(new String(pack.encode(), "UTF-8").contains("timeout:quick"));
    }

    /** The gateway restarts: the request that meets the dropped connection fails, the next reconnects. */
    @Test
    public void droppedConnectionIsReplaced() throws IOException {
        String url = BASE + "&type=glist";
        SocketSession.getInstance().fetch(url);
        ServerConnection.getInstance().fetchChunk(url, null, new BatchDownloader(null));
        stub.stop();
        stub = ServiceStub.start(8765, 6666, new File("stubs/data"));
        // The catch does not require a failure: the test goes on whether or not this request meets
        // the dropped connection.
        try {
            SocketSession.getInstance().fetch(url);
        } catch (IOException dropped) {
            // expected
        }
        try {
            ServerConnection.getInstance().fetchChunk(url, null, new BatchDownloader(null));
        } catch (IOException dropped) {
            // expected
        }
        assertTrue(new String(SocketSession.getInstance().fetch(url), "UTF-8").contains("\"type\":\"grid\""));
        assertTrue(new String(ServerConnection.getInstance().fetchChunk(url, null, new BatchDownloader(null)), "UTF-8").contains("\"type\":\"grid\""));
    }
}
