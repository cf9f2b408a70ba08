package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.app.ServiceManager;

/**
 * Abstract base class for all screen implementations.
 * Provides core functionality for screen lifecycle, UI rendering,
 * input handling, and navigation.
 */
public abstract class BaseScreen extends Owner {
    /**
     * The single-entry branch of loadMenu sets defaultAction.
     */
    public boolean loaded = false;
    public com.app.ActionLink[] menuActions;
    public boolean active = false;
    public Entity view;
    public ListPane navigator;
    public int scrollOffset;
    public boolean arrowsEnabled = false;
    public int pageIndex;
    public JsonArray itemList;
    public com.app.ActionLink leftAction;
    public com.app.ActionLink rightAction;
    public com.app.ActionLink defaultAction;
    protected BaseScreen parent;
    private ScreenProxy[] tabs;
    private int activeTab = 0;
    protected String title = "";
    public String subtitle = "";
    private SlideTransition transition = null;
    protected Menu commands = new Menu();
    public TimedForm overlay;
    public boolean visible;
    protected String requestUrl;
    private int pressTimer;
    public boolean hidden = false;
    public boolean hasPrevious;
    public boolean hasNext;
    private boolean leftArrowPressed;
    private boolean rightArrowPressed;
    public int scrollPos = 0;

    /**
     * Sets the parent screen for navigation.
     * @param parent The parent screen
     */
    public final void setParent(BaseScreen parent) {
        this.parent = parent;
    }

    /**
     * Returns the parent screen.
     * @return The parent screen
     */
    public final BaseScreen getParent() {
        return parent;
    }

    /**
     * Loads menu configuration from JSON and creates MenuItem objects.
     * @param config The JSON configuration containing menu data
     * @throws JsonException if JSON parsing fails
     */
    public final void loadMenu(JsonObject config) throws JsonException {
        JsonArray menuArray = config.getArray("menu");
        menuActions = new com.app.ActionLink[menuArray.length()];
        // A menu with exactly one entry has no context list. Its action becomes defaultAction, run
        // on key -16, and it is shown as the left command with id -99999. Any other count,
        // including zero, builds a list whose item ids are indexes into menuActions.
        if (menuArray.length() != 1) {
            ItemList menuItems = new ItemList();
            for (int i = 0; i < menuArray.length(); i++) {
                JsonObject menuItem = menuArray.getObject(i);
                com.app.ActionLink action = com.app.ActionLink.fromConfig(menuItem.getObject("action"), this);
                menuActions[i] = action;
                menuItems.addItem(new MenuItem(i, menuItem.getString("title")));
            }
            addMenuItems(menuItems);
        } else {
            JsonObject menuItem = menuArray.getObject(0);
            com.app.ActionLink action = com.app.ActionLink.fromConfig(menuItem.getObject("action"), this);
            menuActions[0] = action;
            defaultAction = action;
            setLeftCommand(new SoftCommand(-99999, menuItem.getString("title")));
        }
        // The menu's own title becomes the left label in both branches.
        commands.leftLabel = config.getString("title");
    }

    /**
     * Sets the URL the screen requests.
     * @param requestUrl The URL
     */
    public final void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    /**
     * Adds menu items to the screen's context menu.
     * @param items The items to add
     */
    public final void addMenuItems(ItemList items) {
        commands.setMenu(items);
    }

    /**
     * Registers a listener for the context menu's commands and entries.
     * @param listener The listener to add
     */
    public final void addMenuListener(MenuListener listener) {
        commands.addListener(listener);
    }

    /**
     * Updates animations and state.
     * @param deltaMs Milliseconds since last update
     */
    public void update(int deltaMs) {
        if (overlay != null && overlay.isShown()) {
            overlay.tick(deltaMs);
        }
        // The arrow highlight set by setSoftKeyFlags lasts until more than 300 ms of update time
        // build up, then both flags clear. drawSoftKeys reads the flags to pick the active arrow
        // image.
        if (leftArrowPressed || rightArrowPressed) {
            pressTimer = pressTimer + deltaMs;
            if (pressTimer > 300) {
                rightArrowPressed = false;
                leftArrowPressed = false;
            }
        }
    }

