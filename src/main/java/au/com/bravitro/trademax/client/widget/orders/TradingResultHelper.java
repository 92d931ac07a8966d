package au.com.bravitro.trademax.client.widget.orders;

import au.com.bravitro.trademax.client.domain.trading.TradingResultProxy;
import au.com.bravitro.trademax.client.support.MessageBox;

import com.google.inject.Inject;

import javafx.scene.Node;

/**
 * Handles the server's answer to an order instruction: runs onSuccess, or shows the server's
 * messages when it was refused; onFinally runs either way.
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

    public void handleInstructionExecuteResult(Object source, TradingResultProxy result, Runnable onSuccess,
            Runnable onFinally, Mode mode) {
        if (Boolean.TRUE.equals(result.successProperty().getValue())) {
            if (onSuccess != null) {
                onSuccess.run();
            }
        } else {
            messageBox.showMessage(source instanceof Node ? (Node) source : null, "Order Rejected",
                    String.join("\n", result.messagesProperty()));
        }
        if (onFinally != null) {
            onFinally.run();
        }
    }
}
