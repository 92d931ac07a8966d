package au.com.bravitro.trademax.client.widget.orderpad;

import au.com.bravitro.trademax.client.domain.AccountProxy;
import au.com.bravitro.trademax.client.domain.InstrumentSearchResultProxy;
import au.com.bravitro.trademax.client.domain.UserProxy;
import au.com.bravitro.trademax.client.domain.orderpad.OrderPadAdminFeeScaleProxy;
import au.com.bravitro.trademax.client.domain.orderpad.OrderPadBrokerageScaleProxy;
import au.com.bravitro.trademax.client.domain.trading.Exchange;
import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.domain.trading.OrderLegProxy;
import au.com.bravitro.trademax.client.domain.types.BrokerageType;
import au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy;
import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.search.BackOfficeAccountSuggestBoxSearch;
import au.com.bravitro.trademax.client.search.InstrumentSearch;
import au.com.bravitro.trademax.client.service.BackOfficeAccountContext;
import au.com.bravitro.trademax.client.service.ClientContext;
import au.com.bravitro.trademax.client.support.ComboBoxStringConverter;
import au.com.bravitro.trademax.client.support.StyleClassUtils;
import au.com.bravitro.trademax.client.support.date.DateTextField;
import au.com.bravitro.trademax.client.support.fxmvp.AbstractFXView;
import au.com.bravitro.trademax.client.support.fxmvp.FXBinder;
import au.com.bravitro.trademax.client.support.suggest.SuggestBox;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxBuilder;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearchCategory;
import au.com.bravitro.trademax.client.support.suggest.Suggestion;
import au.com.bravitro.trademax.client.widget.orderpad.shared.BrokerageView;
import au.com.bravitro.trademax.client.widget.orderpad.shared.ComplianceView;
import au.com.bravitro.trademax.client.widget.orderpad.shared.OrderView;
import au.com.bravitro.trademax.client.widget.orderpad.shared.PriceSpinner;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.PermittedOrderTypesCache;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

/**
 * The standard order pad: account, instrument (or TMC legs), side, units, price, market,
 * currency, destination, order type, validity, expiry, order operation, settlement currency,
 * brokerage and compliance. The controls sit in panes grouped by what each mode may edit.
 */
public class OrderPadView extends AbstractFXView<OrderPadPresenter> implements OrderView, BrokerageView, ComplianceView {

    @FXML private Pane content;
    @FXML private Label title;
    @FXML private GridPane detailsPane;
    @FXML private GridPane instrumentPane;
    @FXML private Pane legsPane;
    @FXML private GridPane termsPane;
    @FXML private GridPane pricePane;
    @FXML private GridPane brokeragePane;
    @FXML private GridPane compliancePane;

    @FXML private TextField accountNumber;
    @FXML private TextField accountName;
    @FXML private TextField accountDetails;
    @FXML private TextField instrumentId;
    @FXML private ComboBox<Order.SideType> side;
    @FXML private ComboBox<ExchangeMarket> exchangeMarket;
    @FXML private ComboBox<String> currencyCode;
    @FXML private ComboBox<OrderDestinationTypeProxy> orderDestination;
    @FXML private ComboBox<Order.ClientOrderType> orderType;
    @FXML private ComboBox<Order.OrderStyleType> orderOperation;
    @FXML private ComboBox<String> settlementCurrencyCode;

    @FXML private ListView<OrderLegProxy> legs;
    @FXML private TextField legInstrument;
    @FXML private ComboBox<Order.SideType> legSide;
    @FXML private TextField legRatio;
    @FXML private ComboBox<Order.PositionType> legPosition;

    @FXML private TextField units;
    @FXML private ComboBox<Order.TimeValidityType> validity;
    @FXML private DateTextField expiryDate;
    @FXML private PriceSpinner price;

    @FXML private ComboBox<BrokerageType> brokerageType;
    @FXML private TextField brokerageValue;
    @FXML private ComboBox<OrderPadBrokerageScaleProxy> brokerageValueList;
    @FXML private ComboBox<OrderPadAdminFeeScaleProxy> adminFee;
    @FXML private TextField minBrokerage;

