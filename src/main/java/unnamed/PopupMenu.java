package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.app.ActionLink;
import com.app.ServiceManager;
import com.app.SplashScreen;

/**
 * Popup form for displaying menu overlays with scrolling content.
 * Extends TimedForm to provide base popup functionality.
 */
public final class PopupMenu extends TimedForm {
    private ScrollPane menuList;
    private Image shadow;

    public PopupMenu(String title, BaseScreen handler, String bgImage, String bgSound, Object[] options, String msg, String label, Object[] items) {
        super(title, handler, bgImage, bgSound, null, msg, label, null);

        // Initialize the shadow image
        try {
            // If loading fails, shadow stays null.
            shadow = Image.createImage("/shadow.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the popup's shadow effect.
     * @param graphics Graphics context to paint on
     */
    public final void drawShadow(PaintHelper graphics) {
        // Calculate dimensions
        int fullRows = lib.controller.Platform.screenHeight / 6;
        // The shadow is tiled in rows 6 pixels apart and columns 320 pixels apart. yPos is used as
        // the vertical coordinate. Example: height 500 gives 83 full rows at y 0 to 492, plus a
        // remainder row at 498.
        int remainingHeight = lib.controller.Platform.screenHeight % 6;
        int yPos = 0;
        int i = 0;

        // Check if screen is wider than standard width
        boolean extendedWidth = lib.controller.Platform.screenWidth > 320;

        // Calculate number of full 320px segments needed
        int fullSegments = lib.controller.Platform.screenWidth / 320;

        // Calculate remaining width after full segments
        int remainingWidth = lib.controller.Platform.screenWidth - (fullSegments * 320);

        // Draw full height segments
        while (i < fullRows) {
            // Draw first segment
            graphics.drawImage(shadow, 0, yPos, Graphics.TOP | Graphics.LEFT);

            // Draw additional segments if extended width
            if (extendedWidth) {
                int segmentIndex = 1;
                while (segmentIndex < fullSegments) {
                    graphics.drawImage(shadow, segmentIndex * 320, yPos, Graphics.TOP | Graphics.LEFT);
                    segmentIndex++;
                }

                // Draw remaining width if any
                if (remainingWidth > 0) {
                    graphics.drawImage(shadow, segmentIndex * 320, yPos, Graphics.TOP | Graphics.LEFT);
                }
            }
            yPos += 6;
            i++;
        }

        // Draw remaining height if any
        if (remainingHeight > 0) {
            graphics.drawImage(shadow, 0, yPos, Graphics.TOP | Graphics.LEFT);

            // Draw additional segments if extended width
            if (extendedWidth) {
                int segmentIndex = 1;
                while (segmentIndex < fullSegments) {
                    graphics.drawImage(shadow, segmentIndex * 320, yPos, Graphics.TOP | Graphics.LEFT);
                    segmentIndex++;
                }

                // Draw remaining width if any
                if (remainingWidth > 0) {
                    graphics.drawImage(shadow, segmentIndex * 320, yPos, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Creates a menu action from a response item.
     * @param item Response item containing menu configuration
     * @param handler Screen that handles the action
     * @return Created ActionLink
     */
    public static ActionLink createMenuAction(ResponseItem item, BaseScreen handler) {
        // Returns the action for the last menu entry whose url is in itemCache. It returns null
        // when there is no menu or nothing matches. If parsing fails partway, the last match
        // before the failure is kept.
        JsonObject response = item.source;
        ActionLink action = null;

        if (response.has("menu")) {
            try {
                // Parse menu array
                JsonArray menuArray = response.getArray("menu");
                int size = menuArray.length();

                // Iterate through menu items
                for (int i = 0; i < size; i++) {
                    JsonObject menuItem = menuArray.getObject(i);
                    JsonObject actionObj = menuItem.getObject("action");
                    String linkId = actionObj.getString("url");

                    // Skip if not in cache
                    if (!ServiceManager.instance.itemCache.containsKey(linkId)) {
                        continue;
                    }

                    // Determine action components
                    String actionType = actionObj.getString("type");
                    String extraUrl = null;

                    // Construct extended URL if available
                    if (actionObj.has("exUrl")) {
                        StringBuffer sb = new StringBuffer(String.valueOf(actionObj.getString("exUrl")));
                        // The exUrl has ServiceManager's query string appended.
                        sb.append(ServiceManager.instance.buildQuery());
                        extraUrl = sb.toString();
                    }

                    // Create action link
                    action = new ActionLink(actionType, linkId, handler, extraUrl);
                }
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
        return action;
    }

    /**
     * Loads content from a response item and creates the menu layout.
     * @param item Response item containing content data
     */
    public final void loadContent(ResponseItem item) {
        JsonObject data = item.source;
        // The pane starts at headHeight and is as tall as the screen minus barsHeight.
        int contentHeight = lib.controller.Platform.screenHeight - Theme.barsHeight;

        // Initialize menu list with proper dimensions
        menuList = new ScrollPane(Theme.headHeight, contentHeight, handler);
        menuList.setActive(true);

        try {
            // Add message text
            String message = data.getString("message");
            TextBlock textBlock = new TextBlock(message);
            textBlock.setFont(lib.controller.Platform.getDefaultFont());
            textBlock.setLineLimit(-1);
            textBlock.setAnchor(Graphics.TOP | Graphics.HCENTER);
            menuList.add(textBlock);

            // Process menu items if present
            if (data.has("menu")) {
                JsonArray menuArray = data.getArray("menu");
                int itemCount = menuArray.length();

                for (int i = 0; i < itemCount; i++) {
                    JsonObject menuItem = menuArray.getObject(i);

                    // Extract menu item details
                    String itemTitle = menuItem.getString("title");
                    JsonObject actionData = menuItem.getObject("action");
                    String actionUrl = actionData.getString("url");
                    String actionType = actionData.getString("type");

                    // Process extended URL if available
                    String extraUrl = null;
                    if (actionData.has("exUrl")) {
                        StringBuffer urlBuilder = new StringBuffer(String.valueOf(actionData.getString("exUrl")));
                        urlBuilder.append(ServiceManager.instance.buildQuery());
                        extraUrl = urlBuilder.toString();
                    }

                    // Create menu item UI element
                    ActionItem actionItem = new ActionItem(itemTitle);
                    actionItem.setController(lib.controller.Platform.getController());
                    actionItem.setWidth(100);
                    actionItem.setFocusColor(7171437);
                    actionItem.setColor(0xFFFFFF);
                    // handleKey casts getData() of the selected item to ActionLink, so items added
                    // here must carry one.
                    actionItem.setAction(new ActionLink(actionType, actionUrl, handler, extraUrl));

                    // Add to menu list
                    menuList.add(actionItem);
                }
            }
        } catch (JsonException e) {
            // On a JSON error, the entries added so far remain, and focus and layout still run.
            e.printStackTrace();
        }

        // Finalize layout
        menuList.focusFirst();
        menuList.layout();

        // Center content if needed
        int contentHeightActual = menuList.getHeight();
        // A list shorter than the area is centred vertically. Example: area 280 and list 200 give
        // an origin of 40.
        if (contentHeightActual < contentHeight) {
            menuList.setOriginY((contentHeight - contentHeightActual) / 2);
        }
    }

    /**
     * Paints the popup content.
     * @param graphics Graphics context to paint on
     */
    public final void paint(PaintHelper graphics) {
        // menuList is created only by loadContent, which must run before the first paint.
        if (!shown) {
            shown = true;
        }
        drawShadow(graphics);
        menuList.paint(graphics);
        drawContent(graphics);
    }

    /**
     * Applies scroll delta to the menu content.
     * @param delta Scroll amount
     */
    public final void tick(int delta) {
        // BaseScreen.update passes elapsed milliseconds here, so the list scrolls by that many
        // units per update.
        menuList.tick(delta);
    }

    /**
     * Handles key events for navigation/selection.
     * @param keyCode Key code
     */
    public final void handleKey(int keyCode) {
        // Handle left/center key actions
        if ((keyCode == -32 || keyCode == -16) && leftCommand != null) {
            // The overlay is cleared before the action runs, so an overlay the action installs is
            // not overwritten.
            handler.overlay = null;
            Entity selected = menuList.getSelected();
            if (selected instanceof ActionItem) {
                ActionLink actionLink = (ActionLink) selected.getData();
                actionLink.execute();
            }
        }
        // Handle right key actions
        else if (keyCode == -64 && rightCommand != null) {
            // Special splash screen handling
            if (lib.controller.AppController.getCurrentScreen() instanceof SplashScreen) {
                lib.controller.AppController.instance.exit();
            }
            handler.overlay = null;
            // "clMenuPop" is sent only when the handler is not active.
            if (!handler.active) {
                handler.onEvent("clMenuPop", null);
            }
        }
        // Forward other keys to menu list
        else {
            menuList.handleKey(keyCode);
        }
    }
}
