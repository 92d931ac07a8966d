package au.com.bravitro.trademax.client.support.scene;

import javafx.scene.Parent;
import javafx.scene.Scene;

/**
 * Makes the scenes of the client's windows, with its stylesheet.
 */
public class SceneFactory {

    public Scene createScene(Parent root) {
        if (root.getScene() != null) {
            return root.getScene();
        }
        Scene scene = new Scene(root);
        scene.getStylesheets().add(SceneFactory.class.getResource("/css/trademax.css").toExternalForm());
        return scene;
    }
}
