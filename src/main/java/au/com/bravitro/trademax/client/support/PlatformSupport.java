package au.com.bravitro.trademax.client.support;

import java.awt.Desktop;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Access to the desktop outside the application.
 */
public class PlatformSupport {

    private static final Logger logger = Logger.getLogger(PlatformSupport.class.getName());

    /**
     * Opens the URL in the user's browser, in the background; failures are logged, never thrown.
     */
    public void openUrl(final String url) {
        Thread thread = new Thread(() -> {
            try {
                if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                    Desktop.getDesktop().browse(new URI(url));
                } else {
                    new ProcessBuilder("xdg-open", url).inheritIO().start();
                }
            } catch (Exception | Error e) {
                logger.log(Level.WARNING, "Could not open " + url, e);
            }
        }, "open-url");
        thread.setDaemon(true);
        thread.start();
    }
}
