package au.com.bravitro.trademax.client.support;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

/**
 * Message and confirmation dialogs, owned by the window of the given node when it has one.
 */
public class MessageBox {

    /** Shows an information dialog without waiting; any thread. */
    public void showMessage(Node owner, String title, String message) {
        if (Platform.isFxApplicationThread()) {
            alert(Alert.AlertType.INFORMATION, owner, title, message).show();
        } else {
            Platform.runLater(() -> showMessage(owner, title, message));
        }
    }

    /** Asks a yes/no question and waits for the answer; FX thread only. */
    public boolean confirm(Node owner, String title, String message) {
        Alert alert = alert(Alert.AlertType.CONFIRMATION, owner, title, message);
        alert.getButtonTypes().setAll(ButtonType.YES, ButtonType.NO);
        return alert.showAndWait().orElse(ButtonType.NO) == ButtonType.YES;
    }

    private static Alert alert(Alert.AlertType type, Node owner, String title, String message) {
        Alert alert = new Alert(type, message);
        alert.setTitle(title);
        alert.setHeaderText(null);
        if (owner != null && owner.getScene() != null) {
            alert.initOwner(owner.getScene().getWindow());
        }
        return alert;
    }
}
