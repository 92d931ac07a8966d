package au.com.bravitro.trademax.client.widget.orderpad.direct.dialog;

import au.com.bravitro.trademax.client.support.fxmvp.AbstractDialogFXPresenter;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;

import com.google.inject.Inject;

import javafx.stage.Stage;

/**
 * A dialog around the market-direct order pad. Cancel closes it; after a successful submit the
 * pad is cleared and stays open for the next order.
 */
public class MarketDirectOrderPadPresenter extends AbstractDialogFXPresenter<MarketDirectOrderPadView> {

    @Inject
    public MarketDirectOrderPadPresenter(MarketDirectOrderPadView view, SceneFactory sceneFactory) {
        super(view, sceneFactory);
        view.getComponent().init(event -> dismiss(), () -> getView().getComponent().initFocus());
    }

    @Override
    protected void configureDialogStage(Stage stage) {
        super.configureDialogStage(stage);
        stage.setTitle("Market Direct Order");
    }

    @Override
    protected void viewDidShow() {
        getView().getComponent().initFocus();
    }

    @Override
    public void onStop() {
        getView().getComponent().destroy();
        super.onStop();
    }
}
