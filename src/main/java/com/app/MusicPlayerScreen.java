/*
 * Plays one audio track at a time from a list of JSON pages, and shows a cover image and label,
 * transport buttons, a progress bar and a volume bar. loadItems reads the page at pageIndex into
 * track and into the cover and label actions. resetPlayback then readies a fresh ChunkLoader for
 * the track URL. Pressing play starts the loader, and its LOADED event stores a chunk in audioData
 * and sets dataReady, which PlaybackThread polls before it builds and starts a Player. Each
 * endOfMedia starts another PlaybackThread for the next chunk unless no more data will come.
 * update turns the player's media time into elapsed time, and the static accessors at the end give
 * both worker threads access to private state.
 */
package com.app;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import lib.controller.Platform;
import unnamed.ActionItem;
import unnamed.BaseScreen;
import unnamed.ChunkLoader;
import unnamed.SoftCommand;
import unnamed.DownloadScreen;
import unnamed.Entity;
import unnamed.JsonArray;
import unnamed.JsonException;
import unnamed.JsonObject;
import unnamed.LoadingImageItem;
import unnamed.Localizer;
import unnamed.MenuEntry;
import unnamed.MenuItem;
import unnamed.MenuListener;
import unnamed.ObjectHolder;
import unnamed.PaintHelper;
import unnamed.ScrollPane;
import unnamed.TextLayout;
import unnamed.Theme;

public final class MusicPlayerScreen extends BaseScreen implements MenuListener, PlayerListener
{
    /**
     * Set to this in the constructor; getInstance hands it to PlaybackThread, which registers it
     * as the listener of every player it starts.
     */
    private MusicPlayerScreen self;

    /**
     * The control row's centre line is 14px below this. For example, with a 320px screen and a
     * loadHeight of 30, controlsY is 261, headerY is 172 and progressY is 217.
     */
    private static final int controlsY = Platform.screenHeight - Theme.loadHeight - 29;

    /**
     * Top reference of the dark 120px band; the track title is drawn 15px below it.
     */
    private static final int headerY = controlsY - 89;

    /**
     * Top of both the progress bar and the volume bar; the two time strings are drawn 15px below
     * it.
     */
    private static final int progressY = headerY + 45;

    /**
     * Bar width with a 10px margin on each side; resetPlayback also truncates the title to this
     * width.
     */
    private static final int progressWidth = Platform.screenWidth - 20;

    /**
     * Number of dots, from 1 to 3, after the loading text; update cycles it while downloading is
     * true.
     */
    private int loadingDots;


    /**
     * Minutes and seconds without zero padding, so 65 played seconds shows as 1:5.
     */
    private String elapsedTime = "0:0";

    /**
     * Filled in from the FILE_SIZE event, in the same unpadded format.
     */
    private String totalTime = "0:0";

    /**
     * The player that is currently playing; releasePlayer sets it back to null and PlaybackThread
     * swaps a new one in for each chunk.
     */
    private Player player;

    /**
     * Replaced on every resetPlayback. Its requested flag decides whether LOADED and PERCENT
     * events are accepted.
     */
    private ChunkLoader streamLoader;

    /**
     * MIME type given to Manager.createPlayer for every chunk.
     */
    private String mimeType = "audio/mpeg";

    /**
     * Holds 0 to 3 for the transport buttons, or 10 while the cover or label has focus.
     */
    private int selectedButton = PLAY_BUTTON;

    /**
     * Slots of buttonIcons in on-screen order: previous, play, next, then volume at the right
     * edge.
     */
    private static final int PREV_BUTTON = 0;

    private static final int PLAY_BUTTON = 1;

    private static final int NEXT_BUTTON = 2;

    private static final int VOLUME_BUTTON = 3;

    /**
     * Each slot holds an index into buttonImages, chosen by updateButtonIcons.
     */
    private int[] buttonIcons;

    /**
     * Media time in seconds at the previous update. Only forward movement from it counts toward
     * playedSeconds.
     */
    private long lastSeconds;

    /**
     * Becomes true once 20 seconds have played and "start" has been sent, so the report fires only
     * once per reset.
     */
    private boolean startReported;

    private long currentSeconds;

    /**
     * Set by the loader's FINISH event, after which no further chunk is expected.
     */
    private boolean streamComplete;

    /**
     * Set by LOADED and cleared by PlaybackThread once it has taken audioData; the waiting thread
     * polls it.
     */
    private boolean dataReady;

    /**
     * The latest downloaded chunk; it is null after resetPlayback and after PlaybackThread takes
     * it.
     */
    private byte[] audioData;

    private MenuEntry track;

    /**
     * Starts at 1 so the progress division in paint never divides by zero; FILE_SIZE also turns a
     * computed 0 into 1.
     */
    private long totalSeconds = 1L;

    /**
     * Seconds played across all chunks of the track, summed by update.
     */
    private long playedSeconds;

