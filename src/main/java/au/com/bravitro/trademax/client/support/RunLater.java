package au.com.bravitro.trademax.client.support;

import javafx.application.Platform;

public class RunLater {

    private RunLater() {
    }

    // later even when called on the FX thread
    public static void runLater(Runnable runnable) {
        Platform.runLater(runnable);
    }
}
