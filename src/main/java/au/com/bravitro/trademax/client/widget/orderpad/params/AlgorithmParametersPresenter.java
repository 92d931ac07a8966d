/*
 * Shows a dialog where the strategy is picked from every StrategyTypeProxy value and the
 * parameters are edited as free text. init fills both controls, and it must run before the view's
 * Save handler calls save(). save() parses the text back into new attribute-value proxies, passes
 * them with the chosen strategy to the callback and closes the dialog.
 */
package au.com.bravitro.trademax.client.widget.orderpad.params;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;
import au.com.bravitro.trademax.client.domain.trading.AttributeValueBeanProxy;
import au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy;
import au.com.bravitro.trademax.client.domain.types.StrategyTypeProxy;
import au.com.bravitro.trademax.client.support.fxmvp.AbstractDialogFXPresenter;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import javafx.stage.Stage;

/**
 * An algo destination's strategy and its parameters, one "attribute=value" a line; Save hands
 * them to the callback.
 */
public class AlgorithmParametersPresenter extends AbstractDialogFXPresenter<AlgorithmParametersView> {

    public interface OnSaveCallback {
        void onSave(StrategyTypeProxy strategy, List<AttributeValueBeanProxy> attributeValueBeans);
    }

    private OnSaveCallback onSaveCallback;

    @Inject
    public AlgorithmParametersPresenter(AlgorithmParametersView view, SceneFactory sceneFactory) {
        super(view, sceneFactory);
    }

    public AlgorithmParametersPresenter init(OrderDestinationTypeProxy orderDestination, boolean editable,
            StrategyTypeProxy strategy, List<AttributeValueBeanProxy> attributeValueBeans, OnSaveCallback onSaveCallback) {
        this.onSaveCallback = onSaveCallback;
        getView().strategy.getItems().setAll(StrategyTypeProxy.values());
        // With no strategy yet, the combo box falls back to the destination's default algo
        // strategy.
        getView().strategy.setValue(strategy != null ? strategy : OrderDestinationTypeProxy.getDefaultAlgoStrategy(orderDestination));
        StringBuilder text = new StringBuilder();
        for (AttributeValueBeanProxy bean : attributeValueBeans) {
            text.append(bean.attributeProperty().getValue()).append('=').append(bean.valueProperty().getValue()).append('\n');
        }
        getView().parameters.setText(text.toString());
        // A read-only dialog disables its whole root node rather than each control.
        getView().asNode().setDisable(!editable);
        return this;
    }

    @Override
    protected void configureDialogStage(Stage stage) {
        stage.setTitle("Algorithm Parameters");
    }

    void save() {
        List<AttributeValueBeanProxy> beans = new ArrayList<>();
        for (String line : getView().parameters.getText().split("\n")) {
            // Splitting at the first '=' only keeps any later ones in the value: "limit = 5=6"
            // gives attribute "limit" and value "5=6", while "flag" alone gives an empty value.
            // Blank lines are skipped, and so is all of an empty text.
            String[] pair = line.split("=", 2);
            if (!pair[0].isBlank()) {
                AttributeValueBeanProxy bean = EntityProxy.createProxy(AttributeValueBeanProxy.class);
                bean.attributeProperty().setValue(pair[0].trim());
                bean.valueProperty().setValue(pair.length > 1 ? pair[1].trim() : "");
                beans.add(bean);
            }
        }
        // Each save builds fresh proxies instead of editing the beans passed to init.
        onSaveCallback.onSave(getView().strategy.getValue(), beans);
        dismiss();
    }
}