    @FXML private TextField takenBy;
    @FXML private TextField placer;

    @FXML private Button submitButton;
    @FXML private Button cancelButton;

    private final SuggestBox<AccountProxy> accountSuggestBox;
    private final SuggestBox<InstrumentSearchResultProxy> instrumentSuggestBox;
    private final SuggestBox<InstrumentSearchResultProxy> legInstrumentSuggestBox;
    private final SuggestBox<UserProxy> takenBySuggestBox;
    private final SuggestBox<String> placerSuggestBox;

    private boolean brokerageDirty;
    private boolean validityDirty;
    private boolean orderStyleDirty;

    @Inject
    public OrderPadView(Provider<BackOfficeAccountContext> backOfficeAccountContextProvider,
            Provider<ClientContext> clientContextProvider, PermittedOrderTypesCache permittedOrderTypesCache) {
        initWidget(FXBinder.createAndBindUi(this));

        accountSuggestBox = new SuggestBoxBuilder(accountNumber)
                .search("Accounts", new BackOfficeAccountSuggestBoxSearch(backOfficeAccountContextProvider), 15)
                .visibleSuggestions(15)
                .popupSuggestionsDisplay().preferredListViewWidth(600D).buildDisplay()
                .build();

        // Only instruments listed on an exchange the user can route to are offered.
        Set<Exchange> listingExchanges = EnumSet.noneOf(Exchange.class);
        for (ExchangeMarket market : permittedOrderTypesCache.getData().getPermittedExchangeMarkets()) {
            listingExchanges.addAll(market.getMatchingListingExchanges());
        }
        instrumentSuggestBox = instrumentSuggestBox(instrumentId, clientContextProvider, listingExchanges);
        legInstrumentSuggestBox = instrumentSuggestBox(legInstrument, clientContextProvider, listingExchanges);

        takenBySuggestBox = new SuggestBoxBuilder(takenBy)
                .visibleSuggestions(15).minimumNumberOfCharacters(1)
                .popupSuggestionsDisplay().buildDisplay()
                .forceSelection(true)
                .build();
        placerSuggestBox = new SuggestBoxBuilder(placer)
                .visibleSuggestions(15).minimumNumberOfCharacters(1)
                .popupSuggestionsDisplay().buildDisplay()
                .forceSelection(false)
                .build();

        side.getItems().setAll(Order.SideType.BUY, Order.SideType.SELL);
        side.valueProperty().addListener((observable, oldValue, newValue) -> updateSideStyle(newValue));
        legSide.getItems().setAll(Order.SideType.BUY, Order.SideType.SELL);
        legPosition.getItems().setAll(Order.PositionType.OPEN, Order.PositionType.CLOSE);
        legRatio.setText("1");
        orderOperation.getItems().setAll(Order.OrderStyleType.values());
        brokerageType.getItems().setAll(BrokerageType.values());
        brokerageValueList.setConverter(new ComboBoxStringConverter<OrderPadBrokerageScaleProxy>() {
            @Override
            public String toString(OrderPadBrokerageScaleProxy scale) {
                return scale != null ? scale.brokerageCodeProperty().get() : "";
            }
        });
        adminFee.setConverter(new ComboBoxStringConverter<OrderPadAdminFeeScaleProxy>() {
            @Override
            public String toString(OrderPadAdminFeeScaleProxy scale) {
                return scale != null ? scale.adminFeeCodeProperty().get() : "";
            }
        });
        expiryDate.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        legs.setCellFactory(listView -> new ListCell<OrderLegProxy>() {
            @Override
            protected void updateItem(OrderLegProxy leg, boolean empty) {
                super.updateItem(leg, empty);
                setText(empty || leg == null ? null : describeLeg(leg));
            }
        });

        // Only changes the user makes (while the control has focus) count as edits; the
        // cascades the helpers run in code do not.
        markDirtyOnUserChange(brokerageType.valueProperty(), brokerageType, () -> brokerageDirty = true);
        markDirtyOnUserChange(brokerageValue.textProperty(), brokerageValue, () -> brokerageDirty = true);
        markDirtyOnUserChange(brokerageValueList.valueProperty(), brokerageValueList, () -> brokerageDirty = true);
        markDirtyOnUserChange(adminFee.valueProperty(), adminFee, () -> brokerageDirty = true);
        markDirtyOnUserChange(minBrokerage.textProperty(), minBrokerage, () -> brokerageDirty = true);
        markDirtyOnUserChange(validity.valueProperty(), validity, () -> validityDirty = true);
        markDirtyOnUserChange(orderOperation.valueProperty(), orderOperation, () -> orderStyleDirty = true);
    }

