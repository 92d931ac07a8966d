package au.com.bravitro.trademax.client;

import javafx.application.Application;

/**
 * Starts the client. JavaFX sits on the class path, so the Application is launched from a class
 * that does not extend it.
 */
public final class Main {

    private Main() {
    }

    public static void main(String[] args) {
        Application.launch(TradeCentre.class, args);
    }
}
