/*
 * Binds a strategy combo box and a parameter text area from FXML, and the presenter reads both
 * directly through package access. Save leaves the parsing to the presenter; Cancel dismisses
 * without calling the callback.
 */
package au.com.bravitro.trademax.client.widget.orderpad.params;

import au.com.bravitro.trademax.client.domain.types.StrategyTypeProxy;
import au.com.bravitro.trademax.client.support.fxmvp.AbstractFXView;
import au.com.bravitro.trademax.client.support.fxmvp.FXBinder;

import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;

public class AlgorithmParametersView extends AbstractFXView<AlgorithmParametersPresenter> {

    @FXML
    ComboBox<StrategyTypeProxy> strategy;

    @FXML
    TextArea parameters;

    public AlgorithmParametersView() {
        initWidget(FXBinder.createAndBindUi(this));
    }

    public void onSave() {
        getPresenter().save();
    }

    public void onCancel() {
        getPresenter().dismiss();
    }
}
