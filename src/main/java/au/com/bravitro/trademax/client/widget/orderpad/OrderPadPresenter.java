package au.com.bravitro.trademax.client.widget.orderpad;

import au.com.bravitro.trademax.client.AppContext;
import au.com.bravitro.trademax.client.context.AbstractReceiver;
import au.com.bravitro.trademax.client.context.Request;
import au.com.bravitro.trademax.client.domain.AccountIdProxy;
import au.com.bravitro.trademax.client.domain.AccountProxy;
import au.com.bravitro.trademax.client.domain.InstrumentSearchResultProxy;
import au.com.bravitro.trademax.client.domain.UserProxy;
import au.com.bravitro.trademax.client.domain.orderpad.OrderPadAdminFeeScaleProxy;
import au.com.bravitro.trademax.client.domain.orderpad.OrderPadBrokerageScaleProxy;
import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;
import au.com.bravitro.trademax.client.domain.trading.OrderLegProxy;
import au.com.bravitro.trademax.client.domain.trading.OrderProxy;
import au.com.bravitro.trademax.client.domain.trading.TradingResultProxy;
import au.com.bravitro.trademax.client.domain.types.ClientOrderTypeProxy;
import au.com.bravitro.trademax.client.domain.types.OrderStyleTypeProxy;
import au.com.bravitro.trademax.client.domain.types.PositionTypeProxy;
import au.com.bravitro.trademax.client.domain.types.SideTypeProxy;
import au.com.bravitro.trademax.client.domain.types.TimeValidityTypeProxy;
import au.com.bravitro.trademax.client.marketdata.MarketData;
import au.com.bravitro.trademax.client.marketdata.data.Instrument;
import au.com.bravitro.trademax.client.marketdata.data.InstrumentId;
import au.com.bravitro.trademax.client.marketdata.subscriptions.InstrumentSubscriptionManager;
import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.search.BackOfficeAccountSuggestion;
import au.com.bravitro.trademax.client.search.InstrumentSearch;
import au.com.bravitro.trademax.client.service.AdviserTradingContext;
import au.com.bravitro.trademax.client.service.BackOfficeAccountContext;
import au.com.bravitro.trademax.client.service.ClientContext;
import au.com.bravitro.trademax.client.service.OrderPadContext;
import au.com.bravitro.trademax.client.settings.ClientSettings;
import au.com.bravitro.trademax.client.support.MessageBox;
import au.com.bravitro.trademax.client.support.fxmvp.AbstractDialogFXPresenter;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;
import au.com.bravitro.trademax.client.support.subscription.Subscriber;
import au.com.bravitro.trademax.client.support.subscription.SubscriptionWrapper;
import au.com.bravitro.trademax.client.widget.orderpad.shared.ButtonState;
import au.com.bravitro.trademax.client.widget.orderpad.shared.OrderPadData;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.BrokerageHelper;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.ComplianceHelper;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.FormatHelper;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.OrderDestinationHelper;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.OrderHelper;
import au.com.bravitro.trademax.client.widget.orders.TradingResultHelper;

import com.dionglobal.trademax.shared.InvocationFailure;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javafx.stage.Stage;

/**
 * The standard order pad. One presenter opens one pad in one mode: a new or cloned order, an
 * amend, a tick up or down, a cancel, or a new TMC (multi-leg) order. Submit creates, amends or
 * cancels through AdviserTradingContext; a refused instruction keeps the pad open, a successful
 * one closes it.
 */
public class OrderPadPresenter extends AbstractDialogFXPresenter<OrderPadView> {

    public enum Mode {
        NEW, CLONE, AMEND, TICK_UP, TICK_DOWN, CANCEL, TMC
    }

    @Inject private Provider<AdviserTradingContext> tradingContextProvider;
    @Inject private Provider<OrderPadContext> orderPadContextProvider;
    @Inject private Provider<BackOfficeAccountContext> backOfficeAccountContextProvider;
    @Inject private Provider<ClientContext> clientContextProvider;
    @Inject private OrderPadHelperFactory helperFactory;
    @Inject private TradingResultHelper tradingResultHelper;
    @Inject private InstrumentSubscriptionManager instrumentSubscriptionManager;
    @Inject private MessageBox messageBox;
    @Inject private ClientSettings clientSettings;
    @Inject private AppContext appContext;

