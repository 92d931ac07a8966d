/*
 * Listens to the account suggest box until dispose() is called. Each selection updates the view's
 * account name field and fires a regulatory-defaults request, whose reply is written into the
 * shared regulatoryData property. A generation counter ties each reply to the selection that asked
 * for it. clear() empties the property and dispose() detaches the listener; both bump the counter,
 * so replies still in flight are ignored.
 */
package au.com.bravitro.trademax.client.widget.orderpad.shared.helper;

import au.com.bravitro.trademax.client.context.AbstractReceiver;
import au.com.bravitro.trademax.client.domain.AccountProxy;
import au.com.bravitro.trademax.client.domain.trading.RegulatoryDataProxy;
import au.com.bravitro.trademax.client.service.OrderPadContext;
import au.com.bravitro.trademax.client.support.suggest.SuggestBox;
import au.com.bravitro.trademax.client.widget.orderpad.shared.OrderView;

import com.google.inject.Provider;

import javafx.beans.property.Property;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;

/**
 * Shows the chosen account's name and loads its regulatory data; replies for an account no longer
 * chosen are dropped.
 */
public class DefaultsHelper {

    private final SuggestBox<AccountProxy> accountSuggestBox;
    private final Property<RegulatoryDataProxy> regulatoryData;
    private final ChangeListener<AccountProxy> accountListener;
    private int generation;

    public DefaultsHelper(Provider<OrderPadContext> orderPadContextProvider, OrderView view,
            SuggestBox<AccountProxy> accountSuggestBox, Property<RegulatoryDataProxy> regulatoryData,
            StringProperty crossReferenceText, StringProperty placerText) {
        this.accountSuggestBox = accountSuggestBox;
        this.regulatoryData = regulatoryData;
        accountListener = (observable, oldValue, account) -> {
            // Each change takes a new number: choosing account A (1) and then B (2) means A's late
            // reply sees 1 != 2 and is dropped.
            int request = ++generation;
            // Pads without an account name field return null from the view, so the name is only
            // written when the field exists.
            if (view.getAccountName() != null) {
                view.getAccountName().setText(account != null ? account.getAccountName() : "");
            }
            // Clearing the account clears the regulatory data at once instead of requesting
            // defaults.
            if (account == null) {
                regulatoryData.setValue(null);
                return;
            }
            orderPadContextProvider.get().getRegulatoryDefaults(account.getAccountId()).fire(new AbstractReceiver<RegulatoryDataProxy>() {
                @Override
                public void onSuccess(RegulatoryDataProxy result) {
                    if (request == generation) {
                        regulatoryData.setValue(result);
                    }
                }
            });
        };
        accountSuggestBox.selectedObjectProperty().addListener(accountListener);
    }

    public void clear() {
        generation++;
        regulatoryData.setValue(null);
    }

    public void dispose() {
        generation++;
        accountSuggestBox.selectedObjectProperty().removeListener(accountListener);
    }
}
