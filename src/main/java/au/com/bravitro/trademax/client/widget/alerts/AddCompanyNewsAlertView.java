/*
 * Gathers the input for a new company news alert. A suggest box on the instrument text field picks
 * an instrument from instrument search results, and two check boxes choose email and SMS delivery.
 * onSave hands over to the presenter only once an instrument is selected; otherwise it marks the
 * field with the validation-error style, which is cleared again when the field's focus changes.
 * getAlert then turns the selection into an active COMPANY_NEWS AlertProxy.
 */
package au.com.bravitro.trademax.client.widget.alerts;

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

import java.util.Arrays;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;

public class AddCompanyNewsAlertView extends AbstractFXView<AddCompanyNewsAlertPresenter> {

    public TextField instrumentTextField;
    public CheckBox notifyByEmail;
    public CheckBox notifyBySMS;

    private SuggestBox<InstrumentSearchResultProxy> instrumentSuggestBox;

    @Inject
    public AddCompanyNewsAlertView(Provider<ClientContext> clientContextProvider) {
        // The public fields are not assigned anywhere else in this class, so they are filled by
        // this binding call, which must run before instrumentTextField is used below.
        initWidget(FXBinder.createAndBindUi(this));

        instrumentSuggestBox = new SuggestBoxBuilder(instrumentTextField)
                .visibleSuggestions(15)
                .popupSuggestionsDisplay()
                .buildDisplay()
                .forceSelection(true)
                .build();

        instrumentSuggestBox.setSearches(Arrays.asList(new SuggestBoxSearchCategory("Instruments", new InstrumentSearch(clientContextProvider), 25)));

        instrumentTextField.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
                // Runs on both gaining and losing focus, so any focus change clears an error mark
                // left by a failed save.
                instrumentTextField.getStyleClass().remove("validation-error");
            }
        });
    }

    public void onSave(ActionEvent actionEvent) {
        // getAlert reads the selection without a null check, so this check is what keeps a save
        // from the form from reaching it with no instrument chosen.
        if (instrumentSuggestBox.getSelectedObject() != null) {
            instrumentTextField.getStyleClass().remove("validation-error");
            getPresenter().doSave();
        } else {
            instrumentTextField.getStyleClass().add("validation-error");
        }
    }

    public void onCancel(ActionEvent actionEvent) {
        getPresenter().doCancel();
    }

    public AlertProxy getAlert() {
        AlertProxy alert = EntityProxy.createProxy(AlertProxy.class);
        InstrumentSearchResultProxy selectedObject = instrumentSuggestBox.getSelectedObject();

        alert.activeProperty().setValue(true);
        alert.alertTypeProperty().setValue(AlertTypeProxy.COMPANY_NEWS);
        // For example, if getSecurityAndExchangeCode yields XYZ.EX, the description becomes XYZ.EX
        // Company News.
        alert.descriptionProperty().setValue(String.format("%s Company News", InstrumentSearchResultProxy.Util.getSecurityAndExchangeCode(selectedObject)));
        alert.instrumentIdProperty().setValue(selectedObject.getInstrumentId());
        alert.securityCodeProperty().setValue(selectedObject.getSecurityCode());
        alert.exchangeProperty().setValue(selectedObject.getListingExchange());

        alert.notifyByEmailProperty().setValue(notifyByEmail.isSelected());
        alert.notifyBySMSProperty().setValue(notifyBySMS.isSelected());

        return alert;
    }

    public void destroy() {
        instrumentSuggestBox.destroy();
        // With the field cleared, the view must not be saved or read through getAlert after
        // destroy.
        instrumentSuggestBox = null;
    }
}
