/*
 * Holds the standard order pad's controls, bound from FXML, and presents them through the
 * OrderView, BrokerageView and ComplianceView interfaces that the shared helpers use. The
 * constructor binds the UI, wraps text fields in suggest boxes, fills the enum combo boxes and
 * adds the side colouring. The presenter reaches the controls directly through public and package
 * fields. Three dirty flags record user edits to brokerage, validity and style; they are set by
 * focused edits or by the presenter, and read and cleared through the interface methods.
 */
package au.com.bravitro.trademax.client.widget.orderpad;

import au.com.bravitro.trademax.client.domain.AccountProxy;
import au.com.bravitro.trademax.client.domain.InstrumentSearchResultProxy;
import au.com.bravitro.trademax.client.domain.UserProxy;
import au.com.bravitro.trademax.client.domain.orderpad.OrderPadAdminFeeScaleProxy;
import au.com.bravitro.trademax.client.domain.orderpad.OrderPadBrokerageScaleProxy;
import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.domain.types.BrokerageType;
import au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy;
import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.search.BackOfficeAccountSuggestBoxSearch;
import au.com.bravitro.trademax.client.search.InstrumentSearch;
import au.com.bravitro.trademax.client.service.BackOfficeAccountContext;
import au.com.bravitro.trademax.client.service.ClientContext;
import au.com.bravitro.trademax.client.support.ComboBoxStringConverter;
import au.com.bravitro.trademax.client.support.date.DateTextField;
import au.com.bravitro.trademax.client.support.fxmvp.AbstractFXView;
import au.com.bravitro.trademax.client.support.fxmvp.FXBinder;
import au.com.bravitro.trademax.client.support.suggest.SuggestBox;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxBuilder;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearch;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearchCategory;
import au.com.bravitro.trademax.client.widget.orderpad.shared.BrokerageView;
import au.com.bravitro.trademax.client.widget.orderpad.shared.ComplianceView;
import au.com.bravitro.trademax.client.widget.orderpad.shared.OrderView;
import au.com.bravitro.trademax.client.widget.orderpad.shared.PriceSpinner;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.List;
import java.util.function.Function;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.util.StringConverter;

/**
 * The standard order pad's controls, injected by fx:id from OrderPadView.fxml.
 */
public class OrderPadView extends AbstractFXView<OrderPadPresenter> implements OrderView, BrokerageView, ComplianceView {

    public Pane fixed, terms, instrumentRow, legsPane;
    public TextField accountNumber, accountName, instrumentId, legInstrument, legRatio, brokerageValue, minBrokerage,
            takenBy, placer, units;
    public ComboBox<Order.SideType> side, legSide;
    public ComboBox<Order.PositionType> legPosition;
    public ComboBox<ExchangeMarket> exchangeMarket;
    public ComboBox<String> currencyCode, settlementCurrencyCode;
    public ComboBox<OrderDestinationTypeProxy> orderDestination;
    public ComboBox<Order.ClientOrderType> orderType;
    public ComboBox<Order.OrderStyleType> orderOperation;
    public ComboBox<Order.TimeValidityType> validity;
    public ComboBox<BrokerageType> brokerageType;
    public ComboBox<OrderPadBrokerageScaleProxy> brokerageValueList;
    public ComboBox<OrderPadAdminFeeScaleProxy> adminFee;
    public ListView<String> legs;
    public PriceSpinner price;
    public DateTextField expiryDate;
    public Button addLeg, removeLeg, submitButton, cancelButton;

    /**
     * Suggest boxes built over the matching text fields; package access lets the presenter read
     * and set their selections.
     */
    final SuggestBox<AccountProxy> account;
    final SuggestBox<InstrumentSearchResultProxy> instrument, legInstrumentBox;
    private final SuggestBox<UserProxy> takenByBox;
    private final SuggestBox<String> placerBox;
    /**
     * Set only by focused edits, or by the presenter for a copied order; the helpers clear them
     * through the clear methods below.
     */
    boolean brokerageDirty, validityDirty, styleDirty;

