package au.com.bravitro.trademax.client.support;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Access to the desktop outside the application.
 */
public class PlatformSupport {

    /** Opens the URL in the user's browser, in the background. */
    public void openUrl(String url) {
        new Thread(() -> {
            try {
                Desktop.getDesktop().browse(new URI(url));
            } catch (Exception | Error e) {
                try {
                    new ProcessBuilder("xdg-open", url).start();
                } catch (IOException ignored) {
                    // no browser to be had
                }
            }
        }).start();
    }
}
