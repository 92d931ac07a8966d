package au.com.bravitro.trademax.client.support;

import java.util.Optional;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

/**
 * Simple message and confirmation dialogs, owned by the window of the given node (when it has one).
 */
public class MessageBox {

    public MessageBox() {
    }

    /**
     * Shows an information dialog without waiting for it to be closed. Safe to call from any thread.
     */
    public void showMessage(final Node owner, final String title, final String message) {
        if (!Platform.isFxApplicationThread()) {
            Platform.runLater(() -> showMessage(owner, title, message));
            return;
        }
        Alert alert = createAlert(Alert.AlertType.INFORMATION, owner, title, message);
        alert.show();
    }

    /**
     * Asks a yes/no question and waits for the answer; true when the user chose Yes. FX thread only.
     */
    public boolean confirm(Node owner, String title, String message) {
        Alert alert = createAlert(Alert.AlertType.CONFIRMATION, owner, title, message);
        alert.getButtonTypes().setAll(ButtonType.YES, ButtonType.NO);
        Optional<ButtonType> answer = alert.showAndWait();
        return answer.isPresent() && answer.get() == ButtonType.YES;
    }

    private Alert createAlert(Alert.AlertType type, Node owner, String title, String message) {
        Alert alert = new Alert(type);
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.setContentText(message);
        if (owner != null && owner.getScene() != null && owner.getScene().getWindow() != null) {
            alert.initOwner(owner.getScene().getWindow());
        }
        return alert;
    }
}
