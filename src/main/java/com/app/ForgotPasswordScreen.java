/*
 * Builds a password-recovery form with one account input, a menu and a delete soft command, and
 * sends the typed account name as a loss_pwd request through ActionLink. Key presses and the menu
 * both lead to submitRecovery, which rejects an empty field with a dialog before encoding the name
 * and executing the link. The current dialog or download is kept in the inherited overlay field.
 * When a download completes, onEvent reads the response from that overlay and opens a GridScreen
 * or FormScreen with this screen as parent.
 */
package com.app;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import lib.controller.MainMidlet;
import lib.controller.Platform;
import unnamed.ApiResponse;
import unnamed.BaseScreen;
import unnamed.SoftCommand;
import unnamed.DownloadScreen;
import unnamed.Localizer;
import unnamed.MenuItem;
import unnamed.MenuListener;
import unnamed.ObjectHolder;
import unnamed.PaintHelper;
import unnamed.TextInput;
import unnamed.TextLayout;
import unnamed.Theme;
import unnamed.ItemList;

public final class ForgotPasswordScreen extends BaseScreen implements MenuListener {

    /**
     * The only input on this screen: it is always painted focused and receives every key the base
     * screen does not consume.
     */
    private TextInput usernameField;
    private TextLayout textRenderer;
    private int fieldX;
    /**
     * Starts as the input's top edge; after the constructor adds 62 it is where paintContent draws
     * the icon and caption.
     */
    private int fieldY;

    public ForgotPasswordScreen() {
        this.textRenderer = Platform.getTextLayout();
        this.fieldX = 0;
        this.fieldY = 0;
        ItemList list;
        this.title = "Quên mật khẩu?";
        Image icon = Theme.loginIcon;
        // The input is 3/5 of the screen wide and centred horizontally; e.g. a 240-wide screen
        // gives width 144 and fieldX 48.
        int totalWidth = Platform.screenWidth * 3 / 5;
        // Centres a block of 84 pixels plus the icon height plus 20; e.g. a 320-high screen with a
        // 40-pixel icon gives (320 - 144) / 2 = 88.
        this.fieldY = (Platform.screenHeight - (84 + icon.getHeight() + 20)) / 2;
        this.fieldX = (Platform.screenWidth - totalWidth) / 2;
        this.usernameField = new TextInput(this.fieldX, this.fieldY, totalWidth, Platform.getInputHeight());
        this.usernameField.setTitle("Tài khoản");
        this.fieldY += 62;
        list = new ItemList();
        // Ids are dispatched by onCommand's MenuItem switch: 1 submits, 9 opens LoginScreen, 200
        // opens LoginMenu, 1212 dials the hotline and 0 asks to exit.
        list.addItem(new MenuItem(1, "Lấy mật khẩu"));
        list.addItem(new MenuItem(9, "Đăng nhập"));
        list.addItem(new MenuItem(200, "Đăng ký mới"));
        list.addItem(new MenuItem(1212, "Trợ giúp"));
        list.addItem(new MenuItem(0, "Thoát"));
        addMenuItems(list);
        // Soft command 13 sends -128 to the input through onCommand.
        setRightCommand(new SoftCommand(13, "Xóa"));
        super.addMenuListener(this);
    }

    public void update(int dt) {
        super.update(dt);
        if (this.usernameField != null) {
            // Called every frame so the caret keeps blinking.
            this.usernameField.updateCursorBlink();
        }
    }

    public void onEnter() {
    }

    public void paint(PaintHelper p, boolean fullRedraw) {
        super.paint(p, fullRedraw);
    }

    public void paintContent(PaintHelper p) {
        Image image = Theme.loginIcon;
        p.drawImage(image, 8, this.fieldY, 0);
        String msg = "Dùng chung hệ thống tài khoản của Gamehub.example";
        // Screens narrower than 320 pixels get a shorter caption, so it wraps into fewer lines.
        if (Platform.screenWidth < 320) {
            msg = "Dùng chung tài khoản Gamehub.example";
        }
        // The wrap width is the screen width minus the icon width, the header's left padding and
        // 10 pixels. The text starts at x = 18 + icon width, which is 10 pixels right of the icon
        // drawn at x = 8.
        Vector lines = this.textRenderer.wrapText(msg, Platform.screenWidth - (image.getWidth() + Theme.headPadding.left + 10));
        this.textRenderer.drawLines(p, lines, 18 + image.getWidth(), this.fieldY + 4, this.textRenderer.lineHeight());
        // Focus is set on every paint because this screen has only one input.
        this.usernameField.setFocused(true);
        this.usernameField.paint(p);
    }