    private Mode mode;
    private Order sourceOrder;
    /** The order whose market, destination, type and terms wait for its instrument to load. */
    private Order pendingOrder;
    private Instrument selectedInstrument;
    private boolean settingInstrument;
    private boolean padDataLoaded;

    private OrderDestinationHelper destinationHelper;
    private BrokerageHelper brokerageHelper;
    private ComplianceHelper complianceHelper;
    private OrderHelper orderHelper;
    private SubscriptionWrapper<InstrumentId, Instrument> instrumentSubscription;

    @Inject
    public OrderPadPresenter(OrderPadView view, SceneFactory sceneFactory) {
        super(view, sceneFactory);
    }

    /**
     * A new order with the given order operation (style) preselected.
     */
    public OrderPadPresenter newOrder(Order.OrderStyleType orderStyle) {
        openNew(Mode.NEW, orderStyle);
        return this;
    }

    /**
     * A new order filled in from an existing one.
     */
    public OrderPadPresenter cloneOrder(Order order) {
        open(Mode.CLONE, order);
        return this;
    }

    public Mode getMode() {
        return mode;
    }

    protected void openNew(Mode mode, Order.OrderStyleType orderStyle) {
        open(mode, null);
        getView().setOrderStyle(orderStyle);
    }

    /**
     * Sets the pad up for the mode, then fills it from the order when there is one.
     */
    protected void open(Mode mode, Order order) {
        this.mode = mode;
        setUp();
        if (order != null) {
            fillFrom(order);
        }
    }

    @Override
    protected void configureDialogStage(Stage stage) {
        super.configureDialogStage(stage);
        stage.setTitle(getView().getTitle());
    }

    @Override
    public void onStop() {
        if (instrumentSubscription != null) {
            instrumentSubscription.unsubscribe();
        }
        if (destinationHelper != null) {
            destinationHelper.destroy();
        }
        if (brokerageHelper != null) {
            brokerageHelper.destroy();
        }
        getView().destroy();
        super.onStop();
    }

    private void setUp() {
        OrderPadView view = getView();
        view.configureForMode(mode);
        instrumentSubscription = new SubscriptionWrapper<>(instrumentSubscriptionManager);
        orderHelper = new OrderHelper(view, orderPadContextProvider);
        destinationHelper = helperFactory.newOrderTypeHelper(view.getExchangeMarket(), view.getCurrencyCode(),
                view.getOrderDestination(), view.getOrderType(), view.getValidity(), view.getExpiryDate(),
                view.getPrice(), this::updateOrderTypeState, false);
        brokerageHelper = new BrokerageHelper(view, orderPadContextProvider, messageBox, clientSettings);
        complianceHelper = new ComplianceHelper(view, orderPadContextProvider);
        complianceHelper.configureSearches(view.getAccountSuggestBox().selectedObjectProperty());

        view.getAccountSuggestBox().selectedObjectProperty().addListener((observable, oldValue, account) -> {
            showAccount(account);
            refreshDefaults(true);
        });
        view.getInstrumentSuggestBox().selectedObjectProperty().addListener((observable, oldValue, instrument) -> {
            if (!settingInstrument) {
                orderHelper.configureInstrumentDetails(instrument);
                loadInstrument(instrument != null ? InstrumentId.forId(instrument.getInstrumentId()) : null, false);
            }
        });
        view.getSide().valueProperty().addListener((observable, oldValue, side) -> refreshDefaults(false));
        view.getExchangeMarket().valueProperty().addListener((observable, oldValue, market) -> refreshDefaults(false));
        loadPadData();
    }