    private static SuggestBox<InstrumentSearchResultProxy> instrumentSuggestBox(TextField field,
            Provider<ClientContext> clientContextProvider, Set<Exchange> listingExchanges) {
        SuggestBox<InstrumentSearchResultProxy> suggestBox = new SuggestBoxBuilder(field)
                .visibleSuggestions(15)
                .popupSuggestionsDisplay().buildDisplay()
                .build();
        InstrumentSearch search = new InstrumentSearch(clientContextProvider);
        search.setListingExchanges(listingExchanges);
        suggestBox.setSearches(Collections.singletonList(
                new SuggestBoxSearchCategory<InstrumentSearchResultProxy>("Instruments", search, 25)));
        return suggestBox;
    }

    private static void markDirtyOnUserChange(ObservableValue<?> value, Node control, Runnable markDirty) {
        value.addListener((observable, oldValue, newValue) -> {
            if (control.isFocused()) {
                markDirty.run();
            }
        });
    }

    private static String describeLeg(OrderLegProxy leg) {
        Object side = leg.sideProperty().getValue();
        Object position = leg.positionProperty().getValue();
        return (side != null ? side : "") + " " + leg.ratioProperty().getValue() + " x "
                + leg.securityCodeProperty().getValue() + (position != null ? " (" + position + ")" : "");
    }

    private void updateSideStyle(Order.SideType sideType) {
        StyleClassUtils.removeAllStyleClasses(content, "buyOrderPad", "sellOrderPad");
        if (sideType == Order.SideType.BUY) {
            StyleClassUtils.addStyleClass(content, "buyOrderPad");
        } else if (sideType == Order.SideType.SELL) {
            StyleClassUtils.addStyleClass(content, "sellOrderPad");
        }
    }

    /**
     * Enables the panes the mode may edit and shows either the instrument and side or the TMC legs.
     */
    void configureForMode(OrderPadPresenter.Mode mode) {
        boolean tmc = mode == OrderPadPresenter.Mode.TMC;
        boolean fullEdit = mode == OrderPadPresenter.Mode.NEW || mode == OrderPadPresenter.Mode.CLONE || tmc;
        boolean tick = mode == OrderPadPresenter.Mode.TICK_UP || mode == OrderPadPresenter.Mode.TICK_DOWN;
        boolean cancel = mode == OrderPadPresenter.Mode.CANCEL;
        detailsPane.setDisable(!fullEdit);
        brokeragePane.setDisable(!fullEdit);
        compliancePane.setDisable(!fullEdit);
        termsPane.setDisable(tick || cancel);
        pricePane.setDisable(cancel);
        instrumentPane.setVisible(!tmc);
        instrumentPane.setManaged(!tmc);
        legsPane.setVisible(tmc);
        legsPane.setManaged(tmc);
        switch (mode) {
            case CLONE:
                title.setText("Clone Order");
                break;
            case AMEND:
                title.setText("Amend Order");
                submitButton.setText("Amend");
                break;
            case TICK_UP:
                title.setText("Tick Order Up");
                submitButton.setText("Amend");
                break;
            case TICK_DOWN:
                title.setText("Tick Order Down");
                submitButton.setText("Amend");
                break;
            case CANCEL:
                title.setText("Cancel Order");
                submitButton.setText("Cancel Order");
                cancelButton.setText("Close");
                break;
            case TMC:
                title.setText("New TMC Order");
                break;
            default:
                title.setText("New Order");
                break;
        }
    }

    String getTitle() {
        return title.getText();
    }

    void destroy() {
        accountSuggestBox.destroy();
        instrumentSuggestBox.destroy();
        legInstrumentSuggestBox.destroy();
        takenBySuggestBox.destroy();
        placerSuggestBox.destroy();
    }

