package au.com.bravitro.trademax.client.widget.alerts.price;

import au.com.bravitro.trademax.client.domain.InstrumentSearchResultProxy;
import au.com.bravitro.trademax.client.domain.alerts.AlertProxy;
import au.com.bravitro.trademax.client.domain.alerts.AlertTypeProxy;
import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;
import au.com.bravitro.trademax.client.search.InstrumentSearch;
import au.com.bravitro.trademax.client.service.ClientContext;
import au.com.bravitro.trademax.client.support.fxmvp.AbstractFXView;
import au.com.bravitro.trademax.client.support.fxmvp.FXBinder;
import au.com.bravitro.trademax.client.support.suggest.SuggestBox;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxBuilder;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearchCategory;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.util.StringConverter;

/**
 * Form of a price/volume alert: instrument, condition (field, operator, value) and the
 * notification channels.
 */
public class EditPriceVolumeAlertView extends AbstractFXView<EditPriceVolumeAlertPresenter> {

    private static final String VALIDATION_ERROR = "validation-error";

    /** Condition fields and operators as sent to the server, with their labels. */
    private static final Map<String, String> FIELDS = new LinkedHashMap<>();
    private static final Map<String, String> OPERATORS = new LinkedHashMap<>();

    static {
        FIELDS.put("LAST_PRICE", "Last Price");
        FIELDS.put("TRADED_VOLUME", "Traded Volume");
        OPERATORS.put("ABOVE", "Above");
        OPERATORS.put("BELOW", "Below");
    }

    public TextField instrumentTextField;
    public ComboBox<String> conditionField;
    public ComboBox<String> conditionOperator;
    public TextField conditionValue;
    public CheckBox notifyByEmail;
    public CheckBox notifyBySMS;

    private SuggestBox<InstrumentSearchResultProxy> instrumentSuggestBox;
    /** The code shown for the edited alert's instrument, kept while the user does not pick another. */
    private String editedInstrumentText;

    @Inject
    public EditPriceVolumeAlertView(Provider<ClientContext> clientContextProvider) {
        initWidget(FXBinder.createAndBindUi(this));

        instrumentSuggestBox = new SuggestBoxBuilder<InstrumentSearchResultProxy>(instrumentTextField)
                .visibleSuggestions(15)
                .popupSuggestionsDisplay()
                .buildDisplay()
                .build();
        instrumentSuggestBox.setSearches(Collections.singletonList(
                new SuggestBoxSearchCategory<InstrumentSearchResultProxy>("Instruments", new InstrumentSearch(clientContextProvider), 25)));

        configureChoice(conditionField, FIELDS);
        configureChoice(conditionOperator, OPERATORS);

        clearErrorOnFocus(instrumentTextField);
        clearErrorOnFocus(conditionValue);
    }

    private static void configureChoice(ComboBox<String> comboBox, final Map<String, String> labels) {
        comboBox.getItems().setAll(labels.keySet());
        comboBox.setConverter(new StringConverter<String>() {
            @Override
            public String toString(String code) {
                return code == null ? "" : labels.get(code);
            }

            @Override
            public String fromString(String label) {
                return null;
            }
        });
        comboBox.getSelectionModel().selectFirst();
    }

    private static void clearErrorOnFocus(final Node node) {
        node.focusedProperty().addListener((observable, oldValue, focused) -> node.getStyleClass().remove(VALIDATION_ERROR));
    }

    /**
     * Fills the form from an existing alert.
     */
    public void showAlert(AlertProxy alert) {
        editedInstrumentText = alert.securityCodeProperty().getValue()
                + (alert.exchangeProperty().getValue() != null ? "." + alert.exchangeProperty().getValue().getDisplayName() : "");
        instrumentTextField.setText(editedInstrumentText);
        if (alert.conditionFieldProperty().getValue() != null) {
            conditionField.setValue(alert.conditionFieldProperty().getValue());
        }
        if (alert.conditionOperatorProperty().getValue() != null) {
            conditionOperator.setValue(alert.conditionOperatorProperty().getValue());
        }
        BigDecimal value = alert.conditionValueProperty().getValue();
        conditionValue.setText(value != null ? value.toPlainString() : "");
        notifyByEmail.setSelected(Boolean.TRUE.equals(alert.notifyByEmailProperty().getValue()));
        notifyBySMS.setSelected(Boolean.TRUE.equals(alert.notifyBySMSProperty().getValue()));
    }

    /**
     * Marks the instrument and value fields that are not valid; saves only when both are.
     */
    public void onSave(ActionEvent actionEvent) {
        boolean instrumentValid = instrumentSuggestBox.getSelectedObject() != null
                || (editedInstrumentText != null && editedInstrumentText.equals(instrumentTextField.getText()));
        boolean valueValid = parseValue() != null;
        setError(instrumentTextField, !instrumentValid);
        setError(conditionValue, !valueValid);
        if (instrumentValid && valueValid) {
            getPresenter().doSave();
        }
    }

    public void onCancel(ActionEvent actionEvent) {
        getPresenter().doCancel();
    }

    private static void setError(Node node, boolean error) {
        node.getStyleClass().remove(VALIDATION_ERROR);
        if (error) {
            node.getStyleClass().add(VALIDATION_ERROR);
        }
    }

    private BigDecimal parseValue() {
        String text = conditionValue.getText();
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(text.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A new alert built from the form: for null an active PRICE_VOLUME alert, otherwise a
     * replacement of the given alert (same id and active state, and its instrument unless another
     * was picked). The given alert itself is left as it is until the server has the change.
     * Precondition: onSave found the form valid.
     */
    public AlertProxy getAlert(AlertProxy existing) {
        AlertProxy alert = EntityProxy.createProxy(AlertProxy.class);
        alert.alertTypeProperty().setValue(AlertTypeProxy.PRICE_VOLUME);
        alert.activeProperty().setValue(existing == null || Boolean.TRUE.equals(existing.activeProperty().getValue()));
        String instrumentCode = editedInstrumentText;
        if (existing != null) {
            alert.idProperty().setValue(existing.idProperty().getValue());
            alert.instrumentIdProperty().setValue(existing.instrumentIdProperty().getValue());
            alert.securityCodeProperty().setValue(existing.securityCodeProperty().getValue());
            alert.exchangeProperty().setValue(existing.exchangeProperty().getValue());
        }
        InstrumentSearchResultProxy selected = instrumentSuggestBox.getSelectedObject();
        if (selected != null) {
            alert.instrumentIdProperty().setValue(selected.getInstrumentId());
            alert.securityCodeProperty().setValue(selected.getSecurityCode());
            alert.exchangeProperty().setValue(selected.getListingExchange());
            instrumentCode = InstrumentSearchResultProxy.Util.getSecurityAndExchangeCode(selected);
        }
        BigDecimal value = parseValue();
        alert.conditionFieldProperty().setValue(conditionField.getValue());
        alert.conditionOperatorProperty().setValue(conditionOperator.getValue());
        alert.conditionValueProperty().setValue(value);
        // e.g. "BHP.ASX Last Price above 45.00"
        alert.descriptionProperty().setValue(String.format("%s %s %s %s", instrumentCode, FIELDS.get(conditionField.getValue()),
                OPERATORS.get(conditionOperator.getValue()).toLowerCase(), value.toPlainString()));
        alert.notifyByEmailProperty().setValue(notifyByEmail.isSelected());
        alert.notifyBySMSProperty().setValue(notifyBySMS.isSelected());
        return alert;
    }

    public void destroy() {
        instrumentSuggestBox.destroy();
        instrumentSuggestBox = null;
    }
}