    /**
     * The taken-by user (the logged-in user) and the server's brokerage and admin fee scales;
     * the pad's defaults are applied once all are known.
     */
    private void loadPadData() {
        final String username = appContext.getUsername();
        clientContextProvider.get().searchUsers(username, 10).fire(new AbstractReceiver<List<UserProxy>>(getView().asNode()) {
            @Override
            public void onSuccess(List<UserProxy> users) {
                final UserProxy takenBy = findUser(users, username);
                orderPadContextProvider.get().getBrokerageScales().fire(new AbstractReceiver<List<OrderPadBrokerageScaleProxy>>(getView().asNode()) {
                    @Override
                    public void onSuccess(final List<OrderPadBrokerageScaleProxy> scales) {
                        orderPadContextProvider.get().getAdminFeeScales().fire(new AbstractReceiver<List<OrderPadAdminFeeScaleProxy>>(getView().asNode()) {
                            @Override
                            public void onSuccess(List<OrderPadAdminFeeScaleProxy> adminFees) {
                                OrderPadData data = new OrderPadData(takenBy, sourceOrder != null,
                                        scales != null ? scales : Collections.<OrderPadBrokerageScaleProxy>emptyList(),
                                        adminFees != null ? adminFees : Collections.<OrderPadAdminFeeScaleProxy>emptyList());
                                brokerageHelper.configureData(data);
                                complianceHelper.configureData(data, sourceOrder);
                                padDataLoaded = true;
                                refreshDefaults(true);
                            }
                        });
                    }
                });
            }
        });
    }

    private static UserProxy findUser(List<UserProxy> users, String username) {
        if (users == null || users.isEmpty()) {
            return null;
        }
        for (UserProxy user : users) {
            if (username != null && username.equalsIgnoreCase(user.usernameProperty().getValue())) {
                return user;
            }
        }
        return users.get(0);
    }

    /**
     * Existing orders keep their own brokerage, validity and style, so defaults only apply to
     * orders being created.
     */
    private void refreshDefaults(boolean updateBrokerage) {
        if (!padDataLoaded || !(mode == Mode.NEW || mode == Mode.CLONE || mode == Mode.TMC)) {
            return;
        }
        brokerageHelper.configureDefaultValues(getView().getExchangeMarket().getValue(), getView().getCurrencyCode().getValue(),
                currentLegs(), getView().getAccountSuggestBox().getSelectedObject(), sideProxy(), updateBrokerage);
    }

    private void showAccount(AccountProxy account) {
        AccountIdProxy accountId = account != null ? account.getAccountId() : null;
        String name = account != null ? account.accountNameProperty().getValue() : null;
        getView().getAccountName().setText(name != null ? name : "");
        getView().getAccountDetails().setText(accountId != null
                ? accountId.getAccountNumber() + (accountId.getAccountSource() != null ? " (" + accountId.getAccountSource() + ")" : "")
                : "");
    }

    // Filling the pad from an existing order

    private void fillFrom(Order order) {
        sourceOrder = order;
        pendingOrder = order;
        OrderProxy proxy = order.getProxy();
        OrderPadView view = getView();
        view.getSide().setValue(byName(Order.SideType.class, proxy.sideProperty().getValue()));
        view.getUnits().setText(FormatHelper.bigDecimalToString(proxy.unitsProperty().getValue()));
        view.setOrderStyle(byName(Order.OrderStyleType.class, proxy.orderStyleProperty().getValue()));
        String accountNumber = proxy.accountNumberProperty().getValue();
        if (accountNumber != null) {
            selectAccount(accountNumber);
        }
        loadInstrument(InstrumentId.forId(proxy.instrumentIdProperty().getValue()), true);
    }

    private void selectAccount(final String accountNumber) {
        getView().getAccountNumber().setText(accountNumber);
        backOfficeAccountContextProvider.get().searchAccounts(accountNumber, 20).fire(new AbstractReceiver<List<AccountProxy>>(getView().asNode()) {
            @Override
            public void onSuccess(List<AccountProxy> accounts) {
                if (accounts == null) {
                    return;
                }
                for (AccountProxy account : accounts) {
                    if (account.getAccountId() != null && accountNumber.equals(account.getAccountId().getAccountNumber())) {
                        getView().getAccountSuggestBox().setSelectedSuggestion(new BackOfficeAccountSuggestion(account, 1F));
                        return;
                    }
                }
            }
        });
    }

