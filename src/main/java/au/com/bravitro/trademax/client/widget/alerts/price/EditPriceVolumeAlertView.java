/*
 * Edits a price/volume alert in a form bound from markup: an instrument suggest box, a condition
 * field and operator, a numeric threshold, and email and SMS flags. show fills the form from an
 * existing alert. onSave checks the instrument and the number, builds a fresh alert proxy from the
 * form and hands it to the presenter's save. onCancel only dismisses. The alert stores the
 * Condition names, and show reads them back with valueOf.
 */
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

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.math.BigDecimal;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

public class EditPriceVolumeAlertView extends AbstractFXView<EditPriceVolumeAlertPresenter> {

    /** The condition's field and operator as the server names them. */
    enum Condition {
        LAST_PRICE, TRADED_VOLUME, ABOVE, BELOW;

        @Override
        public String toString() {
            // Turns the constant name into a label: LAST_PRICE gives "L" plus "ast price", so
            // "Last price"; TRADED_VOLUME gives "Traded volume"; ABOVE gives "Above".
            return name().charAt(0) + name().substring(1).toLowerCase().replace('_', ' ');
        }
    }

    /**
     * These public controls are used straight after createAndBindUi in the constructor, so that
     * call has to come first.
     */
    public TextField instrumentTextField;
    public ComboBox<Condition> conditionField;
    public ComboBox<Condition> conditionOperator;
    public TextField conditionValue;
    public CheckBox notifyByEmail;
    public CheckBox notifyBySMS;

    private final SuggestBox<InstrumentSearchResultProxy> instrument;

    @Inject
    public EditPriceVolumeAlertView(Provider<ClientContext> clientContextProvider) {
        initWidget(FXBinder.createAndBindUi(this));
        // The suggest box wraps the bound text field, so it can only be built after binding.
        // forceSelection(true) asks it to accept only picked suggestions.
        instrument = new SuggestBoxBuilder<InstrumentSearchResultProxy>(instrumentTextField)
                .search("Instruments", new InstrumentSearch(clientContextProvider), 25).forceSelection(true).build();
        conditionField.getItems().setAll(Condition.LAST_PRICE, Condition.TRADED_VOLUME);
        conditionOperator.getItems().setAll(Condition.ABOVE, Condition.BELOW);
        // A new alert defaults to last price above.
        conditionField.setValue(Condition.LAST_PRICE);
        conditionOperator.setValue(Condition.ABOVE);
    }

    void show(AlertProxy alert) {
        // The alert carries only the instrument id, security code and exchange. A search result
        // proxy is assembled from these so the instrument shows as if it had been picked from the
        // suggestions.
        InstrumentSearchResultProxy result = EntityProxy.createProxy(InstrumentSearchResultProxy.class);
        result.instrumentIdProperty().set(alert.instrumentIdProperty().get());
        result.securityCodeProperty().set(alert.securityCodeProperty().get());
        result.listingExchangeProperty().set(alert.exchangeProperty().get());
        instrumentTextField.setText(InstrumentSearchResultProxy.Util.getSecurityAndExchangeCode(result));
        instrument.selectedObjectProperty().set(result);
        // valueOf throws IllegalArgumentException for a stored name that is not a Condition
        // constant.
        conditionField.setValue(Condition.valueOf(alert.conditionFieldProperty().get()));
        conditionOperator.setValue(Condition.valueOf(alert.conditionOperatorProperty().get()));
        // toPlainString avoids exponent notation, so a stored 1E+3 shows as 1000.
        conditionValue.setText(alert.conditionValueProperty().get().toPlainString());
        notifyByEmail.setSelected(alert.notifyByEmailProperty().get());
        notifyBySMS.setSelected(alert.notifyBySMSProperty().get());
    }

    public void onSave() {
        InstrumentSearchResultProxy selected = instrument.getSelectedObject();
        String text = conditionValue.getText().trim();
        // Only unsigned decimals pass. "12" and "12.5" give a BigDecimal. "-1", ".5", "12.", "1e3"
        // and an empty field give null, and fail validation below.
        BigDecimal value = text.matches("\\d+(\\.\\d+)?") ? new BigDecimal(text) : null;
        // The non-short-circuit | evaluates both checks, so both fields are marked in one pass
        // even when the first one fails.
        if (!valid(instrumentTextField, selected != null) | !valid(conditionValue, value != null)) {
            return;
        }
        AlertProxy alert = EntityProxy.createProxy(AlertProxy.class);
        alert.alertTypeProperty().set(AlertTypeProxy.PRICE_VOLUME);
        alert.instrumentIdProperty().set(selected.getInstrumentId());
        alert.conditionFieldProperty().set(conditionField.getValue().name());
        alert.conditionOperatorProperty().set(conditionOperator.getValue().name());
        alert.conditionValueProperty().set(value);
        // Joins the instrument field's text, the condition label, the lower-cased operator and the
        // plain number with spaces, for example "<field text> Last price above 12.5".
        alert.descriptionProperty().set(String.join(" ", instrumentTextField.getText(), conditionField.getValue().toString(), conditionOperator.getValue().name().toLowerCase(), value.toPlainString()));
        alert.notifyByEmailProperty().set(notifyByEmail.isSelected());
        alert.notifyBySMSProperty().set(notifyBySMS.isSelected());
        getPresenter().save(alert);
    }

    private static boolean valid(TextField field, boolean valid) {
        // The style is removed first, so a field corrected since the last save loses its mark and
        // a failing field carries the class only once.
        field.getStyleClass().remove("validation-error");
        if (!valid) {
            field.getStyleClass().add("validation-error");
        }
        return valid;
    }

    public void onCancel() {
        getPresenter().dismiss();
    }
}
