package unnamed;

import com.app.ActionLink;
import com.app.AppConfig;
import com.app.LoginScreen;
import com.app.ServiceManager;
import com.app.UpdateScreen;

/**
 * Dialog implementation for confirmation prompts with action support.
 * Extends TimedForm to provide base dialog functionality.
 */
public class ConfirmDialog extends TimedForm {
    private ActionLink action;
    ApiResponse dialogInfo;
    public ConfirmDialog(String text, BaseScreen handler, String leftLabel, String leftCommand, Object[] leftArgs, String rightLabel, String rightCommand, Object[] rightArgs, int timeout) {
        super(text, handler, leftLabel, leftCommand, leftArgs, rightLabel, rightCommand, rightArgs, timeout);
    }

    /**
     * Loads an action from a response item and sets up the dialog.
     * @param item Response item containing action data
     */
    public final void loadAction(ResponseItem item) {
        // Check if action type is valid
        if (!"aNON".equals(item.actionType) && !"".equals(item.actionType)) {
            // Create and configure the action link
            action = new ActionLink(item.actionType, item.actionUrl, handler);
            action.config = item.theme;
            return;
        }
        // Default empty action
        setLeftCommand("", null, null);
    }

    /**
     * Handles key events for the dialog.
     * @param keyCode Key code
     */
    public final void handleKey(int keyCode) {
        // Keys are ignored until the first paint sets shown.
        if (!shown) {
            return;
        }

        // Handle left key/center key actions
        if ((keyCode == -32 || keyCode == -16) && leftCommand != null && !"gHOME".equals(rightCommand)) {
            handler.overlay = null;

            // Handle special register case
            if ("reg".equals(leftCommand)) {
                // The register state is saved before the message is sent.
                AppConfig.registerState = 1;
                AppConfig.saveConfig();
                UpdateScreen loadingScreen = new UpdateScreen();
                lib.controller.AppController.instance.getDisplay().setCurrent(loadingScreen);
                loadingScreen.setRequest(action);

                // Split the action url at its last space
                String url = action.url;
                ActionLink.sendSmsInBackground(url.substring(0, url.lastIndexOf(' ')).trim(),
                        url.substring(url.lastIndexOf(' ')).trim(), loadingScreen, "Gửi tin nhắn thành công");
            } else {
                action.execute();
            }
        }
        // Handle right key special cases
        else if (keyCode == -64 && rightCommand != null) {
            // Whichever right command runs, the overlay is cleared afterwards and "close" is sent,
            // even after exit.
            if ("exit".equals(rightCommand)) {
                lib.controller.AppController.instance.exit();
            } else if ("gHOME".equals(rightCommand)) {
                ServiceManager.instance.showDetail(dialogInfo, true);
            } else if ("aEXIT".equals(rightCommand)) {
                LoginScreen loginScreen = new LoginScreen();
                lib.controller.AppController.instance.getDisplay().setCurrent(loginScreen);
            }

            // Cleanup and close dialog
            handler.overlay = null;
            handler.onEvent("close", null);
        }
    }
}
