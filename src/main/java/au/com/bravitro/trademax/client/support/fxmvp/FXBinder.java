package au.com.bravitro.trademax.client.support.fxmvp;

import java.io.IOException;
import java.io.UncheckedIOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

/**
 * Loads a view's FXML: the file named after the view's class, beside it on the classpath, with the
 * view as its controller.
 */
public final class FXBinder {

    private FXBinder() {
    }

    public static Parent createAndBindUi(Object view) {
        return load(view, false);
    }

    /**
     * For an fx:root FXML: the object is both the root and the controller.
     */
    public static Parent bindRootUi(Object root) {
        return load(root, true);
    }

    private static Parent load(Object view, boolean asRoot) {
        FXMLLoader loader = new FXMLLoader(view.getClass().getResource(view.getClass().getSimpleName() + ".fxml"));
        loader.setController(view);
        if (asRoot) {
            loader.setRoot(view);
        }
        try {
            return loader.load();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