    /**
     * Stays true until the player reports STARTED, so update does not count time while a player is
     * being prepared.
     */
    private boolean paused = true;

    /**
     * Set by resetPlayback so that a PlaybackThread still waiting for data returns without
     * playing.
     */
    private boolean resetPending;
    /**
     * True from the play press until the next reset; it selects the stop image for the play slot.
     */
    private boolean started;
    private TextLayout textLayout = Platform.createTextLayout();

    /**
     * Knob drawn at the end of the played part of the progress bar.
     */
    private Image timeIcon;

    /**
     * Collects update steps; once past 300 it moves loadingDots on and starts again from 0.
     */
    private int dotTicks;

    /**
     * Indices into buttonImages. Each plain image sits at an even index and its hover image at the
     * next odd one, so slot 5 is the hover image for stop.
     */
    private static final int BTN_EAR = 8;

    private static final int BTN_PLAY = 2;

    private static final int BTN_EARD = 9;

    private static final int BTN_NEXT = 6;

    private static final int BTN_PREV = 0;

    private static final int BTN_PLAYD = 3;

    private static final int BTN_STOP = 4;

    private static final int BTN_NEXTD = 7;

    private static final int BTN_PREVD = 1;

    /**
     * Stays null until the cover download completes; paint draws the cover and its label only when
     * this is set.
     */
    private Image coverImage;

    private Image buttonImages[];

    /**
     * When this and player are both set, PlaybackThread starts this player instead of building a
     * new one, then clears it.
     */
    private Player pendingPlayer;

    /**
     * True after each reset until the first chunk arrives; that first LOADED event starts the
     * playback thread.
     */
    public boolean loading;

    /**
     * Cleared through setUnsupported when a player cannot be built or started, which shows
     * "UnSupport MP3" in the status area.
     */
    private boolean mp3Supported;

    private ScrollPane list;

    /**
     * In volume mode the transport row becomes one speaker icon, the progress bar becomes ten
     * volume segments, and the horizontal keys change the level.
     */
    private boolean volumeMode;

    /**
     * Volume level from 0 to 10, starting from the value last saved in AppConfig.
     */
    private int volume = AppConfig.volume;

    /**
     * Empty until parseAdItem reads an "img" entry; MusicLoadThread fetches whatever it holds.
     */
    private String imageUrl;

    private ActionLink imageAction;

    private String labelText;

    /**
     * Null when the label entry has no action, in which case activating the label does nothing.
     */
    private ActionLink labelAction;

    /**
     * Receives coverImage when the download completes; selecting it in the list runs imageAction.
     */
    private LoadingImageItem imageItem;

    /**
     * True from the play press until the first PERCENT event. While true, the four navigation keys
     * are swallowed and animated loading text is shown.
     */
    private boolean downloading;

    private boolean adFocused;

    /**
     * Which ad element has focus while adFocused is true: 0 for the label, 1 for the image.
     */
    private int focusedAd;

    /**
     * Incremented by each PlaybackThread run.
     */
    int attempts;

    private int totalBytes = 1;

    /**
     * A value of 1 means nothing has been reported yet; paintStatus shows the percentage only
     * above 1.
     */
    private int downloadPercent;

