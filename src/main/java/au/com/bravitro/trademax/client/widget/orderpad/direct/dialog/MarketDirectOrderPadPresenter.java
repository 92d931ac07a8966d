package au.com.bravitro.trademax.client.widget.orderpad.direct.dialog;

import au.com.bravitro.trademax.client.support.fxmvp.AbstractDialogFXPresenter;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;

import com.google.inject.Inject;

import javafx.stage.Stage;

/**
 * A dialog around the market-direct order pad; Cancel closes it, a submitted order clears the pad
 * for the next one.
 */
public class MarketDirectOrderPadPresenter extends AbstractDialogFXPresenter<MarketDirectOrderPadView> {

    @Inject
    public MarketDirectOrderPadPresenter(MarketDirectOrderPadView view, SceneFactory sceneFactory) {
        super(view, sceneFactory);
        view.component.init(event -> dismiss(), view.component::initFocus);
    }

    @Override
    protected void configureDialogStage(Stage stage) {
        stage.setTitle("Market Direct Order");
    }

    @Override
    protected void viewDidShow() {
        getView().component.initFocus();
    }

    @Override
    public void onStop() {
        getView().component.destroy();
    }
}