    /**
     * Market, destination, type, validity, expiry and price of the order, applied once its
     * instrument is known (markets and currencies depend on it). A tick moves the price once.
     */
    private void applyOrderTerms(Order order, Instrument instrument) {
        OrderPadView view = getView();
        OrderProxy proxy = order.getProxy();
        String currencyCode = proxy.currencyCodeProperty().getValue();
        destinationHelper.setOrderDestinationAndOrderType(instrument, proxy.destinationProperty().getValue(),
                proxy.exchangeMarketProperty().getValue(), currencyCode,
                byName(Order.ClientOrderType.class, proxy.orderTypeProperty().getValue()));
        if (currencyCode != null && view.getCurrencyCode().getItems().contains(currencyCode)) {
            view.getCurrencyCode().setValue(currencyCode);
        }
        view.setValidity(byName(Order.TimeValidityType.class, proxy.timeValidityProperty().getValue()));
        view.getExpiryDate().setDateValue(proxy.expiryProperty().getValue());
        view.getPrice().setText(FormatHelper.bigDecimalToString(proxy.priceProperty().getValue()));
        if (mode == Mode.TICK_UP) {
            view.getPrice().stepUp();
        } else if (mode == Mode.TICK_DOWN) {
            view.getPrice().stepDown();
        }
    }

    // Instrument

    private void loadInstrument(InstrumentId instrumentId, final boolean updateSuggestBox) {
        instrumentSubscription.unsubscribe();
        selectedInstrument = null;
        getView().getPrice().setInstrument(null);
        if (instrumentId == null) {
            destinationHelper.onInstrumentChanged(null);
            refreshDefaults(false);
            return;
        }
        instrumentSubscription.subscribe(instrumentId, new Subscriber<InstrumentId, Instrument>() {
            @Override
            public void subscribed(InstrumentId key, Instrument instrument) {
                onInstrumentLoaded(instrument, updateSuggestBox);
            }
        });
    }

    private void onInstrumentLoaded(Instrument instrument, boolean updateSuggestBox) {
        if (instrument == null || instrument == selectedInstrument) {
            return;
        }
        selectedInstrument = instrument;
        getView().getPrice().setInstrument(instrument);
        if (updateSuggestBox) {
            InstrumentSearchResultProxy result = InstrumentSearch.searchResultFromInstrument(instrument);
            settingInstrument = true;
            try {
                getView().getInstrumentSuggestBox().setSelectedSuggestion(new InstrumentSearch.InstrumentSearchResultSuggestion(result, true));
            } finally {
                settingInstrument = false;
            }
            orderHelper.configureInstrumentDetails(result);
        }
        Order order = pendingOrder;
        pendingOrder = null;
        if (order != null) {
            applyOrderTerms(order, instrument);
        } else {
            destinationHelper.onInstrumentChanged(instrument);
        }
        refreshDefaults(false);
    }

    /**
     * Types that cannot carry a limit price empty and disable the price.
     */
    private void updateOrderTypeState() {
        Order.ClientOrderType orderType = getView().getOrderType().getValue();
        boolean limit = orderType != null && orderType.canHaveLimitPrice();
        getView().getPrice().setDisable(!limit);
        if (!limit) {
            getView().getPrice().setText("");
        }
    }

    // TMC legs

    void addLeg() {
        OrderPadView view = getView();
        InstrumentSearchResultProxy instrument = view.getLegInstrumentSuggestBox().getSelectedObject();
        Order.SideType side = view.getLegSide().getValue();
        BigDecimal ratio = FormatHelper.toBigDecimal(view.getLegRatio().getText(), true);
        if (instrument == null || side == null || ratio == null || ratio.signum() <= 0 || ratio.stripTrailingZeros().scale() > 0) {
            messageBox.showMessage(view.asNode(), view.getTitle(), "Choose the leg's instrument and side, and a whole ratio above zero.");
            return;
        }
        OrderLegProxy leg = MarketData.buildLeg(InstrumentId.forId(instrument.getInstrumentId()), instrument.getListingExchange(),
                instrument.getSecurityCode(), SideTypeProxy.valueOf(side.name()), null, ratio.intValue(), null);
        Order.PositionType position = view.getLegPosition().getValue();
        if (position != null) {
            leg.positionProperty().setValue(PositionTypeProxy.valueOf(position.name()));
        }
        view.getLegs().getItems().add(leg);
        view.getLegInstrumentSuggestBox().clear();
        view.getLegRatio().setText("1");
        if (view.getLegs().getItems().size() == 1) {
            // Markets and currencies follow the first leg's instrument.
            loadInstrument(InstrumentId.forId(instrument.getInstrumentId()), false);
        } else {
            refreshDefaults(false);
        }
    }

