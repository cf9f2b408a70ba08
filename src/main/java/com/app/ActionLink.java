/*
 * Carries one user action (a type string, a target url and the screen that owns it) and runs it
 * through execute. execute either starts a GET load on that screen, opens another screen through
 * the AppController's screen manager, hands a url to the platform, or sends an SMS. Instances come
 * from the constructors or from fromConfig, which reads them from a JSON object. The static
 * helpers serve this class and other screens: text truncation, string replacement, URL encoding,
 * date parsing, image scaling, dialing and SMS sending. For SMS, execute starts SmsSendThread or
 * ShareTask rather than sending on the caller's thread.
 */
package com.app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.Theme;
import unnamed.TextLayout;
import unnamed.BaseScreen;
import unnamed.Localizer;
import unnamed.Tokenizer;
import unnamed.JsonException;
import unnamed.JsonObject;

public class ActionLink {
    /**
     * Selects the branch in execute, such as aURL or aSMS; any other value makes execute do
     * nothing.
     */
    public String action;
    /**
     * Inserted between url and the query string only by aSEARCH; it starts empty, so an unset
     * query adds nothing.
     */
    public String searchQuery = "";
    /**
     * Meaning depends on action: a request prefix for aURL and aSEARCH, a platform url for aWAP, a
     * number for aCALL, "message number" for aSMS, and the ShareScreen argument for aFRI.
     */
    public String url;
    /**
     * Passed to LoadingScreen.loadTheme by aTHEME; the constructor leaves it null.
     */
    public JsonObject config;
    /**
     * Chooses the load type given to showLoading: true gives load_download, false gives
     * load_catalog; fromConfig sets it to the opposite of newScreen.
     */
    public boolean useDownloadMode = true;
    /**
     * Screen that receives loads and overlays for aURL, aSEARCH, aEXIT and aSMS.
     */
    public BaseScreen screen;
    /**
     * When set, aSMS sends through SmsSendThread, which afterwards loads this value as a GET url
     * on the screen.
     */
    public String shareText;

    public ActionLink(String action, String url, BaseScreen screen) {
        this.config = null;
        this.action = action;
        this.url = url;
        this.screen = screen;
    }

    public ActionLink(String action, String url, BaseScreen screen, String shareText) {
        this(action, url, screen);
        this.shareText = shareText;
    }

