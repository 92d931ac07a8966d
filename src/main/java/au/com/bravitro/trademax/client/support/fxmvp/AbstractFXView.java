package au.com.bravitro.trademax.client.support.fxmvp;

import javafx.scene.Node;
import javafx.scene.Parent;

/**
 * A view: its root node, and the presenter that drives it.
 */
public abstract class AbstractFXView<P> {

    private Parent root;
    private P presenter;

    protected void initWidget(Parent root) {
        this.root = root;
    }

    public Node asNode() {
        return root;
    }

    public P getPresenter() {
        return presenter;
    }

    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }
}