    void removeLeg(OrderLegProxy leg) {
        if (leg == null) {
            return;
        }
        List<OrderLegProxy> legs = getView().getLegs().getItems();
        boolean wasFirst = !legs.isEmpty() && legs.get(0) == leg;
        legs.remove(leg);
        if (wasFirst) {
            loadInstrument(legs.isEmpty() ? null : InstrumentId.forId(legs.get(0).instrumentIdProperty().getValue()), false);
        } else {
            refreshDefaults(false);
        }
    }

    private List<OrderLegProxy> currentLegs() {
        if (mode == Mode.TMC) {
            return new ArrayList<>(getView().getLegs().getItems());
        }
        InstrumentSearchResultProxy instrument = getView().getInstrumentSuggestBox().getSelectedObject();
        if (instrument == null) {
            return Collections.emptyList();
        }
        return Collections.singletonList(MarketData.buildLeg(InstrumentId.forId(instrument.getInstrumentId()),
                instrument.getListingExchange(), instrument.getSecurityCode(), sideProxy(), null, 1, null));
    }

    // Submit

    public void submit() {
        OrderPadView view = getView();
        String problem = validate();
        if (problem != null) {
            messageBox.showMessage(view.asNode(), view.getTitle(), problem);
            return;
        }
        OrderProxy order = buildOrder();
        final ButtonState buttonState = new ButtonState(view.getSubmitButton(), view.getCancelButton());
        buttonState.disable();
        AdviserTradingContext tradingContext = tradingContextProvider.get();
        Request<TradingResultProxy> request;
        switch (mode) {
            case AMEND:
            case TICK_UP:
            case TICK_DOWN:
                request = tradingContext.amendOrder(order);
                break;
            case CANCEL:
                request = tradingContext.cancelOrder(order.idProperty().getValue());
                break;
            default:
                request = tradingContext.createOrder(order);
                break;
        }
        request.fire(new AbstractReceiver<TradingResultProxy>(view.asNode()) {
            @Override
            public void onSuccess(TradingResultProxy result) {
                tradingResultHelper.handleInstructionExecuteResult(getView().asNode(), result,
                        OrderPadPresenter.this::dismiss, buttonState::restore, TradingResultHelper.Mode.ADVISER);
            }

            @Override
            public void onFailure(InvocationFailure failure) {
                super.onFailure(failure);
                buttonState.restore();
            }
        });
    }

    /**
     * The first missing or wrong field, or null when the order can be sent. A cancel needs
     * nothing.
     */
    private String validate() {
        if (mode == Mode.CANCEL) {
            return null;
        }
        OrderPadView view = getView();
        if (view.getAccountSuggestBox().getSelectedObject() == null) {
            return "Select an account.";
        }
        if (mode == Mode.TMC) {
            if (view.getLegs().getItems().isEmpty()) {
                return "Add at least one leg.";
            }
        } else {
            if (view.getInstrumentSuggestBox().getSelectedObject() == null) {
                return "Select an instrument.";
            }
            if (view.getSide().getValue() == null) {
                return "Select buy or sell.";
            }
        }
        BigDecimal units = FormatHelper.toBigDecimal(view.getUnits().getText(), true);
        if (units == null || units.signum() <= 0) {
            return "Enter the number of units.";
        }
        if (view.getExchangeMarket().getValue() == null || view.getOrderDestination().getValue() == null) {
            return "Select a market and destination.";
        }
        Order.ClientOrderType orderType = view.getOrderType().getValue();
        if (orderType == null) {
            return "Select an order type.";
        }
        if (orderType.canHaveLimitPrice()) {
            BigDecimal price = FormatHelper.toBigDecimal(view.getPrice().getText(), false);
            if (price == null || price.signum() <= 0) {
                return "Enter a price.";
            }
        }
        Order.TimeValidityType validity = view.getValidity().getValue();
        if (validity == null) {
            return "Select a validity.";
        }
        if (validity == Order.TimeValidityType.DATE && view.getExpiryDate().getDateValue() == null) {
            return "Enter an expiry date.";
        }
        return null;
    }

