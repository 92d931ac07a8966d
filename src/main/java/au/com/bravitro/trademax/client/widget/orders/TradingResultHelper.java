package au.com.bravitro.trademax.client.widget.orders;

import au.com.bravitro.trademax.client.domain.trading.TradingResultProxy;
import au.com.bravitro.trademax.client.support.MessageBox;

import com.google.inject.Inject;

import java.util.List;

import javafx.scene.Node;

/**
 * Handles the server's answer to an order instruction: runs the success action, or shows the
 * server's messages when the instruction was rejected; the finally action runs either way.
 */
public class TradingResultHelper {

    public enum Mode {
        ADVISER
    }

    private final MessageBox messageBox;

    @Inject
    public TradingResultHelper(MessageBox messageBox) {
        this.messageBox = messageBox;
    }

    /**
     * @param source the node the message box belongs to (ignored when it is not a Node)
     */
    public void handleInstructionExecuteResult(Object source, TradingResultProxy result, Runnable onSuccess,
            Runnable onFinally, Mode mode) {
        try {
            if (result != null && Boolean.TRUE.equals(result.successProperty().getValue())) {
                if (onSuccess != null) {
                    onSuccess.run();
                }
            } else {
                List<String> messages = result != null ? result.messagesProperty() : null;
                String message = messages == null || messages.isEmpty()
                        ? "The order instruction was rejected." : String.join("\n", messages);
                messageBox.showMessage(source instanceof Node ? (Node) source : null, "Order Rejected", message);
            }
        } finally {
            if (onFinally != null) {
                onFinally.run();
            }
        }
    }
}