    /**
     * Reads the page at pageIndex. A "player" item supplies the track and an "ads" object whose
     * two entries go through parseAdItem, and an "lsk" item is passed to loadMenu. A JsonException
     * stops the scan where it occurs and leaves the fields already set.
     */
    private void loadItems() {
        try {
            JsonObject obj = itemList.get(pageIndex);
            JsonArray items = obj.getArray("item");
            JsonObject item, ads, entry;
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                if ("player".equals(item.getString("type"))) {
                    track = new MenuEntry(item.getString("text"), item.getString("demo"), item.getString("id"), item.getInt("bitrate"));
                    ActionLink.replaceAll(item.getString("urlbilling"), "&amp;", "&");
                    ads = item.getObject("ads");
                    entry = ads.getObject("img");
                    parseAdItem(entry);
                    entry = ads.getObject("lable");
                    parseAdItem(entry);
                }
                if ("lsk".equals(item.getString("type")))
                    loadMenu(items.get(i));
            }
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    /**
     * Branches on the entry's own "type" value, not on the key it was stored under. An "img" entry
     * stores its source and action, then starts the cover download. A "label" entry stores its
     * text and an optional action. Any other type is ignored.
     */
    private void parseAdItem(JsonObject adItem) {
        try {
            String media = adItem.getString("type");
            if ("img".equals(media)) {
                try {
                    this.imageUrl = adItem.getString("src");
                    imageAction = new ActionLink(adItem.getObject("action").getString("type"), adItem.getObject("action").getString("url"), this);
                } catch (JsonException e) {
                    e.printStackTrace();
                }
                // This runs even when reading src or action failed, so the download uses whatever
                // imageUrl already holds.
                new MusicLoadThread(this).start();
            }
            if ("label".equals(media)) {
                try {
                    labelText = adItem.getString("text");
                } catch (JsonException e) {
                    e.printStackTrace();
                }
                // Cleared first so that a label without an action does not keep the previous
                // page's action.
                labelAction = null;
                try {
                    if (adItem.has("action"))
                        labelAction = ActionLink.fromConfig(adItem.getObject("action"), this);
                } catch (JsonException e) {
                    e.printStackTrace();
                }
            }
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters here. pageIndex and itemList must be set before loadItems, and loadItems
     * must set track before resetPlayback, which reads track.title and track.url.
     */
    public MusicPlayerScreen(int index, JsonArray items) {
        // These starting values are replaced by updateButtonIcons inside resetPlayback before the
        // first paint.
        this.buttonIcons = new int[] {
            0, 5, 3, 8
        };
        coverImage = null;
        buttonImages = new Image[11];

        this.volumeMode = false;
        this.mp3Supported = true;
        this.imageUrl = "";
        this.labelText = "";
        this.loadingDots = 1;
        this.lastSeconds = 0L;
        this.dotTicks = 0;
        this.attempts = 0;
        this.loading = true;
        this.downloading = false;
        this.adFocused = false;
        this.focusedAd = 0;
        this.imageItem = new LoadingImageItem();
        list = new ScrollPane(Theme.headHeight, (Platform.screenHeight - Theme.headHeight - Theme.loadHeight) - 120, this);
        list.activate();
        list.focusFirst();
        list.layout();
        this.pageIndex = index;
        this.itemList = items;
        this.loadItems();
        // onCommand treats id -999999 as Back.
        this.setRightCommand(new SoftCommand(-999999, Localizer.get("COMMON_BACK")));
        self = this;
        // A failed image load is only logged, and it leaves null in that slot and any slots after
        // it.
        try {
            this.timeIcon = Image.createImage("/music_time.png");
            buttonImages[BTN_PREV] = Image.createImage("/music_pre.png");
            buttonImages[BTN_PLAY] = Image.createImage("/music_play.png");
            buttonImages[BTN_STOP] = Image.createImage("/music_stop.png");
            buttonImages[BTN_NEXT] = Image.createImage("/music_next.png");
            buttonImages[BTN_EAR] = Image.createImage("/music_speaker.png");
            buttonImages[BTN_PREVD] = Image.createImage("/music_pre_hover.png");
            buttonImages[BTN_PLAYD] = Image.createImage("/music_play_hover.png");
            buttonImages[5] = Image.createImage("/music_stop_hover.png");
            buttonImages[BTN_NEXTD] = Image.createImage("/music_next_hover.png");
            buttonImages[BTN_EARD] = Image.createImage("/music_speaker_hover.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Creates the first loader but does not start it; downloading begins only when play is
        // activated.
        resetPlayback();
        this.addMenuListener(this);
        this.mp3Supported = true;
    }

    /**
     * Cancels and closes any previous loader, creates a new one for track.url and zeroes the
     * progress state. It sets resetPending so that a PlaybackThread still waiting for a chunk
     * gives up.
     */
    private void resetPlayback() {
        if (streamLoader != null) {
            streamLoader.cancel();
            streamLoader.closeStreams();
            streamLoader = null;
        }
        streamLoader = new ChunkLoader(this);
        startReported = false;
        audioData = null;
        this.loading = true;
        this.downloading = false;
        this.resetPending = true;
        playedSeconds = 0L;
        this.totalSeconds = 1L;
        // A value of 1 keeps the percentage text hidden until the loader reports progress.
        this.downloadPercent = 1;
        this.track.title = ActionLink.truncateText(track.title, progressWidth, textLayout);
        elapsedTime = "0:0";
        totalTime = "0:0";
        started = false;
        streamComplete = false;
        // Runs after started is cleared, so the play slot goes back to the play image.
        updateButtonIcons();
        streamLoader.setUrl(track.url);
    }

    /**
     * Drawing order sets layering: background, controls, bar, texts, tabs, soft key bar and menu,
     * status, cover, soft key arrows and overlay, with the list last on top.
     */
    public final void paint(PaintHelper g, boolean fullRepaint)
    {
        g.setColor(0x222222);
        g.fillRect(0, 0, Platform.screenWidth, Platform.screenHeight);
        g.setColor(0x050505);
        g.fillRect(0, headerY + 1, Platform.screenWidth, 120);
        
        if(!volumeMode)
        {
            // Previous, play and next are centred 48px apart around the screen middle, and all
            // icons are vertically centred at controlsY + 15.
            g.drawImage(buttonImages[buttonIcons[PREV_BUTTON]], Platform.screenWidth / 2 - 48, controlsY + 1 + 14, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(buttonImages[buttonIcons[PLAY_BUTTON]], Platform.screenWidth / 2, controlsY + 1 + 14, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(buttonImages[buttonIcons[NEXT_BUTTON]], Platform.screenWidth / 2 + 48, controlsY + 1 + 14, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(buttonImages[buttonIcons[VOLUME_BUTTON]], Platform.screenWidth - 10 - buttonImages[buttonIcons[VOLUME_BUTTON]].getWidth(), controlsY + 1 + 14, Graphics.HCENTER | Graphics.VCENTER);
        }else
        {
            g.drawImage(buttonImages[BTN_EARD], Platform.screenWidth / 2, controlsY + 1 + 14, Graphics.HCENTER | Graphics.VCENTER);
        }

        int segmentsWidth;
        int pos;
        
         if(volumeMode)
        {
         // volume bar: ten segments with a 3px gap
         segmentsWidth = (Platform.screenWidth - 20) - 3 * (10 - 1);
         // With a 240px screen, 220 - 27 leaves 193px, so each segment is 19px wide and segment i
         // starts at 10 + i * 22.
         pos = segmentsWidth / 10;
         g.setColor(0x797979);
         g.fillRect(10, progressY, Platform.screenWidth - 20, 8);
         g.setColor(0xFFB400);
         for (int i = 0; i < volume; i++)
        g.fillRect(10 + i * (pos + 3), progressY, pos, 8);
       // At level 10, segment 9 ends at 227 while the bar ends at 230, so an extra segment is
       // drawn right-aligned to fill the remainder.
       if (volume == 10)
         g.fillRect(Platform.screenWidth - 10 - pos, progressY, pos, 8);
        g.setColor(0x000000);
        } else {
            g.setColor(0x797979);
            g.fillRoundRect(10, progressY, Platform.screenWidth - 20, 4, 4, 4);
            // The product is computed as a long, then turned into an int through its decimal text.
            // For example, width 220 with 30 of 120 seconds played gives 55. The clamp covers
            // playback running past the estimated length.
            pos = Integer.parseInt((new StringBuffer()).append(progressWidth * playedSeconds / totalSeconds).toString());
            if (pos >= progressWidth)
                pos = progressWidth;
            g.setColor(0xA2A2A2);
            // The downloaded share is drawn first, so the played bar covers it where the two
            // overlap.
            Platform.fillBar(g, 10, progressY, progressWidth * downloadPercent / 100, 3);
            g.setColor(0xB1D954);

            Platform.fillBar(g, 10, progressY, pos, 3);
            // The knob is centred on the end of the played bar.
            g.drawImage(timeIcon, 10 + pos, progressY + 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        textLayout.drawString(g, track.title, 10, headerY + 15);
        textLayout.drawString(g, elapsedTime, 10, progressY + 15);
        textLayout.drawString(g, totalTime, Platform.screenWidth - 10, progressY + 15, Graphics.RIGHT | Graphics.BASELINE);
        
        paintContent(g);
        commands.paint(g);
        paintStatus(g);
        if (coverImage != null) {
            // Height of the area above the player band. A taller cover is drawn from the top with
            // its label just below it; a smaller cover is centred in this area.
            int imgHeight = (Platform.screenHeight - 89 - 29) - 21;
            if (coverImage.getHeight() > imgHeight) {
                g.drawImage(coverImage, Platform.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
                if (!"".equals(labelText))
                    Platform.labelFont.drawString(g, labelText, Platform.screenWidth / 2, coverImage.getHeight() + 5, Graphics.HCENTER | Graphics.TOP);
                if (adFocused) {
                    // focusedAd 1 frames the image and 0 frames the label.
                    if (focusedAd == 1) {
                        g.setColor(0xD75F00);
                        g.drawRect((Platform.screenWidth - coverImage.getWidth()) / 2, 0, coverImage.getWidth(), imgHeight);
                    }
                    if (focusedAd == 0) {
                        g.setColor(0xD75F00);
                        g.drawRect((Platform.screenWidth - textLayout.stringWidth(labelText)) / 2, coverImage.getHeight() - 2, textLayout.stringWidth(labelText), 15);
                    }
                }
            } else {
                g.drawImage(coverImage, Platform.screenWidth / 2, imgHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                if (!"".equals(labelText))
                    Platform.labelFont.drawString(g, labelText, Platform.screenWidth / 2, imgHeight / 2 + coverImage.getHeight() / 2 + 5, Graphics.HCENTER | Graphics.VCENTER);
                if (adFocused) {
                    if (focusedAd == 1) {
                        g.setColor(0xD75F00);
                        g.drawRect((Platform.screenWidth - coverImage.getWidth()) / 2, (imgHeight - coverImage.getHeight()) / 2, coverImage.getWidth(), coverImage.getHeight());
                    }
                    if (focusedAd == 0) {
                        g.setColor(0xD75F00);
                        g.drawRect((Platform.screenWidth - textLayout.stringWidth(labelText)) / 2, imgHeight / 2 + coverImage.getHeight() / 2 - 2, textLayout.stringWidth(labelText), 15);
                    }
                }
            }
        }
        drawSoftKeys(g);
        drawOverlay(g);
        list.paint(g);
    }

    /**
     * The percentage takes priority over the animated loading text. The unsupported notice is
     * drawn at the same spot after both.
     */
    private void paintStatus(PaintHelper g) {
        if (loading && downloadPercent > 1) {
            textLayout.drawString(g, (new StringBuffer()).append(downloadPercent).append("%").toString(), Platform.screenWidth / 2, Platform.screenHeight - Theme.gapSize, Graphics.HCENTER | Graphics.VCENTER);
        } else if (downloading) {
            String loadingText = "Đang tải";
            // Appends loadingDots dots, from 1 to 3.
            for (int i = 1; i <= loadingDots; i++)
                loadingText = (new StringBuffer()).append(loadingText).append(".").toString();
            // The left edge is fixed at the middle minus the width of the first word, so the text
            // does not move as dots are added.
            textLayout.drawString(g, loadingText, Platform.screenWidth / 2 - textLayout.stringWidth("Đang"), Platform.screenHeight - Theme.gapSize, Graphics.LEFT | Graphics.VCENTER);
        }
        if (!mp3Supported)
            textLayout.drawString(g, "UnSupport MP3", Platform.screenWidth / 2, Platform.screenHeight - Theme.gapSize, Graphics.HCENTER | Graphics.VCENTER);
    }

    private void activateSelected() {
        switch (this.selectedButton) {
        // Steps back one page and wraps from 0 to the last page, then reloads the track.
        case PREV_BUTTON:{
            releasePlayer();
            pageIndex--;
            if (pageIndex == -1)
                pageIndex = itemList.size() - 1;
            reloadTrack();
            break;
        }
        case PLAY_BUTTON:{
            // Three cases. A playing track is stopped and reset. An idle loader is started. A
            // loader that was started but has not yet produced a player is cancelled through a
            // reset.
            if (player != null && started) {
                paused = true;
                releasePlayer();
                resetPlayback();
            } else if (!streamLoader.requested && !started) {
                mp3Supported = true;
                started = true;
                updateButtonIcons();
               // Set before start, because LOADED and PERCENT are only accepted while requested is
               // true.
               streamLoader.requested = true;
                downloading = true;
                streamLoader.start();
            } else if (streamLoader.requested) {
                downloading = false;
                resetPlayback();
            }
            break;
        }
        case NEXT_BUTTON:{
            mp3Supported = true;
            releasePlayer();
            // Steps forward one page and wraps from the last page to 0.
            pageIndex++;
            if (pageIndex == itemList.size())
                pageIndex = 0;
            reloadTrack();
            break;
        }
        case VOLUME_BUTTON:{
            volumeMode = !volumeMode;
            // The level is applied to the player only when volume mode is left.
            if (!volumeMode)
                applyVolume(volume);
            break;
        }
        case 10:{
            // Slot 10 is the ad focus: it runs the label's action or the image's action, depending
            // on focusedAd.
            if (adFocused && focusedAd == 0 && labelAction != null)
                labelAction.execute();
            if (adFocused && focusedAd == 1)
                imageAction.execute();
            break;
        }
        }
    }

    /**
     * loadItems reads the page that pageIndex now points to; resetPlayback then cancels the old
     * loader and points a new one at the new track's URL.
     */
    private void reloadTrack() {
        loadItems();
        mp3Supported = true;
        resetPlayback();
        updateArrows();
    }

    /**
     * Only the selected slot gets its hover image, and the play slot shows stop once started. For
     * example, with play selected and started, slot 1 becomes 5, the hover image for stop.
     * Selection 10 falls to the default case, so every slot shows its plain image.
     */
    private void updateButtonIcons() {
        switch (selectedButton) {
        case PREV_BUTTON:
            buttonIcons[PREV_BUTTON] = BTN_PREVD;
            if (!started)
                buttonIcons[PLAY_BUTTON] = BTN_PLAY;
            else
                buttonIcons[PLAY_BUTTON] = BTN_STOP;
            buttonIcons[NEXT_BUTTON] = BTN_NEXT;
            buttonIcons[VOLUME_BUTTON] = BTN_EAR;
            break;

        case PLAY_BUTTON:
             buttonIcons[PREV_BUTTON] = BTN_PREV;
            if (!started)
                buttonIcons[PLAY_BUTTON] = BTN_PLAYD;
            else
                buttonIcons[PLAY_BUTTON] = 5;
            buttonIcons[NEXT_BUTTON] = BTN_NEXT;
            buttonIcons[VOLUME_BUTTON] = BTN_EAR;
            break;

        case NEXT_BUTTON:
            buttonIcons[PREV_BUTTON] = BTN_PREV;
            if (!started)
                buttonIcons[PLAY_BUTTON] = BTN_PLAY;
            else
                buttonIcons[PLAY_BUTTON] = BTN_STOP;
            buttonIcons[NEXT_BUTTON] = BTN_NEXTD;
            buttonIcons[VOLUME_BUTTON] = BTN_EAR;
            break;

        case VOLUME_BUTTON:{
            buttonIcons[PREV_BUTTON] = BTN_PREV;
            if (!started)
                buttonIcons[PLAY_BUTTON] = BTN_PLAY;
            else
                buttonIcons[PLAY_BUTTON] = BTN_STOP;

            buttonIcons[NEXT_BUTTON] = BTN_NEXT;
            buttonIcons[VOLUME_BUTTON] = BTN_EARD;
            break;
        }
        default:
           buttonIcons[PREV_BUTTON] = BTN_PREV;
            if (!started)
                buttonIcons[PLAY_BUTTON] = BTN_PLAY;
            else
                buttonIcons[PLAY_BUTTON] = BTN_STOP;
            buttonIcons[NEXT_BUTTON] = BTN_NEXT;
            buttonIcons[VOLUME_BUTTON] = BTN_EAR;
            break;
        }
    }

    /**
     * Stores the level in AppConfig.volume so later screens start at it. Skipped with no player
     * or a CLOSED (0) one. Level 7 becomes 70.
     */
    private void applyVolume(int level) {
        AppConfig.volume = level;
        if (this.player == null)
            return;
        if (this.player.getState() == Player.CLOSED)
            return;
        ((VolumeControl) this.player.getControl("VolumeControl")).setLevel(level * 10);
    }

    /**
     * "start" is accepted but does nothing here. "close" removes the overlay, and "download_error"
     * stops playback and shows a network error dialog.
     */
    public final void onCommand(String command, String status) {
        if (command == null || command.equals(""))
            return;
        if ("start".equals(command)) {
        } else if ("finish".equals(command)) {
           // Only a "finish" whose status begins with "0" stops playback and shows a dialog; every
           // other status is ignored.
           if (status != null && status.startsWith("0")) {
                try {
                    releasePlayer();
                    resetPlayback();
                    if (status.indexOf(":") > 0)
                        status = status.substring(status.indexOf(":")).trim();
                    else
                        status = "Giao dịch thanh toán không thành công!";
                    overlay = Platform.createDialog(status, this, "", "", "Đóng", "close", 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if ("close".equals(command)) {
            overlay = null;
        }else if ("download_error".equals(command)) {
            try {
                releasePlayer();
                resetPlayback();
                overlay = Platform.createDialog(Localizer.get("NETWORK_ERROR"), this, "", "", "Đóng", "close", 2);
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Called repeatedly with elapsed steps: it animates the loading dots, advances elapsed time
     * and then hands off to the base screen.
     */
    public final void update(int steps) {
        if (downloading) {
            dotTicks += steps;
            if (dotTicks > 300) {
                loadingDots++;
                if (loadingDots == 4)
                    loadingDots = 1;
                dotTicks = 0;
            }
        }
        try {
            try {
                if (!paused && player != null && player.getState() == Player.STARTED) {
                    currentSeconds = player.getMediaTime() / 1000000L;
                    // Only forward movement of media time is added. For example, lastSeconds 12
                    // and media time 13 add 1. A new player restarting at 0 adds nothing, because
                    // PlaybackThread has already zeroed lastSeconds.
                    if (currentSeconds > lastSeconds) {
                        playedSeconds += currentSeconds - lastSeconds;
                        if (playedSeconds >= 20L && !startReported) {
                            startReported = true;
                            onCommand("start", "");
                        }
                    }
                    lastSeconds = currentSeconds;
                    // Formats minutes and remaining seconds, so 125 seconds shows as 2:5.
                    elapsedTime = (new StringBuffer()).append(playedSeconds / 60L).append(":").append(playedSeconds - (playedSeconds / 60L) * 60L).toString();
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.update(steps);
    }

    /**
     * Marks playback paused until the new player reports STARTED, so update does not count time
     * while the chunk is being prepared.
     */
    private void startPlaybackThread() {
        paused = true;
        new PlaybackThread(this).start();
    }

    /**
     * Stop and close are in separate try blocks, so a failing stop still leads to deallocate and
     * close. Afterwards player is null.
     */
    private void releasePlayer() {
        if (player == null)
            return;
        try {
            paused = true;
            player.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            player.deallocate();
            player.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        player = null;
    }

    public final void playerUpdate(Player mediaPlayer, String event, Object message)
    {
        // The state switch below still reads mediaPlayer, which may have just been closed here.
        if ("deviceAvailable".equals(event.toString()))
            releasePlayer();
        switch (mediaPlayer.getState()) {
        case Player.PREFETCHED: {
            if ("endOfMedia".equals(event)) {
                // Precedence reads as !requested || (streamComplete && audioData == null). Either case
                // means no further chunk will come, so playback is reset.
                if (!streamLoader.requested || streamComplete && audioData == null) {
                    releasePlayer();
                    resetPlayback();
                    return;
                }
                // Marks the loader before the next chunk is played; PlaybackThread clears the mark
                // once the new player is running.
                streamLoader.quick = true;
                startPlaybackThread();
            }
            break;
        }
        case Player.STARTED: {
            // From here on, update counts elapsed time and the play slot shows the stop image.
            paused = false;
            started = true;
            updateButtonIcons();
            return;
        }
        }
    }

    /**
     * "download_completed" carries the cover bytes unless the status text is "load_download", the
     * reply of the cover's or label's action, which opens as a page. Unreadable image data leaves
     * the cover unchanged.
     */
    public final void onEvent(String event, Object data[]) {
        // An ActionItem runs its own action, and the cover item runs the cover's action.
        if (event.equals("list_select")) {
            Entity item = list.getSelected();
            if (item == null)
                return;
            if (item instanceof ActionItem)
                ((ActionItem) item).action.execute();
            if (item instanceof LoadingImageItem)
                imageAction.execute();
        }
        if (event.equals("download_completed")) {
            // Casts the current overlay to DownloadScreen and clears it before the reply is used.
            DownloadScreen screen = (DownloadScreen) overlay;
            overlay = null;
            if (screen.getStatusText().equals("load_download")) {
                // The reply text is shown in a new FormScreen, which keeps this screen as its
                // parent.
                FormScreen form = new FormScreen();
                form.setParent(this);
                form.showPrompt(screen.getResponse());
                form.onDialogResult(screen.getResponse());
                lib.controller.Controller.instance.getNavigator().show(form);
                return;
            }
            byte bytes[];
            try {
                bytes = screen.getData();
                coverImage = Image.createImage(bytes, 0, bytes.length);
                imageItem.image = coverImage;
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if ("cancel".equals(event) || "close".equals(event) || "download_canceled".equals(event) || "download_error".equals(event)) {
            overlay = null;
            return;
        }
        // LOADED is accepted only while the loader is requested. The first chunk after a reset
        // starts the playback thread; later chunks only fill audioData for the thread that
        // endOfMedia starts.
        if (ChunkLoader.LOADED.equals(event)) {
            if (streamLoader.requested) {
                audioData = (byte[]) data[0];
                dataReady = true;
                if (loading) {
                    loading = false;
                    startPlaybackThread();
                }
            }
        } else {
        	if (ChunkLoader.FILE_SIZE.equals(event)) {
        		totalBytes = ((Integer) data[0]).intValue();
        		// duration in seconds from the byte count and the bitrate
        		totalSeconds = (8 * totalBytes / 1000) / track.bitrate;
        		// For example, 4,000,000 bytes at bitrate 128 gives 32000 / 128 = 250 seconds,
        		// shown as 4:10.
        		int minutes = (int) totalSeconds / 60;
        		totalTime = (new StringBuffer(String.valueOf(minutes))).append(":").append(totalSeconds - minutes * 60).toString();
        		// totalTime has already been formatted as 0:0 at this point; only the divisor used
        		// by paint is raised to 1.
        		if (totalSeconds == 0L)
        			totalSeconds = 1L;
        	} else {
        		if (ChunkLoader.PERCENT.equals(event)) {
        			if (streamLoader.requested) {
        				// The first progress report ends the animated text and switches the status
        				// area to the percentage.
        				downloading = false;
        				downloadPercent = ((Integer) data[0]).intValue();
        			}
        		} else if (ChunkLoader.FINISH.equals(event))
        			streamComplete = true;
        		else if (ChunkLoader.HALT_DONE.equals(event))
        			return;
        	}
        }
    }

    /**
     * The four navigation codes return true without reaching the base class while downloading;
     * codes 10 and -16 still activate the selection. Every other path ends in
     * super.handleDefaultKey.
     */
    protected final boolean handleDefaultKey(int keyCode) {
        switch (keyCode) {
        case -4: {
            if (downloading)
                return true;
            if (volumeMode) {
                if (volume > 0) {
                    volume--;
                    applyVolume(volume);
                }
            } else if (selectedButton < 4) {
                selectedButton--;
                if (selectedButton < 0)
                    selectedButton = VOLUME_BUTTON;
                updateButtonIcons();
            }
            break;
        }
        case -8: {
            if (downloading)
                return true;
            if (volumeMode) {
                if (volume < 10) {
                    volume++;
                    applyVolume(volume);
                }
            } else if (selectedButton < 4) {
                // Steps forward and wraps from 3 to 0.
                selectedButton++;
                if (selectedButton > VOLUME_BUTTON)
                    selectedButton = PREV_BUTTON;
                updateButtonIcons();
            }
            break;
        }
        case -2: {
            if (downloading)
                return true;
            if (volumeMode) {
                if (volume > 0) {
                    volume--;
                    applyVolume(volume);
                }
            } else if (coverImage != null || !labelText.equals("")) {
                // Moving focus back goes from the image to the label, and from the label out to
                // the play button; with no label, the image leads straight out.
                if (focusedAd == 0 && adFocused) {
                    adFocused = false;
                    selectedButton = PLAY_BUTTON;
                }
                if (focusedAd == 1 && adFocused) {
                    if ("".equals(labelText)) {
                        adFocused = false;
                        selectedButton = PLAY_BUTTON;
                    }
                    focusedAd = 0;
                }
            }
            break;
        }
        case -1: {
            if (downloading)
                return true;
            if (volumeMode) {
                if (volume < 10) {
                    volume++;
                    applyVolume(volume);
                }
            } else if (coverImage != null || !labelText.equals("")) {
                // Entering ad focus selects slot 10 and goes to the image when there is no label.
                // A second press moves from the label to the image.
                if (!adFocused) {
                    adFocused = true;
                    selectedButton = 10;
                    if ("".equals(labelText))
                        focusedAd = 1;
                } else if (adFocused && focusedAd == 0 && !"".equals(labelText))
                    focusedAd = 1;
            }
            break;
        }
        case 10:
        case -16: {
            activateSelected();
            break;
        }
        }
        return super.handleDefaultKey(keyCode);
    }

    /**
     * The Back id stops playback and returns to the parent screen; any other id indexes
     * menuActions.
     */
    public final void onCommand(ObjectHolder holder) {
        if (holder.getValue() instanceof SoftCommand) {
            int id = ((SoftCommand) holder.getValue()).getId();
            if (id == -999999) {
                releasePlayer();
                resetPlayback();
                lib.controller.Controller.instance.getNavigator().show(parent);
                return;
            }
            menuActions[id].execute();
        } else if (holder.getValue() instanceof MenuItem) {
            int id = ((MenuItem) holder.getValue()).getId();
            menuActions[id].execute();
            return;
        }
    }

    static String getImageUrl(MusicPlayerScreen screen)
    {
        return screen.imageUrl;
    }

    /**
     * Replaces the overlay with a DownloadScreen that fetches url without parsing the reply.
     * statusText tags the download so onEvent can tell a cover download, tagged "-1", from a
     * "load_download" reply.
     */
    static void openPage(MusicPlayerScreen screen, String url, String httpMethod, Hashtable headers, boolean useCache, boolean prefetch, boolean autoScroll, String statusText) {
        screen.overlay = new DownloadScreen("Loading...", screen);
        ((DownloadScreen) screen.overlay).setParseResponse(false);
        ((DownloadScreen) screen.overlay).disablePrefix(false);
        ((DownloadScreen) screen.overlay).start(url, httpMethod, "", false, false, null, false);
        ((DownloadScreen) screen.overlay).setStatusText(statusText);
    }

    /**
     * PlaybackThread calls this as each new player begins, because a new player's media time
     * starts from zero. This helper and the other clear and setUnsupported helpers below write
     * fixed values whatever their second argument.
     */
    static void resetLastSeconds(MusicPlayerScreen screen, long newValue) {
        screen.lastSeconds = 0L;
    }

    static void clearResetPending(MusicPlayerScreen screen, boolean newValue) {
        screen.resetPending = false;
    }

    static boolean isDataReady(MusicPlayerScreen screen) {
        return screen.dataReady;
    }

    static boolean isResetPending(MusicPlayerScreen screen) {
        return screen.resetPending;
    }

    static byte[] getAudioData(MusicPlayerScreen screen) {
        return screen.audioData;
    }

    static Player getPendingPlayer(MusicPlayerScreen screen) {
        return screen.pendingPlayer;
    }

    static Player getPlayer(MusicPlayerScreen screen) {
        return screen.player;
    }

    static void clearPendingPlayer(MusicPlayerScreen screen, Player newValue) {
        screen.pendingPlayer = null;
    }

    static String getMimeType(MusicPlayerScreen screen) {
        return screen.mimeType;
    }

    static MusicPlayerScreen getInstance(MusicPlayerScreen screen) {
        return screen.self;
    }

    static int getVolume(MusicPlayerScreen screen) {
        return screen.volume;
    }

    static void setPlayer(MusicPlayerScreen screen, Player newValue) {
        screen.player = newValue;
    }

    static ChunkLoader getStreamer(MusicPlayerScreen screen) {
        return screen.streamLoader;
    }

    static void clearAudioData(MusicPlayerScreen screen, byte newValue[]) {
        screen.audioData = null;
    }

    static void clearDataReady(MusicPlayerScreen screen, boolean newValue) {
        screen.dataReady = false;
    }

    static boolean isStreamComplete(MusicPlayerScreen screen) {
        return screen.streamComplete;
    }

    static void setUnsupported(MusicPlayerScreen screen, boolean newValue) {
        screen.mp3Supported = false;
    }

    /**
     * Lets PlaybackThread reset the screen after a failed start.
     */
    static void resetScreen(MusicPlayerScreen screen) {
        screen.resetPlayback();
    }
}
