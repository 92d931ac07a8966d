package au.com.bravitro.trademax.client.context;

import au.com.bravitro.trademax.client.support.MessageBox;

import com.dionglobal.trademax.shared.InvocationFailure;

import javafx.scene.Node;

/**
 * Receives the result of a fired Request on the FX thread. A failure is shown in a message box over
 * the owner, unless a subclass handles it.
 */
public abstract class AbstractReceiver<T> {

    private final Object owner;

    public AbstractReceiver() {
        this(null);
    }

    public AbstractReceiver(Object owner) {
        this.owner = owner;
    }

    public abstract void onSuccess(T result);

    public void onFailure(InvocationFailure failure) {
        new MessageBox().showMessage(owner instanceof Node ? (Node) owner : null, "Error", failure.getMessage());
    }
}