    /**
     * Compares action against each known type with equals, so a null or unknown action falls
     * through every branch and nothing happens. aTHEME, aCFG, aFRI and aCHPWD make the current
     * screen the parent of the new one; aLOGIN shows LoginScreen without a parent.
     */
    public final void execute() {
        if ("aURL".equals(action)) {
            // The request url is url followed by ServiceManager.buildQuery(); String.valueOf turns
            // a null url into "null".
            screen.showLoading(new StringBuffer(String.valueOf(url)).append(ServiceManager.buildQuery()).toString(), "GET", null, false,
                    useDownloadMode ? "load_download" : "load_catalog");
        } else if ("aSEARCH".equals(action)) {
            screen.showLoading(new StringBuffer(String.valueOf(url)).append(searchQuery).append(ServiceManager.buildQuery()).toString(), "GET", null, false,
                    useDownloadMode ? "load_download" : "load_catalog");
        } else if ("aWAP".equals(action)) {
            openUrl(url);
        } else if ("aTHEME".equals(action)) {
            LoadingScreen loading = new LoadingScreen();
            loading.setParent(lib.controller.AppController.instance.getScreenManager().getCurrentScreen());
            loading.loadTheme(config);
            lib.controller.AppController.instance.getScreenManager().show(loading);
        } else if ("aHOME".equals(action)) {
            ServiceManager.instance.showHome();
        } else if ("aEXIT".equals(action)) {
            // Shows a two-button dialog whose buttons fire the exit and close events; the number
            // shown is bytesTransferred divided by 1024 and then by 2.
            screen.overlay = lib.controller.Platform.showDialog(new StringBuffer("Bạn đã sử dụng ").append(ServiceManager.instance.bytesTransferred / 1024 / 2)
                    .append("Kb. Bạn có chắc chắn muốn thoát không?").toString(), screen, "Có", "exit", "Không", "close", 1);
        } else if ("aCFG".equals(action)) {
            BaseScreen parent = lib.controller.AppController.instance.getScreenManager().getCurrentScreen();
            BaseScreen cfg = new ConfigScreen();
            cfg.setTitle("Cấu hình");
            cfg.setParent(parent);
            lib.controller.AppController.instance.getScreenManager().show(cfg);
        } else if ("aCHO".equals(action)) {
            lib.controller.AppController.instance.getScreenManager().getCurrentScreen().dispatchTabKey(-16);
        } else if ("aFRI".equals(action)) {
            ShareScreen share = new ShareScreen(url);
            share.setParent(lib.controller.AppController.instance.getScreenManager().getCurrentScreen());
            lib.controller.AppController.instance.getScreenManager().show(share);
        } else if ("aCHPWD".equals(action)) {
            PasswordChangeScreen changePwd = new PasswordChangeScreen();
            changePwd.setParent(lib.controller.AppController.instance.getScreenManager().getCurrentScreen());
            lib.controller.AppController.instance.getScreenManager().show(changePwd);
        } else if ("aLOGIN".equals(action)) {
            lib.controller.AppController.instance.getScreenManager().show(new LoginScreen());
        } else if ("aCALL".equals(action)) {
            dial(url);
        } else if ("aSMS".equals(action)) {
            // the text before the last space is the message, the rest is the number
            String body = url.substring(0, url.lastIndexOf(32)).trim();
            // AppConfig.refCode is added after a space unless it is the literal string "null".
            // Example: url "REG ABC 1234" gives body "REG ABC" plus the code, and number "1234".
            if (!"null".equals(AppConfig.refCode)) {
                body = new StringBuffer(String.valueOf(body)).append(" ").append(AppConfig.refCode).toString();
            }
            String number = url.substring(url.lastIndexOf(32)).trim();
            // With shareText the screen first shows a sending message, then SmsSendThread sends
            // and later loads shareText; without it ShareTask is started with the SHARE_OK text.
            if (shareText != null) {
                screen.overlay = null;
                screen.overlay = lib.controller.Platform.showMessage(Localizer.get("SHARE_SENDING"), screen, "", null, Localizer.get("COMMON_AGREE"), "close");
                new SmsSendThread(this, body, number, screen).start();
            } else {
                sendSmsInBackground(body, number, screen, Localizer.get("SHARE_OK"));
            }
        }
    }

    /**
     * Usable width is maxWidth minus the small padding on both sides and the width of "...".
     * Narrower text comes back unchanged; otherwise one trailing character is removed per pass,
     * remeasuring each time, until it fits, and "..." is appended. Example: maxWidth 100, padding
     * 2+2 and "..." 9 wide give 87, so a 120-wide text is cut until it measures at most 87.
     */
    public static String truncateText(String text, int maxWidth, TextLayout font) {
        int w = maxWidth - (Theme.smallPadding.left + Theme.smallPadding.right + font.stringWidth("..."));
        int textWidth = font.stringWidth(text);
        if (textWidth < w) {
            return text;
        }
        while (textWidth > w) {
            text = text.substring(0, text.length() - 1);
            textWidth = font.stringWidth(text);
        }
        return new StringBuffer(String.valueOf(text)).append("...").toString();
    }

    /**
     * Only starts a ShareTask with the arguments and returns without waiting for it.
     */
    public static void sendSmsInBackground(String message, String phone, BaseScreen screen, String successText) {
        new ShareTask(message, phone, successText, screen).start();
    }

    /**
     * Turns each &amp; entity back into & before platformRequest. Under MIDP a true result means
     * the request is served only after the MIDlet exits, so only then is a notice shown; false
     * returns quietly. A ConnectionNotFoundException shows an error message on the screen that was
     * current before the call.
     */
    public static void openUrl(String urlString) {
        BaseScreen current = lib.controller.AppController.instance.getScreenManager().getCurrentScreen();
        try {
            boolean result = lib.controller.AppController.instance.getMidlet().platformRequest(replaceAll(urlString, "&amp;", "&"));
            if (!result) {
                return;
            }
            current.overlay = lib.controller.Platform.showMessage("Bạn sẽ truy cập được nội dung này ngay sau khi thoát ứng dụng.", current, "", "",
                    Localizer.get("COMMON_CLOSE"), "close");
        } catch (ConnectionNotFoundException e2) {
            current.overlay = lib.controller.Platform.showMessage("Có lỗi khi truy cập nội dung này, vui lòng thử lại sau!", current, "", "", Localizer.get("COMMON_CLOSE"),
                    "close");
            e2.printStackTrace();
        }
    }

