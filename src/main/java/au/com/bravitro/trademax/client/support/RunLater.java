package au.com.bravitro.trademax.client.support;

import javafx.application.Platform;

public class RunLater {

    private RunLater() {
    }

    /**
     * Runs the task later on the FX thread, even when called from it.
     */
    public static void runLater(Runnable runnable) {
        Platform.runLater(runnable);
    }
}
