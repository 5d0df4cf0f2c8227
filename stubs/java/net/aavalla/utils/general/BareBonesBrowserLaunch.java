/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.general;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a URL in the desktop's web browser.
 */
public class BareBonesBrowserLaunch {

    private BareBonesBrowserLaunch() {
    }

    /**
     * Opens the URL in the desktop's default browser.
     * @throws RuntimeException with a message for the user when no browser can be started
     */
    public static void openURL(String url) {
        if (url == null || url.trim().isEmpty()) {
            throw new RuntimeException("No web address given.");
        }
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            throw new RuntimeException("No web browser is available on this desktop.\nPlease open "
                    + url + " yourself.");
        }
        try {
            Desktop.getDesktop().browse(new URI(url.trim()));
        } catch (Exception ex) {
            throw new RuntimeException("Could not open " + url + " in a web browser:\n" + ex.getMessage(), ex);
        }
    }
}