    /**
     * Sets the screen's tab proxies.
     * @param tabs Array of screen tabs
     */
    public final void setTabs(ScreenProxy[] tabs) {
        this.tabs = tabs;
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    /**
     * Updates soft key states for navigation arrows.
     * @param left Whether left arrow is pressed
     */
    private void setSoftKeyFlags(boolean left) {
        // Only one arrow flag is set at a time, and the timer restarts so each press gets its own
        // 300 ms highlight.
        leftArrowPressed = left;
        rightArrowPressed = !left;
        pressTimer = 0;
    }

    /**
     * Dispatches key events to appropriate handlers.
     * @param keyCode The key code
     * @return Whether the key was handled
     */
    public final boolean dispatchKey(int keyCode) {
        // Priority order: a shown overlay takes every key, then the context menu, then the default
        // action, then the active tab, and last tab switching.
        if (overlay != null && overlay.isShown()) {
            overlay.handleKey(keyCode);
            return true;
        }
        if (commands.handleKey(keyCode)) {
            return true;
        }
        if (handleDefaultKey(keyCode)) {
            return true;
        }
        if (tabs != null) {
            // activeTab must index into tabs whenever tabs is set.
            if (tabs[activeTab].consumeKey(keyCode)) {
                return true;
            }
            // The key code is passed as the direction, so only -1 and -2 switch tabs.
            if (switchTab(keyCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called when screen focus changes.
     * @param focused Whether the screen is now focused
     */
    public void onFocusChanged(boolean focused) {
    }

    /**
     * Handles key press events.
     * @param keyCode The key code
     * @return Whether the key was handled
     */
    public boolean handleKeyEvent(int keyCode) {
        if (overlay != null && overlay.isShown()) {
            overlay.handleKey(keyCode);
            return true;
        }
        if (commands.handleKey(keyCode)) {
            return true;
        }
        // The arrow highlight is set before the default, tab and view handlers run, so the arrow
        // flashes even when one of them takes the key.
        if (hasPrevious && keyCode == -4) {
            setSoftKeyFlags(true);
        }
        if (hasNext && keyCode == -8) {
            setSoftKeyFlags(false);
        }
        if (handleDefaultKey(keyCode)) {
            return true;
        }
        if (dispatchTabKey(keyCode)) {
            return true;
        }
        // From here on, only -4 and -8 are handled.
        if (keyCode != -4 && keyCode != -8) return false;

        // With a view set, the key goes to it and navigator is refocused on it, so navigator must
        // be non-null whenever view is. Page arrows are not processed in that case.
        if (view != null) {
            view.handleKey(keyCode);
            navigator.setCurrent(view);
            return true;
        }

        // Without leftAction the page changes locally, and subclasses are told through
        // onFocusChanged(false). pageIndex has no bound here. Only hasPrevious, as recomputed by
        // updateArrows, keeps it from going below zero.
        if (hasPrevious && keyCode == -4) {
            if (leftAction != null) {
                leftAction.execute();
            } else {
                pageIndex--;
                onFocusChanged(false);
            }
            return true;
        }
        if (hasNext && keyCode == -8) {
            if (rightAction != null) {
                rightAction.execute();
            } else {
                pageIndex++;
                onFocusChanged(false);
            }
            return true;
        }
        return false;
    }

    /**
     * Handles default key actions.
     * @param keyCode The key code
     * @return Whether the key was handled
     */
    protected boolean handleDefaultKey(int keyCode) {
        // defaultAction is set only by loadMenu for a single-entry menu. Otherwise -16 falls
        // through.
        if (keyCode == -16 && defaultAction != null) {
            defaultAction.execute();
            return true;
        }
        return false;
    }

    /**
     * Routes key events to the active tab.
     * @param keyCode The key code
     * @return Whether the key was handled
     */
    public final boolean dispatchTabKey(int keyCode) {
        if (tabs != null) {
            if (tabs[activeTab].handleKey(keyCode)) {
                return true;
            }
            if (switchTab(keyCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Switches between tabs.
     * @param direction -1 for previous, -2 for next
     * @return Whether the tab was switched
     */
    private boolean switchTab(int direction) {
        // The old tab is stopped before the new one starts. At either end the index stays put and
        // the key is reported unhandled.
        if (direction == -1) {
            if (activeTab > 0) {
                tabs[activeTab].stop();
                activeTab--;
                tabs[activeTab].start();
                return true;
            }
        } else if (direction == -2 && activeTab < tabs.length - 1) {
            tabs[activeTab].stop();
            activeTab++;
            tabs[activeTab].start();
            return true;
        }
        return false;
    }

    /**
     * Handles a key release.
     * @param keyCode The key code
     * @return Whether the key was handled
     */
    public boolean handleKeyReleased(int keyCode) {
        return false;
    }

    /**
     * Returns the transition the screen is shown with.
     * @return The transition
     */
    public final SlideTransition getTransition() {
        return transition;
    }

    /**
     * Sets the transition the screen is shown with.
     * @param transition The transition
     */
    public final void setTransition(SlideTransition transition) {
        this.transition = transition;
    }

    /**
     * Paints the screen normally.
     * @param graphics Graphics context
     * @param isActive Whether screen is active
     */
    public void paint(PaintHelper graphics, boolean isActive) {
        // Paint order: background, content, header, menu, soft keys, then the overlay last so it
        // covers everything else.
        drawBackground(graphics);
        paintContent(graphics);

        // An empty title draws no header. "Main Menu" gets the decoration image instead of title
        // text.
        if (!title.equals("") && !title.equals("Main Menu")) {
            // Draw header background and title
            graphics.drawImage(Theme.headBg, 0, 0, 0);
            graphics.setColor(0xFFFFFF);
            lib.controller.Platform.getTextRenderer().drawString(graphics, title, 20, Theme.headHeight / 2 - 1, Graphics.LEFT | Graphics.VCENTER);
        } else if (title.equals("Main Menu")) {
            // Draw header background and decoration for Main Menu
            graphics.drawImage(Theme.headBg, 0, 0, 0);
            Image decor = Theme.decorImage;
            // Example: headHeight 40 and decor height 20 give decorY (40 - 20) / 4 = 5.
            int decorY = (Theme.headHeight - decor.getHeight()) / 4;
            graphics.drawImage(decor, 0, decorY, 0);
        }

        // Only draw current title if it exists
        if (Theme.currentTitle != null) {
            Image titleImage = Theme.titleImage;
            graphics.drawImage(titleImage, lib.controller.Platform.screenWidth - titleImage.getWidth(), 0, 0);
            // Only draw selected icon if it exists
            if (Theme.selectedIcon != null) {
                graphics.drawImage(com.app.ActionLink.scaleImage(Theme.selectedIcon, 21, 21),
                        lib.controller.Platform.screenWidth - Theme.selectedIcon.getWidth() - 5, 5, 0);
            }
            lib.controller.Platform.getImageRenderer().drawString(
                    graphics,
                    Theme.currentTitle,
                    lib.controller.Platform.screenWidth - titleImage.getWidth(), Theme.headHeight / 2 - 1,
                    Graphics.RIGHT | Graphics.VCENTER);
        }
        commands.paint(graphics);
        drawSoftKeys(graphics);
        drawOverlay(graphics);
    }

    /**
     * Paints navigation soft keys.
     * @param graphics Graphics context
     */
    protected final void drawSoftKeys(PaintHelper graphics) {
        if (hasPrevious) {
            Image arrow = leftArrowPressed ? Theme.arrowLeftActive : Theme.arrowGrayLeft;
            graphics.drawImage(arrow, Theme.arrowLeftX, Theme.arrowYOffset, 0);
        }
        if (hasNext) {
            Image arrow = rightArrowPressed ? Theme.arrowRightActive : Theme.arrowGrayRight;
            graphics.drawImage(arrow, Theme.arrowRightOffset, Theme.arrowYOffset, 0);
        }
    }

    /**
     * Fills the whole screen with the background color.
     * @param graphics Graphics context
     */
    public void drawBackground(PaintHelper graphics) {
        graphics.setColor(Theme.whiteColor);
        graphics.fillRect(0, 0, lib.controller.Platform.screenWidth, lib.controller.Platform.screenHeight);
    }

    /**
     * Switches to a specific tab.
     * @param index Tab index to switch to
     */
    public final void setCurrentTab(int index) {
        // tabs must be set and index must be within it. The chosen tab is started and every other
        // tab is stopped.
        activeTab = index;
        for (int i = 0; i < tabs.length; i++) {
            if (i == activeTab) {
                tabs[activeTab].start();
            } else {
                tabs[i].stop();
            }
        }
    }

    /**
     * Paints the overlay if present.
     * @param graphics Graphics context
     */
    protected void drawOverlay(PaintHelper graphics) {
        if (overlay != null) {
            overlay.paint(graphics);
        }
    }

    /**
     * Paints the screen content; by default its tabs.
     * @param graphics Graphics context
     */
    public void paintContent(PaintHelper graphics) {
        if (tabs == null) return;

        int tabCount = tabs.length;
        // Paint in reverse order
        for (int i = tabCount - 1; i >= 0; i--) {
            tabs[i].paint(graphics);
        }
    }

    /**
     * Sets the screen title.
     * @param title The title to display
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the left command of the context menu.
     * @param command The command to set
     */
    public final void setLeftCommand(SoftCommand command) {
        commands.setLeftCommand(command);
    }

    /**
     * Sets the right command of the context menu.
     * @param command The command to set
     */
    public final void setRightCommand(SoftCommand command) {
        commands.setRightCommand(command);
    }

    /**
     * Handles navigation events.
     * @param eventType The type of event
     * @param data Event data
     */
    public void onEvent(String eventType, Object[] data) {
    }

    /**
     * Shows a loading overlay with download capability.
     * @param url URL to download from
     * @param method HTTP method of the request
     * @param data Unused
     * @param cache Unused
     * @param type Status key of the loading overlay
     */
    public final void showLoading(String url, String method, Hashtable data, boolean cache, String type) {
        // The new overlay takes every key from dispatchKey and handleKeyEvent, and is painted
        // last. url and method go to start, not to the constructor.
        DownloadScreen downloadScreen = new DownloadScreen("Loading...", this);
        downloadScreen.setStatusText(type);
        overlay = downloadScreen;
        downloadScreen.start(url, method, "", false, true, null, false);
    }

    /**
     * Shows an information dialog.
     * @param response The response containing dialog info
     */
    public final void showPrompt(ApiResponse response) {
        // A non-empty status message takes precedence. The ads dialog is shown at most once while
        // ServiceManager.instance.ready stays true, since ready is set right after it is built.
        if (response == null) return;

        ResponseItem status = response.status;
        ResponseItem ads = response.ads;
        ConfirmDialog dialogInfo = null;

        // Show status dialog if present
        if (status != null && !status.message.equals("")) {
            dialogInfo = lib.controller.Platform.createConfirm(status.message, this, Localizer.get("COMMON_SELECT"),
                    "agree", Localizer.get("COMMON_CLOSE"), "close");
            dialogInfo.loadAction(status);
        }
        // Show ads dialog if not previously shown
        else if (ads != null && !ServiceManager.instance.ready) {
            if (ads.image != null) {
                dialogInfo = lib.controller.Platform.createImageDialog("", this, Localizer.get("COMMON_SELECT"),
                        "agree", Localizer.get("COMMON_CLOSE"), "close");
                ((ImageDialog) dialogInfo).startDownload(ads.image);
                ((ImageDialog) dialogInfo).setTimeout(ads.timeOut);
                dialogInfo.loadAction(ads);
            } else {
                dialogInfo = lib.controller.Platform.createConfirm(ads.message, this, Localizer.get("COMMON_SELECT"),
                        "agree", Localizer.get("COMMON_CLOSE"), "close");
                dialogInfo.loadAction(ads);
            }
            ServiceManager.instance.ready = true;
        }
        // Assigned even when neither branch ran. A response with no status message and no pending
        // ads therefore clears any current overlay.
        overlay = dialogInfo;
    }

    /**
     * Called when dialog result is received.
     * @param response The response containing dialog result
     */
    public void onDialogResult(ApiResponse response) {
    }

    /**
     * Updates navigation arrow states based on item count.
     */
    public final void updateArrows() {
        if (arrowsEnabled) {
            // Example: 5 items at pageIndex 4 give hasNext false and hasPrevious true. An empty
            // list gives hasNext false. itemList must be non-null when arrowsEnabled is true.
            hasNext = pageIndex < itemList.length() - 1;
            hasPrevious = pageIndex > 0;
        }
    }
}