    public void onSubmit(ActionEvent event) {
        getPresenter().submit();
    }

    public void onCancel(ActionEvent event) {
        getPresenter().dismiss();
    }

    public void onAddLeg(ActionEvent event) {
        getPresenter().addLeg();
    }

    public void onRemoveLeg(ActionEvent event) {
        getPresenter().removeLeg(legs.getSelectionModel().getSelectedItem());
    }

    // OrderView

    @Override
    public TextField getAccountDetails() {
        return accountDetails;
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

    // ComplianceView

    @Override
    public void setTakenBy(UserProxy user) {
        takenBySuggestBox.setSelectedSuggestion(user != null ? new UserSuggestion(user) : null);
    }

    @Override
    public TextField getPlacer() {
        return placer;
    }

    @Override
    public void setTakenBySearches(List<SuggestBoxSearchCategory<UserProxy>> searches) {
        takenBySuggestBox.setSearches(searches);
    }

    @Override
    public void setPlacerSearches(List<SuggestBoxSearchCategory<String>> searches) {
        placerSuggestBox.setSearches(searches);
    }

    // BrokerageView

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

    @Override
    public boolean areBrokerageFieldsDirty() {
        return brokerageDirty;
    }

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
        return orderStyleDirty;
    }

    @Override
    public void clearOrderStyleDirty() {
        orderStyleDirty = false;
    }

    /**
     * A style chosen by the caller (e.g. "new adviser working order") counts as the user's choice,
     * so the server's default style does not replace it.
     */
    void setOrderStyle(Order.OrderStyleType style) {
        orderOperation.setValue(style);
        orderStyleDirty = style != null;
    }

    /**
     * A validity taken from an existing order counts as chosen, so the server's default
     * validity does not replace it.
     */
    void setValidity(Order.TimeValidityType timeValidity) {
        validity.setValue(timeValidity);
        validityDirty = timeValidity != null;
    }

    // Controls the presenter works with

    SuggestBox<AccountProxy> getAccountSuggestBox() {
        return accountSuggestBox;
    }

    SuggestBox<InstrumentSearchResultProxy> getInstrumentSuggestBox() {
        return instrumentSuggestBox;
    }

    SuggestBox<InstrumentSearchResultProxy> getLegInstrumentSuggestBox() {
        return legInstrumentSuggestBox;
    }

    SuggestBox<String> getPlacerSuggestBox() {
        return placerSuggestBox;
    }

    String getTakenByText() {
        return takenBy.getText();
    }

    ComboBox<Order.SideType> getSide() {
        return side;
    }

    TextField getUnits() {
        return units;
    }

    PriceSpinner getPrice() {
        return price;
    }

    ComboBox<ExchangeMarket> getExchangeMarket() {
        return exchangeMarket;
    }

    ComboBox<String> getCurrencyCode() {
        return currencyCode;
    }

    ComboBox<OrderDestinationTypeProxy> getOrderDestination() {
        return orderDestination;
    }

    ComboBox<Order.ClientOrderType> getOrderType() {
        return orderType;
    }

    DateTextField getExpiryDate() {
        return expiryDate;
    }

    ListView<OrderLegProxy> getLegs() {
        return legs;
    }

    ComboBox<Order.SideType> getLegSide() {
        return legSide;
    }

    TextField getLegRatio() {
        return legRatio;
    }

    ComboBox<Order.PositionType> getLegPosition() {
        return legPosition;
    }

    Button getSubmitButton() {
        return submitButton;
    }

    Button getCancelButton() {
        return cancelButton;
    }

    private static class UserSuggestion implements Suggestion<UserProxy> {
        private final UserProxy user;

        UserSuggestion(UserProxy user) {
            this.user = user;
        }

        @Override
        public String getSuggestionText() {
            return getReplacementText();
        }

        @Override
        public String getReplacementText() {
            String username = user.usernameProperty().getValue();
            return username != null ? username : "";
        }

        @Override
        public boolean isTopHit() {
            return true;
        }

        @Override
        public UserProxy getUnderlyingObject() {
            return user;
        }
    }
}
