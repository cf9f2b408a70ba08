// Stand-in for the phone's SMS sending: the "sms://" connection of javax.wireless.messaging
// (MicroEmulator's own returns null). A send is delivered to the service stand-in as
// POST <stub.service>/sms with the form fields "to" (the number) and "text".
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
    private String address;

    public javax.microedition.io.Connection openConnection(String url, int mode, boolean timeouts) throws IOException {
        Connection c = new Connection();
        c.address = url;
        return c;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String address) {
        if (!TEXT_MESSAGE.equals(type))
            throw new IllegalArgumentException("only text messages: " + type);
        Text message = new Text();
        message.setAddress(address);
        return message;
    }

    public void send(Message message) throws IOException {
        String to = message.getAddress();
        if (to != null && to.startsWith("sms://"))
            to = to.substring(6);
        if (to == null || !to.matches("\\+?[0-9]{3,15}"))
            throw new IOException("not a phone number: " + to);
        String text = ((TextMessage) message).getPayloadText();
        byte[] form = ("to=" + URLEncoder.encode(to, "UTF-8") + "&text=" + URLEncoder.encode(text == null ? "" : text, "UTF-8")).getBytes("UTF-8");
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("stub.service", "http://127.0.0.1:8765") + "/sms").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = http.getOutputStream();
        out.write(form);
        out.close();
        int status = http.getResponseCode();
        http.disconnect();
        if (status / 100 != 2)
            throw new IOException("SMS not delivered: HTTP " + status);
    }

    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("receiving is not stood in");
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        throw new IOException("receiving is not stood in");
    }

    public void close() {
    }

    static final class Text implements TextMessage {
        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
