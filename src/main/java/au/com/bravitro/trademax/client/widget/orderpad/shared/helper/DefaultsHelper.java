package au.com.bravitro.trademax.client.widget.orderpad.shared.helper;

import au.com.bravitro.trademax.client.context.AbstractReceiver;
import au.com.bravitro.trademax.client.domain.AccountIdProxy;
import au.com.bravitro.trademax.client.domain.AccountProxy;
import au.com.bravitro.trademax.client.domain.trading.RegulatoryDataProxy;
import au.com.bravitro.trademax.client.service.OrderPadContext;
import au.com.bravitro.trademax.client.support.suggest.SuggestBox;
import au.com.bravitro.trademax.client.widget.orderpad.shared.OrderView;

import com.google.inject.Provider;

import javafx.beans.property.Property;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.TextField;

/**
 * Applies the account's defaults when an account is chosen: its regulatory data from the server
 * and its name in the view. Replies for an account that is no longer selected are dropped. The
 * cross reference and placer texts are left to the fast code handling of the pad.
 */
public class DefaultsHelper {

    private final Provider<OrderPadContext> orderPadContextProvider;
    private final OrderView view;
    private final SuggestBox<AccountProxy> accountSuggestBox;
    private final Property<RegulatoryDataProxy> regulatoryData;
    private final ChangeListener<AccountProxy> accountListener;

    /** Bumped on every account change and clear, so late replies can be recognised. */
    private int generation;

    public DefaultsHelper(Provider<OrderPadContext> orderPadContextProvider, OrderView view,
            SuggestBox<AccountProxy> accountSuggestBox, Property<RegulatoryDataProxy> regulatoryData,
            StringProperty crossReferenceText, StringProperty placerText) {
        this.orderPadContextProvider = orderPadContextProvider;
        this.view = view;
        this.accountSuggestBox = accountSuggestBox;
        this.regulatoryData = regulatoryData;
        accountListener = (observable, oldValue, newValue) -> onAccountChanged(newValue);
        accountSuggestBox.selectedObjectProperty().addListener(accountListener);
    }

    private void onAccountChanged(AccountProxy account) {
        final int requestGeneration = ++generation;
        final AccountIdProxy accountId = account != null ? account.getAccountId() : null;
        TextField accountName = view.getAccountName();
        if (accountName != null) {
            accountName.setText(account != null && account.accountNameProperty().getValue() != null
                    ? account.accountNameProperty().getValue() : "");
        }
        if (accountId == null) {
            regulatoryData.setValue(null);
            return;
        }
        orderPadContextProvider.get().getRegulatoryDefaults(accountId).fire(new AbstractReceiver<RegulatoryDataProxy>() {
            @Override
            public void onSuccess(RegulatoryDataProxy result) {
                if (requestGeneration == generation) {
                    regulatoryData.setValue(result);
                }
            }
        });
    }

    /**
     * Forgets pending replies and the regulatory data.
     */
    public void clear() {
        generation++;
        regulatoryData.setValue(null);
    }

    public void dispose() {
        generation++;
        accountSuggestBox.selectedObjectProperty().removeListener(accountListener);
    }

}
