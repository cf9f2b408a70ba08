/*
 * Shows a form with three masked inputs for the current password, the new one and its
 * confirmation. It submits them as a change_pwd request through an aURL ActionLink bound to this
 * screen. focusIndex decides which field paintContent marks focused and which field receives typed
 * and released keys. The reply comes back through onEvent as download_completed, read from the
 * DownloadScreen held in overlay, and opens a GridScreen or FormScreen child. Menu items and soft
 * commands arrive through onCommand, with this screen registered as its own menu listener.
 */
package com.app;

import java.io.IOException;

import unnamed.PaintHelper;
import unnamed.ObjectHolder;
import unnamed.MenuListener;
import unnamed.ApiResponse;
import unnamed.DownloadScreen;
import unnamed.BaseScreen;
import unnamed.SoftCommand;
import unnamed.MenuItem;
import unnamed.ItemList;
import unnamed.TextInput;
import unnamed.Localizer;

public final class PasswordChangeScreen extends BaseScreen implements MenuListener {
    /**
     * Layout cursor for the fields; fieldY grows by 47 after each field is placed.
     */
    private int fieldX = 0;
    private int fieldY = 0;
    private TextInput oldPasswordField;
    private TextInput newPasswordField;
    private TextInput confirmPasswordField;
    /**
     * Index of the focused field: 0 current, 1 new, 2 confirmation; key handling wraps it within
     * 0..2.
     */
    private int focusIndex;

    public PasswordChangeScreen() {
        focusIndex = 0;
        title = "Đổi mật khẩu";
        // Fields take 3/5 of the screen width and are centred, and 141 is three rows of 47.
        // Example: a 240x320 screen gives width 144, x 48 and rows at y 89, 136 and 183.
        int width = lib.controller.Platform.screenWidth * 3 / 5;
        fieldY = (lib.controller.Platform.screenHeight - 141) / 2;
        fieldX = (lib.controller.Platform.screenWidth - width) / 2;
        oldPasswordField = new TextInput(fieldX, fieldY, width, lib.controller.Platform.getInputHeight());
        oldPasswordField.setTitle("Mật khẩu cũ");
        oldPasswordField.setMasked(true);
        fieldY += 47;
        newPasswordField = new TextInput(fieldX, fieldY, width, lib.controller.Platform.getInputHeight());
        newPasswordField.setTitle("Mật khẩu mới");
        newPasswordField.setMasked(true);
        fieldY += 47;
        confirmPasswordField = new TextInput(fieldX, fieldY, width, lib.controller.Platform.getInputHeight());
        confirmPasswordField.setTitle("Xác nhận");
        confirmPasswordField.setMasked(true);
        // These ids are what onCommand switches on: 1 submits, 9 goes back, 1212 dials the
        // hotline, 0 asks to exit.
        ItemList mi = new ItemList();
        mi.addItem(new MenuItem(1, "Đổi mật khẩu"));
        mi.addItem(new MenuItem(9, "Trở lại"));
        mi.addItem(new MenuItem(1212, "Trợ giúp"));
        mi.addItem(new MenuItem(0, "Thoát"));
        addMenuItems(mi);
        // Soft command 13 is handled in onCommand by sending key -128 to the focused field.
        setRightCommand(new SoftCommand(13, "Xóa"));
        super.addMenuListener(this);
    }

    /**
     * Advances each field's cursor blink once per update, after the base update.
     */
    public final void update(int dt) {
        super.update(dt);
        if (oldPasswordField != null) {
            oldPasswordField.updateCursorBlink();
        }
        if (newPasswordField != null) {
            newPasswordField.updateCursorBlink();
        }
        if (confirmPasswordField != null) {
            confirmPasswordField.updateCursorBlink();
        }
    }

    public final void onEnter() {
    }

    /**
     * Focus flags are reset from focusIndex on every paint, so changing focusIndex alone is enough
     * to move the highlight.
     */
    public final void paintContent(PaintHelper g) {
        if (focusIndex == 0) {
            oldPasswordField.setFocused(true);
            newPasswordField.setFocused(false);
            confirmPasswordField.setFocused(false);
        }
        if (focusIndex == 1) {
            oldPasswordField.setFocused(false);
            newPasswordField.setFocused(true);
            confirmPasswordField.setFocused(false);
        }
        if (focusIndex == 2) {
            oldPasswordField.setFocused(false);
            newPasswordField.setFocused(false);
            confirmPasswordField.setFocused(true);
        }
        oldPasswordField.paint(g);
        newPasswordField.paint(g);
        confirmPasswordField.paint(g);
    }

    public final void paint(PaintHelper g, boolean selected) {
        super.paint(g, selected);
    }