    /**
     * Builds a tel: url and reuses openUrl, so dialing gets the same notice and error handling.
     */
    public static void dial(String phone) {
        openUrl(new StringBuffer("tel:").append(phone).toString());
    }

    /**
     * An empty string returns before any Tokenizer is made; otherwise each token is appended to
     * AppConfig.imageList in order.
     */
    public static void addToList(String s) {
        if ("".equals(s)) {
            return;
        }
        Tokenizer t = new Tokenizer(s);
        while (t.hasMoreTokens()) {
            AppConfig.imageList.addElement(t.nextToken());
        }
    }

    /**
     * Reads url, type and newScreen, and sets useDownloadMode to the opposite of newScreen. Any
     * JsonException from these reads is printed and null is returned, so callers must check for
     * null.
     */
    public static ActionLink fromConfig(JsonObject cfg, BaseScreen parent) {
        JsonObject ads = new JsonObject();
        try {
            String url = cfg.getString("url");
            String action = cfg.getString("type");
            ActionLink ret = new ActionLink(action, url, parent);
            JsonObject s = new JsonObject();
            JsonObject theme = new JsonObject();
            try {
                s.putObject("theme", theme);
                s.putString("vtheme", "4");
            } catch (JsonException ex) {
            }
            ret.useDownloadMode = !cfg.getBoolean("newScreen");
            if (action.equals("player")) {
                ads = cfg.getObject("ads");
            }
            return ret;
        } catch (JsonException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String fileNameOf(String url) {
        int i = url.lastIndexOf(47);
        if (i > 0) {
            return url.substring(i + 1, url.length());
        }
        return url;
    }

    /**
     * Only checks whether the microedition.pim.version property exists; any exception while
     * reading it counts as unsupported.
     */
    public static boolean isPimSupported() {
        boolean b = false;
        try {
            if (System.getProperty("microedition.pim.version") != null) {
                b = true;
            }
        } catch (Exception e) {
        }
        return b;
    }

    /**
     * Copies the text up to each match, then the replacement, and continues after the match, so
     * replaced text is never scanned again. Example: ("a&amp;b&amp;", "&amp;", "&") gives "a&b&".
     */
    public static String replaceAll(String original, String repl, String with) {
        String ret = "";
        int pos = 0;
        String text = original;
        int len = repl.length();
        while (true) {
            pos = text.indexOf(repl);
            if (pos < 0) {
                return new StringBuffer(String.valueOf(ret)).append(text).toString();
            }
            ret = new StringBuffer(String.valueOf(ret)).append(text.substring(0, pos)).toString();
            ret = new StringBuffer(String.valueOf(ret)).append(with).toString();
            text = text.substring(pos + len);
        }
    }

    // Parses "day-month-year" into milliseconds since 1970-01-01.
    public static long parseDateToMillis(String dataTime) {
        int day = 0;
        int month = 0;
        int year = 0;
        long time = 0L;
        // Day and month are read only if a '-' follows them; a missing part stays 0, and any parse
        // failure returns 0.
        int index = dataTime.indexOf("-");
        try {
            if (index >= 0) {
                day = Integer.parseInt(dataTime.substring(0, index));
                dataTime = dataTime.substring(index + 1);
            }
            int index2 = dataTime.indexOf("-");
            if (index2 >= 0) {
                month = Integer.parseInt(dataTime.substring(0, index2));
                dataTime = dataTime.substring(index2 + 1);
            }
            year = Integer.parseInt(dataTime);
            // Adds 366 for each leap year before the given one (divisible by 4 but not by 100, or
            // divisible by 400) and 365 for every other year.
            for (int i = 1970; i < year; i++) {
                if ((i % 4 == 0 && i % 100 != 0) || (i % 100 == 0 && i % 400 == 0)) {
                    time += 366;
                } else {
                    time += 365;
                }
            }
            // Adds the whole months before month, using the given year's own leap status for
            // February.
            for (int m = 1; m < month; m++) {
                if (m == 1 || m == 3 || m == 5 || m == 7 || m == 8 || m == 10 || m == 12) {
                    time += 31;
                } else if (m == 4 || m == 6 || m == 9 || m == 11) {
                    time += 30;
                } else if (m == 2) {
                    if ((year % 4 == 0 && year % 100 != 0) || (year % 100 == 0 && year % 400 == 0)) {
                        time += 29;
                    } else {
                        time += 28;
                    }
                }
            }
        } catch (Exception e) {
            return 0L;
        }
        // Example: "2-3-1971" gives 365 + 31 + 28 = 424 days, plus day - 1 = 425 days, times
        // 86,400,000 = 36,720,000,000 ms. No time zone offset is applied.
        return (time + day - 1L) * 24L * 60L * 60L * 1000L;
    }

    /**
     * Returns the same Image when the size already matches. Otherwise it reads every pixel as
     * ARGB, resamples them with scale and builds a new image with alpha kept.
     */
    public static Image scaleImage(Image image, int width, int height) {
        if (image.getWidth() == width && image.getHeight() == height) {
            return image;
        }
        int[] pixelArr = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixelArr, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return Image.createRGBImage(scale(pixelArr, image.getWidth(), image.getHeight(), width, height), width, height, true);
    }

    // Nearest-neighbour resampling of an ARGB pixel array.
    private static int[] scale(int[] srcData, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        int[] img = new int[(dstWidth * dstHeight)];
        for (int y = 0; y < dstHeight; y++) {
            // Integer division maps each destination row to a source row; with 4 source rows and 2
            // destination rows, destination row 1 reads source row 2.
            int srcY = y * srcHeight / dstHeight;
            for (int x = 0; x < dstWidth; x++) {
                img[dstWidth * y + x] = srcData[srcWidth * srcY + x * srcWidth / dstWidth];
            }
        }
        return img;
    }

    public static void sendSms(String smsBody, String phoneNumber, int port) throws IOException {
        if (phoneNumber == null || "".equals(phoneNumber.trim())) {
            throw new IllegalArgumentException("Phone number is invalid");
        }
        String destination = new StringBuffer("sms://").append(phoneNumber).toString();
        MessageConnection messageConnection = (MessageConnection) Connector.open(destination);
        try {
            TextMessage textMessage = (TextMessage) messageConnection.newMessage("text");
            textMessage.setAddress(destination);
            textMessage.setPayloadText(smsBody);
            messageConnection.send(textMessage);
        } finally {
            try {
                messageConnection.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Encodes the modified UTF-8 bytes from writeUTF: ASCII letters, digits and . - * _ stay as
     * they are, a space becomes +, and any other byte is written as % with two lowercase hex
     * digits. A lead byte below 224 is taken with one following byte, and one below 240 with two.
     * Example: "é" gives bytes C3 A9 and so "%c3%a9". writeUTF throws UTFDataFormatException when
     * the encoding exceeds 65535 bytes.
     */
    public static String urlEncode(String s) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bytes);
        StringBuffer encoded = new StringBuffer();
        dos.writeUTF(s);
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes.toByteArray());
        // skip the two-byte length written by writeUTF
        bais.read();
        bais.read();
        while (true) {
            int c = bais.read();
            if (c < 0) {
                return encoded.toString();
            }
            if ((c >= 97 && c <= 122) || ((c >= 65 && c <= 90) || (c >= 48 && c <= 57))) {
                encoded.append((char) c);
            } else if (c == 46 || c == 45 || c == 42 || c == 95) {
                encoded.append((char) c);
            } else if (c == 32) {
                encoded.append('+');
            } else if (c < 128) {
                appendHex(c, encoded);
            } else if (c < 224) {
                appendHex(c, encoded);
                appendHex(bais.read(), encoded);
            } else if (c < 240) {
                appendHex(c, encoded);
                appendHex(bais.read(), encoded);
                appendHex(bais.read(), encoded);
            }
        }
    }

    /**
     * Pads values below 16 with a leading 0 so each byte takes two digits; 10 becomes %0a.
     */
    private static void appendHex(int value, StringBuffer buffer) {
        buffer.append('%');
        if (value < 16) {
            buffer.append('0');
        }
        buffer.append(Integer.toHexString(value));
    }
}