    @Inject
    public OrderPadView(Provider<BackOfficeAccountContext> accounts, Provider<ClientContext> clientContext) {
        // Must run first: the control fields are null until createAndBindUi injects them, and
        // every line after this uses them.
        initWidget(FXBinder.createAndBindUi(this));
        // Shows a chosen account by its account number.
        account = box(accountNumber, new BackOfficeAccountSuggestBoxSearch(accounts), a -> a.getAccountId().getAccountNumber());
        instrument = box(instrumentId, new InstrumentSearch(clientContext), InstrumentSearchResultProxy.Util::getSecurityAndExchangeCode);
        legInstrumentBox = box(legInstrument, new InstrumentSearch(clientContext), InstrumentSearchResultProxy.Util::getSecurityAndExchangeCode);
        // Given no search here; its searches are supplied later through setTakenBySearches. The
        // placer box is also built without forced selection, and its searches arrive through
        // setPlacerSearches.
        takenByBox = box(takenBy, null, UserProxy::getUsername);
        placerBox = new SuggestBoxBuilder<String>(placer).build();
        side.getItems().setAll(Order.SideType.values());
        legSide.getItems().setAll(Order.SideType.values());
        legPosition.getItems().setAll(Order.PositionType.values());
        orderOperation.getItems().setAll(Order.OrderStyleType.values());
        brokerageType.getItems().setAll(BrokerageType.values());
        brokerageValueList.setConverter(text(scale -> scale.brokerageCodeProperty().get()));
        adminFee.setConverter(text(fee -> fee.adminFeeCodeProperty().get()));
        // Both classes are removed before one is added, so changing side swaps the colour instead
        // of piling up classes; a null side leaves neither.
        side.valueProperty().addListener((observable, oldValue, value) -> {
            asNode().getStyleClass().removeAll("buyOrderPad", "sellOrderPad");
            if (value != null) {
                asNode().getStyleClass().add(value == Order.SideType.BUY ? "buyOrderPad" : "sellOrderPad");
            }
        });
        // Any focused edit to these five brokerage controls marks brokerage as dirty.
        dirtyOnEdit(() -> brokerageDirty = true, brokerageType, brokerageValue, brokerageValueList, adminFee, minBrokerage);
        dirtyOnEdit(() -> validityDirty = true, validity);
        dirtyOnEdit(() -> styleDirty = true, orderOperation);
    }

    private static <T> SuggestBox<T> box(TextField field, SuggestBoxSearch<T> search, Function<T, String> text) {
        // Forced selection means only a picked object counts, not loose text. When a search is
        // given it is registered on the builder; otherwise the box has none until its searches are
        // set.
        SuggestBoxBuilder<T> builder = new SuggestBoxBuilder<T>(field).forceSelection(true).stringConverter(text(text));
        return (search != null ? builder.search("", search, 15) : builder).build();
    }

    private static <T> StringConverter<T> text(Function<T, String> text) {
        return new ComboBoxStringConverter<T>() {
            @Override
            public String toString(T value) {
                // A null value shows as an empty string, so a cleared selection shows blank text.
                return value == null ? "" : text.apply(value);
            }
        };
    }

    /** Only changes made while the control has focus are the user's; the helpers' changes are not. */
    private static void dirtyOnEdit(Runnable markDirty, Control... controls) {
        for (Control control : controls) {
            // A TextField is watched through its text; every other control is cast to ComboBox and
            // watched through its value, so any other control type would throw ClassCastException.
            // For example, typing into brokerageValue sets brokerageDirty, but a helper calling
            // setText while focus is elsewhere does not.
            ObservableValue<?> value = control instanceof TextField
                    ? ((TextField) control).textProperty() : ((ComboBox<?>) control).valueProperty();
            value.addListener((observable, oldValue, newValue) -> {
                if (control.isFocused()) {
                    markDirty.run();
                }
            });
        }
    }

    @Override
    public TextField getAccountDetails() {
        // This pad has no account-details field, so it returns null.
        return null;
    }

    @Override
    public TextField getAccountNumber() {
        return accountNumber;
    }

    @Override
    public TextField getAccountName() {
        return accountName;
    }

    @Override
    public TextField getInstrumentId() {
        return instrumentId;
    }

    @Override
    public void setTakenBy(UserProxy user) {
        // Sets the taken-by selection, which updates the text shown.
        takenByBox.selectedObjectProperty().set(user);
    }

    @Override
    public TextField getPlacer() {
        return placer;
    }

    @Override
    public void setTakenBySearches(List<SuggestBoxSearchCategory<UserProxy>> searches) {
        takenByBox.setSearches(searches);
    }

    @Override
    public void setPlacerSearches(List<SuggestBoxSearchCategory<String>> searches) {
        placerBox.setSearches(searches);
    }

    @Override
    public ComboBox<BrokerageType> getBrokerageType() {
        return brokerageType;
    }

    @Override
    public TextField getBrokerageValue() {
        return brokerageValue;
    }

    @Override
    public ComboBox<OrderPadBrokerageScaleProxy> getBrokerageValueList() {
        return brokerageValueList;
    }

    @Override
    public ComboBox<OrderPadAdminFeeScaleProxy> getAdminFee() {
        return adminFee;
    }

    @Override
    public TextField getMinBrokerage() {
        return minBrokerage;
    }

    @Override
    public ComboBox<Order.TimeValidityType> getValidity() {
        return validity;
    }

    @Override
    public ComboBox<Order.OrderStyleType> getOrderOperation() {
        return orderOperation;
    }

    @Override
    public ComboBox<String> getSettlementCurrencyCode() {
        return settlementCurrencyCode;
    }

    /**
     * Reports whether the user has edited any brokerage control since the last clear.
     */
    @Override
    public boolean areBrokerageFieldsDirty() {
        return brokerageDirty;
    }

    /**
     * Resets the brokerage flag after it has been handled, so only later user edits set it again.
     */
    @Override
    public void clearBrokerageDirty() {
        brokerageDirty = false;
    }

    @Override
    public boolean isTimeValidityDirty() {
        return validityDirty;
    }

    @Override
    public void clearValidityDirty() {
        validityDirty = false;
    }

    @Override
    public boolean isOrderStyleDirty() {
        return styleDirty;
    }

    @Override
    public void clearOrderStyleDirty() {
        styleDirty = false;
    }
}