    /**
     * Checks for any empty field first, then whether the new password and its confirmation differ;
     * each failure shows a closable dialog and stops. Only the current and new passwords are
     * URL-encoded and sent; an encoding IOException is printed and nothing is sent.
     */
    private void submitPasswordChange() {
        if ("".equals(oldPasswordField.getText()) || "".equals(newPasswordField.getText()) || "".equals(confirmPasswordField.getText())) {
            overlay = lib.controller.Platform.showDialog("Bạn chưa nhập đầy đủ thông tin.", this, "", "", "Đóng", "close", 1);
        } else if (!newPasswordField.getText().equals(confirmPasswordField.getText())) {
            overlay = lib.controller.Platform.showDialog("Xác nhận mật khẩu sai!", this, "", "", "Đóng", "close", 1);
        } else {
            String curPwd;
            String newPwd;
            try {
                curPwd = ActionLink.urlEncode(oldPasswordField.getText());
                newPwd = ActionLink.urlEncode(newPasswordField.getText());
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // The url is only a query fragment; aURL appends ServiceManager.buildQuery() and loads
            // the result on this screen.
            new ActionLink("aURL", new StringBuffer("&type=change_pwd&cur_pwd=").append(curPwd).append("&new_pwd=").append(
                    newPwd).toString(), this).execute();
        }
    }

    /**
     * The base screen sees each key first, and handling stops if it consumes the key. Submit and
     * navigation keys return false; keys forwarded to the focused field return true.
     */
    public final boolean handleKeyEvent(int key) {
        if (super.handleKeyEvent(key)) {
            return true;
        }
        if (key == -16 || key == 10) {
            submitPasswordChange();
            return false;
        } else if (key == -64) {
            // With an overlay open, this key only closes it; otherwise it leaves for a new
            // LoginScreen.
            if (overlay != null) {
                overlay = null;
                return false;
            }
            lib.controller.AppController.instance.getScreenManager().show(new LoginScreen());
            return false;
        } else if (key == -1) {
            // Moves focus back, wrapping 0 to 2; key -2 below moves forward, wrapping 2 to 0.
            if (focusIndex == 0) {
                focusIndex = 2;
            } else {
                focusIndex--;
            }
            return false;
        } else if (key == -2) {
            if (focusIndex == 2) {
                focusIndex = 0;
            } else {
                focusIndex++;
            }
            return false;
        } else if (focusIndex == 0) {
            oldPasswordField.handleKey(key);
            return true;
        } else if (focusIndex == 1) {
            newPasswordField.handleKey(key);
            return true;
        } else {
            confirmPasswordField.handleKey(key);
            return true;
        }
    }

    /**
     * Tells the focused field that its key was released, and always reports the event as handled.
     */
    public final boolean handleKeyReleased(int key) {
        if (focusIndex == 0) {
            oldPasswordField.noKey();
            return true;
        } else if (focusIndex == 1) {
            newPasswordField.noKey();
            return true;
        } else {
            confirmPasswordField.noKey();
            return true;
        }
    }

    public final void onExit() {
    }

    /**
     * A download_completed with no overlay is ignored. The overlay is cast to DownloadScreen, so
     * it must be the loader started by the submit.
     */
    public final void onEvent(String type, Object[] data) {
        if (type.equals("download_completed")) {
            if (overlay == null) {
                return;
            }
            DownloadScreen download = (DownloadScreen) overlay;
            ApiResponse page = download.getResponse();
            // A response whose type is exactly grid opens a GridScreen in grid mode with its items
            // built; any other or null type opens a FormScreen. Both get this screen as parent and
            // the request url as subtitle, and the overlay is cleared before show.
            if (page.type == null || !"grid".equals(page.type)) {
                FormScreen next = new FormScreen();
                next.loaded = true;
                next.showPrompt(page);
                next.setParent(this);
                next.onDialogResult(page);
                next.subtitle = download.getUrl();
                overlay = null;
                lib.controller.AppController.instance.getScreenManager().show(next);
            } else {
                GridScreen grid = new GridScreen();
                grid.loaded = true;
                grid.showPrompt(page);
                grid.gridMode = true;
                grid.setParent(this);
                grid.onDialogResult(page);
                grid.buildItems();
                grid.subtitle = download.getUrl();
                overlay = null;
                lib.controller.AppController.instance.getScreenManager().show(grid);
            }
        }
        // Runs for every event type, including after download_completed, which matches neither
        // branch.
        if ("cancel".equals(type) || "close".equals(type) || "download_canceled".equals(type)) {
            overlay = null;
        } else if ("exit".equals(type)) {
            lib.controller.AppController.instance.exit();
        }
    }

    /**
     * Values that are not a SoftCommand are treated as MenuItem and switched on by id.
     */
    public final void onCommand(ObjectHolder item) {
        if (!(item.getValue() instanceof SoftCommand)) {
            switch (((MenuItem) item.getValue()).getId()) {
                case 0:
                    // Same exit confirmation as ActionLink's aEXIT, with exit and close events
                    // handled in onEvent.
                    overlay = lib.controller.Platform.showDialog(new StringBuffer("Bạn đã sử dụng ").append(
                            ServiceManager.instance.bytesTransferred / 1024 / 2).append("Kb. Bạn có chắc chắn muốn thoát không?").toString(),
                            this, "Có", "exit", "Không", "close", 1);
                    return;
                case 1:
                    submitPasswordChange();
                    return;
                case 9:
                    // Returns to whatever screen was given to setParent.
                    BaseScreen prev = getParent();
                    lib.controller.AppController.instance.getScreenManager().show(prev);
                    return;
                case 1212:
                    ActionLink.dial(Localizer.get("HOTLINE"));
                    return;
                // Ids not listed above get a notice dialog.
                default:
                    overlay = lib.controller.Platform.showDialog("Chức năng này sẽ hoạt động trong phiên bản tới", this, "", "",
                            "Đóng", "close", 0);
                    return;
            }
        } else {
            switch (((SoftCommand) item.getValue()).getId()) {
                case 0:
                    lib.controller.AppController.instance.getScreenManager().show(new LoginScreen());
                    return;
                // Sends key -128 to the focused field; this is the command the constructor puts on
                // the right soft key.
                case 13:
                    if (focusIndex == 0) {
                        oldPasswordField.handleKey(-128);
                        return;
                    } else if (focusIndex == 1) {
                        newPasswordField.handleKey(-128);
                        return;
                    } else {
                        confirmPasswordField.handleKey(-128);
                        return;
                    }
                default:
                    return;
            }
        }
    }
}