    private void submitRecovery() {
        if ("".equals(this.usernameField.getText())) {
            // The dialog's one button sends 'close', which onEvent handles by clearing the
            // overlay.
            this.overlay = Platform.showDialog("Bạn chưa nhập đầy đủ thông tin.", this, "", "", "Đóng", "close", 1);
            return;
        }
        String usr;
        try {
            usr = ActionLink.urlEncode(this.usernameField.getText());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The encoded name is passed as the usr parameter of a loss_pwd request; onEvent later
        // treats overlay as the DownloadScreen for the result.
        ActionLink link = new ActionLink("aURL", "&type=loss_pwd&usr=" + usr, this);
        link.execute();
    }

    public boolean handleKeyEvent(int key) {
        // The base screen handles each key first, and only keys it does not consume go on to the
        // input.
        if (super.handleKeyEvent(key)) {
            return true;
        }
        // Key codes -16 and 10 submit and return false; every other key is passed to the input and
        // reported as consumed.
        if (key == -16 || key == 10) {
            submitRecovery();
            return false;
        }
        this.usernameField.handleKey(key);
        return true;
    }

    public boolean handleKeyReleased(int key) {
        // Any release stops key handling in the input; the released key code is ignored.
        this.usernameField.noKey();
        return true;
    }

    public void onExit() {
    }

    public void onEvent(String eventId, Object[] data) {
        if (eventId.equals("download_completed")) {
            // A completion with no overlay is dropped, because the response can only be read from
            // the overlay.
            if (this.overlay == null) {
                return;
            }
            DownloadScreen downloadScreen = (DownloadScreen) this.overlay;
            ApiResponse response = downloadScreen.getResponse();
            // Type 'grid' opens a GridScreen with gridMode on and its cells built; any other type,
            // null included, opens a FormScreen.
            if (response.type != null && "grid".equals(response.type)) {
                GridScreen grid = new GridScreen();
                // Set before onDialogResult, so the new grid registers itself as the current page
                // and offers Quit instead of Back.
                grid.loaded = true;
                grid.showPrompt(response);
                grid.gridMode = true;
                grid.setParent(this);
                grid.onDialogResult(response);
                grid.buildItems();
                grid.subtitle = downloadScreen.getUrl();
                // Cleared before navigating, so the finished download is not shown again when this
                // screen returns.
                this.overlay = null;
                MainMidlet.instance.getNavigator().show(grid);
            } else {
                FormScreen form = new FormScreen();
                form.loaded = true;
                form.showPrompt(response);
                form.setParent(this);
                form.onDialogResult(response);
                form.subtitle = downloadScreen.getUrl();
                this.overlay = null;
                MainMidlet.instance.getNavigator().show(form);
            }
        }
        // This is a separate if, so after a completion the chain still runs but matches none of
        // these ids.
        if ("cancel".equals(eventId) || "close".equals(eventId) || "download_canceled".equals(eventId)) {
            this.overlay = null;
        } else if ("exit".equals(eventId)) {
            MainMidlet.instance.exit();
        }
    }

    public void onCommand(ObjectHolder sender) {
        if (sender.getValue() instanceof SoftCommand) {
            int c = ((SoftCommand) sender.getValue()).getId();
            switch (c) {
                case 13:
                    this.usernameField.handleKey(-128);
                    break;
                case 0:
                    // Soft command 0 shows the localized confirm text, while menu item 0 shows the
                    // data-usage figure; both send 'exit' or 'close' to onEvent.
                    this.overlay = Platform.showDialog(Localizer.get("EXIT_CONFIRM"), this, Localizer.get("YES"), "exit", Localizer.get("NO"), "close", 1);
                    break;
            }
        } else {
            int c = ((MenuItem) sender.getValue()).getId();
            switch (c) {
                case 0:
                    // The figure is bytesTransferred divided by 1024 and then by 2; e.g. 204800
                    // bytes shows 100Kb.
                    this.overlay = Platform.showDialog("Bạn đã sử dụng " + (ServiceManager.instance.bytesTransferred / 1024 / 2) + "Kb. Bạn có chắc chắn muốn thoát không?", this, "Có", "exit", "Không", "close", 1);
                    break;
                case 1:
                    submitRecovery();
                    break;
                case 9:
                    MainMidlet.instance.getNavigator().show(new LoginScreen());
                    break;
                case 200:
                    MainMidlet.instance.getNavigator().show(new LoginMenu());
                    break;
                case 1212:
                    ActionLink.dial(Localizer.get("HOTLINE"));
                    break;
                default:
                    // Any menu id not handled above gets a one-button notice dialog.
                    this.overlay = Platform.showDialog("Chức năng này sẽ hoạt động trong phiên bản tới", this, "", "", "Đóng", "close", 0);
                    break;
            }
        }
    }
}
