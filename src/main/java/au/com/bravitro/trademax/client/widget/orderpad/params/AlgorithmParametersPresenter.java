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
 * Dialog for an algo destination's strategy and its attribute/value parameters. Save hands the
 * strategy and the filled-in rows to the callback and closes; Cancel closes without saving.
 */
public class AlgorithmParametersPresenter extends AbstractDialogFXPresenter<AlgorithmParametersView> {

    public interface OnSaveCallback {
        void onSave(StrategyTypeProxy strategy, List<AttributeValueBeanProxy> attributeValueBeans);
    }

    private OrderDestinationTypeProxy orderDestination;
    private OnSaveCallback onSaveCallback;

    @Inject
    public AlgorithmParametersPresenter(AlgorithmParametersView view, SceneFactory sceneFactory) {
        super(view, sceneFactory);
    }

    /**
     * Shows the given strategy (or the destination's default when none was saved) and attribute
     * values. When not editable the dialog only displays them.
     */
    public AlgorithmParametersPresenter init(OrderDestinationTypeProxy orderDestination, boolean editable,
            StrategyTypeProxy strategy, List<AttributeValueBeanProxy> attributeValueBeans, OnSaveCallback onSaveCallback) {
        this.orderDestination = orderDestination;
        this.onSaveCallback = onSaveCallback;
        getView().getStrategy().getItems().setAll(StrategyTypeProxy.values());
        getView().getStrategy().setValue(strategy != null ? strategy : OrderDestinationTypeProxy.getDefaultAlgoStrategy(orderDestination));
        getView().clearRows();
        if (attributeValueBeans != null) {
            for (AttributeValueBeanProxy bean : attributeValueBeans) {
                getView().addRow(bean.attributeProperty().getValue(), bean.valueProperty().getValue());
            }
        }
        getView().setEditable(editable);
        return this;
    }

    @Override
    protected void configureDialogStage(Stage stage) {
        super.configureDialogStage(stage);
        stage.setTitle(orderDestination != null ? "Algorithm Parameters - " + orderDestination.name() : "Algorithm Parameters");
    }

    public void addRow() {
        getView().addRow("", "");
    }

    /**
     * Rows without an attribute name are left out.
     */
    public void save() {
        List<AttributeValueBeanProxy> beans = new ArrayList<>();
        for (String[] row : getView().getRows()) {
            if (row[0] != null && !row[0].trim().isEmpty()) {
                AttributeValueBeanProxy bean = EntityProxy.createProxy(AttributeValueBeanProxy.class);
                bean.attributeProperty().setValue(row[0].trim());
                bean.valueProperty().setValue(row[1] != null ? row[1].trim() : "");
                beans.add(bean);
            }
        }
        if (onSaveCallback != null) {
            onSaveCallback.onSave(getView().getStrategy().getValue(), beans);
        }
        dismiss();
    }
}