    private OrderProxy buildOrder() {
        OrderPadView view = getView();
        OrderProxy order = EntityProxy.createProxy(OrderProxy.class);
        if (sourceOrder != null && mode != Mode.CLONE) {
            order.idProperty().setValue(sourceOrder.getId());
        }
        order.usernameProperty().setValue(appContext.getUsername());
        AccountIdProxy accountId = accountId();
        order.accountNumberProperty().setValue(accountId != null ? accountId.getAccountNumber() : null);
        order.accountNameProperty().setValue(FormatHelper.nullIfEmpty(view.getAccountName().getText()));

        List<OrderLegProxy> legs = currentLegs();
        SideTypeProxy side = sideProxy();
        InstrumentSearchResultProxy instrument = mode == Mode.TMC ? null : view.getInstrumentSuggestBox().getSelectedObject();
        if (instrument != null) {
            order.instrumentIdProperty().setValue(instrument.getInstrumentId());
            order.securityCodeProperty().setValue(instrument.getSecurityCode());
            order.exchangeProperty().setValue(instrument.getListingExchange());
        } else if (!legs.isEmpty()) {
            // A TMC order is listed under its first leg.
            OrderLegProxy first = legs.get(0);
            order.instrumentIdProperty().setValue(first.instrumentIdProperty().getValue());
            order.securityCodeProperty().setValue(first.securityCodeProperty().getValue());
            order.exchangeProperty().setValue(first.exchangeProperty().getValue());
            side = first.sideProperty().getValue();
        }
        order.sideProperty().setValue(side);
        order.exchangeMarketProperty().setValue(view.getExchangeMarket().getValue());
        order.currencyCodeProperty().setValue(view.getCurrencyCode().getValue());
        order.destinationProperty().setValue(view.getOrderDestination().getValue());
        order.unitsProperty().setValue(FormatHelper.toBigDecimal(view.getUnits().getText(), true));

        Order.ClientOrderType orderType = view.getOrderType().getValue();
        order.orderTypeProperty().setValue(orderType != null ? ClientOrderTypeProxy.valueOf(orderType.name()) : null);
        order.priceProperty().setValue(orderType != null && orderType.canHaveLimitPrice()
                ? FormatHelper.toBigDecimal(view.getPrice().getText(), false) : null);
        Order.TimeValidityType validity = view.getValidity().getValue();
        order.timeValidityProperty().setValue(validity != null ? TimeValidityTypeProxy.valueOf(validity.name()) : null);
        order.expiryProperty().setValue(validity == Order.TimeValidityType.DATE ? view.getExpiryDate().getDateValue() : null);
        Order.OrderStyleType style = view.getOrderOperation().getValue();
        order.orderStyleProperty().setValue(OrderStyleTypeProxy.valueOf(style != null ? style.name() : Order.OrderStyleType.STANDARD.name()));

        order.placerProperty().setValue(FormatHelper.nullIfEmpty(view.getPlacer().getText()));
        order.takenByProperty().setValue(FormatHelper.nullIfEmpty(view.getTakenByText()));
        order.placedTimestampProperty().setValue(new Date());
        order.legsProperty().setAll(legs);
        return order;
    }

    private AccountIdProxy accountId() {
        AccountProxy account = getView().getAccountSuggestBox().getSelectedObject();
        return account != null ? account.getAccountId() : null;
    }

    private SideTypeProxy sideProxy() {
        Order.SideType side = getView().getSide().getValue();
        return side != null ? SideTypeProxy.valueOf(side.name()) : null;
    }

    private static <E extends Enum<E>> E byName(Class<E> type, Enum<?> value) {
        return value != null ? Enum.valueOf(type, value.name()) : null;
    }
}
