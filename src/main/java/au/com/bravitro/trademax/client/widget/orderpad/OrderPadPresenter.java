/*
 * Runs one order-pad dialog in one of four modes: a new or cloned order, a TMC order, an amendment
 * or a cancellation. open must run first; it sets the mode and title, builds the helpers, strips
 * unused rows from the form, wires listeners and starts a chain of three server lookups that
 * enables defaults. For an existing order, fill copies its fields into the controls, and
 * applyTerms fills in its prices and validity once its instrument has loaded. submit builds a
 * fresh OrderProxy from the controls and sends a create, amend or cancel request. The legs list,
 * the pending-terms flag and the last requested instrument id are shared state that ties these
 * steps together.
 */
package au.com.bravitro.trademax.client.widget.orderpad;

import au.com.bravitro.trademax.client.AppContext;
import au.com.bravitro.trademax.client.context.AbstractReceiver;
import au.com.bravitro.trademax.client.domain.AccountProxy;
import au.com.bravitro.trademax.client.domain.InstrumentSearchResultProxy;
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
import au.com.bravitro.trademax.client.marketdata.support.OrderLegsUtil;
import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.orders.OrderLeg;
import au.com.bravitro.trademax.client.search.BackOfficeAccountSuggestBoxSearch;
import au.com.bravitro.trademax.client.search.TakenBySuggestBoxSearch;
import au.com.bravitro.trademax.client.service.AdviserTradingContext;
import au.com.bravitro.trademax.client.service.BackOfficeAccountContext;
import au.com.bravitro.trademax.client.service.ClientContext;
import au.com.bravitro.trademax.client.service.OrderPadContext;
import au.com.bravitro.trademax.client.settings.ClientSettings;
import au.com.bravitro.trademax.client.support.MessageBox;
import au.com.bravitro.trademax.client.support.fxmvp.AbstractDialogFXPresenter;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;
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
import java.util.List;
import java.util.function.Consumer;

import javafx.scene.layout.Pane;
import javafx.stage.Stage;

/**
 * The standard order pad, for a new or cloned order; its subclasses open it in their own mode.
 */
public class OrderPadPresenter extends AbstractDialogFXPresenter<OrderPadView> {

    /**
     * NEW and TMC create orders, which creates() checks for; AMEND and CANCEL act on the existing
     * order's id. TMC also drops the instrument row, so its instrument comes only from legs.
     */
    protected enum Mode {
        NEW, TMC, AMEND, CANCEL
    }

    @Inject private Provider<AdviserTradingContext> tradingContext;
    @Inject private Provider<OrderPadContext> orderPadContext;
    @Inject private Provider<ClientContext> clientContext;
    @Inject private Provider<BackOfficeAccountContext> accountContext;
    @Inject private OrderPadHelperFactory helperFactory;
    @Inject private TradingResultHelper tradingResultHelper;
    @Inject private MessageBox messageBox;
    @Inject private ClientSettings clientSettings;
    @Inject private AppContext appContext;

    /**
     * Kept index for index with the items in view.legs: showLeg appends to both, and removeLeg
     * removes the same index from both. When it is empty, the order has a single instrument.
     */
    private final List<OrderLegProxy> legs = new ArrayList<>();
    /**
     * Set by open and read by creates(), which decides whether defaults, brokerage and the order
     * id are used.
     */
    private Mode mode;
    private String title;
    /**
     * Null for a new order; otherwise it is the source for fill and applyTerms, and its id is sent
     * when amending or cancelling.
     */
    private Order order;
    /** Price steps (+1 up, -1 down) applied once the order's terms are shown. */
    private int ticks;
    /**
     * The most recent instrument asked for; loadInstrument compares each answer against it.
     */
    private Integer requestedInstrumentId;
    /**
     * Set by fill and cleared by the first non-null instrument to arrive in onInstrument, so the
     * order's terms are applied exactly once.
     */
    private boolean termsPending;
    /**
     * Stays false until the taken-by user, brokerage scales and admin fees have all arrived; until
     * then refreshDefaults does nothing.
     */
    private boolean defaultsReady;
    private OrderDestinationHelper destinationHelper;
    private BrokerageHelper brokerageHelper;

    @Inject
    public OrderPadPresenter(OrderPadView view, SceneFactory sceneFactory) {
        super(view, sceneFactory);
    }

    /**
     * No source order and no price steps; the chosen style is preset in the operation box.
     */
    public OrderPadPresenter newOrder(Order.OrderStyleType orderStyle) {
        return open(Mode.NEW, "New Order", null, 0, orderStyle);
    }

    /**
     * Runs in NEW mode, so the copy is created as a new order with fresh brokerage and defaults.
     * Its style is left null here because fill sets it from the order.
     */
    public OrderPadPresenter cloneOrder(Order order) {
        return open(Mode.NEW, "Clone Order", order, 0, null);
    }

    /**
     * The fields are set before any listener is wired, because the listeners and helpers call
     * creates() and read the order. Returns this so callers can chain onto it.
     */
    protected OrderPadPresenter open(Mode mode, String title, Order order, int ticks, Order.OrderStyleType orderStyle) {
        this.mode = mode;
        this.title = title;
        this.order = order;
        this.ticks = ticks;
        OrderPadView view = getView();
        destinationHelper = helperFactory.newOrderTypeHelper(view.exchangeMarket, view.currencyCode, view.orderDestination,
                view.orderType, view.validity, view.expiryDate, view.price, this::updateOrderTypeState, false);
        brokerageHelper = new BrokerageHelper(view, orderPadContext, messageBox, clientSettings);
        ComplianceHelper complianceHelper = new ComplianceHelper(view, orderPadContext);
        complianceHelper.configureSearches(view.account.selectedObjectProperty());
        OrderHelper orderHelper = new OrderHelper(view, orderPadContext);

        // The form rows are removed from the legs pane's parent, which is cast to Pane. For
        // example, a new order (order null) loses the legs pane, a clone of a three-leg order
        // keeps it, and TMC keeps the legs but loses the instrument row.
        Pane form = (Pane) view.legsPane.getParent();
        if (mode == Mode.TMC) {
            form.getChildren().remove(view.instrumentRow);
        } else if (order == null || order.getProxy().legsProperty().size() < 2) {
            form.getChildren().remove(view.legsPane);
        }
        // AMEND and CANCEL lock the fixed panel, and only CANCEL locks the terms panel, so an
        // amendment can still edit terms.
        view.fixed.setDisable(!creates());
        view.terms.setDisable(mode == Mode.CANCEL);
        if (mode == Mode.CANCEL) {
            view.cancelButton.setText("Close");
        }
        view.orderOperation.setValue(orderStyle);
        // A change of account passes true so brokerage is recalculated; side and market changes
        // below pass false.
        view.account.selectedObjectProperty().addListener((observable, oldValue, account) -> {
            view.accountName.setText(account != null ? account.getAccountName() : "");
            refreshDefaults(true);
        });
        view.instrument.selectedObjectProperty().addListener((observable, oldValue, instrument) -> {
            orderHelper.configureInstrumentDetails(instrument);
            loadInstrument(instrument != null ? instrument.getInstrumentId() : null);
        });
        view.side.valueProperty().addListener((observable, oldValue, side) -> refreshDefaults(false));
        view.exchangeMarket.valueProperty().addListener((observable, oldValue, market) -> refreshDefaults(false));
        view.addLeg.setOnAction(event -> addLeg());
        view.removeLeg.setOnAction(event -> removeLeg());
        view.submitButton.setOnAction(event -> submit());
        view.cancelButton.setOnAction(event -> dismiss());

        // The calls are nested so that each one fires only after the previous answer has arrived:
        // first the logged-in user is looked up as taken-by, then the brokerage scales, then the
        // admin fee scales. Only with all three in hand is OrderPadData built and the helpers
        // configured, and only then does defaultsReady open refreshDefaults. A failure at any step
        // stops the chain inside AbstractReceiver.
        new TakenBySuggestBoxSearch(orderPadContext).findExact(appContext.getUsername(), takenBy ->
                orderPadContext.get().getBrokerageScales().fire(receiver(scales ->
                        orderPadContext.get().getAdminFeeScales().fire(receiver(fees -> {
                            OrderPadData data = new OrderPadData(takenBy, order != null, scales, fees);
                            brokerageHelper.configureData(data);
                            complianceHelper.configureData(data, order);
                            defaultsReady = true;
                            refreshDefaults(true);
                        })))));
        // Runs after the listeners are attached, so the account and instrument that fill sets fire
        // them; this is what loads the instrument and later applies the terms.
        if (order != null) {
            fill(order.getProxy());
        }
        return this;
    }

    @Override
    protected void configureDialogStage(Stage stage) {
        // The title comes from open, so open must have run before the stage is configured.
        stage.setTitle(title);
    }

    /**
     * True for NEW and TMC.
     */
    private boolean creates() {
        return mode == Mode.NEW || mode == Mode.TMC;
    }

    /** The rest of the order's terms follow in applyTerms once its instrument is loaded. */
    private void fill(OrderProxy proxy) {
        // termsPending is raised before the instrument is set, so that the onInstrument call this
        // causes applies the order's terms rather than the helper's defaults.
        OrderPadView view = getView();
        termsPending = true;
        view.side.setValue(byName(Order.SideType.class, proxy.sideProperty().get()));
        view.units.setText(FormatHelper.bigDecimalToString(proxy.unitsProperty().get()));
        view.orderOperation.setValue(byName(Order.OrderStyleType.class, proxy.orderStyleProperty().get()));
        // The copied validity and style are marked dirty as if the user had edited them.
        view.validityDirty = view.styleDirty = true;
        // The account is found by an asynchronous exact search on the order's account number;
        // setting the selection fires the account listener.
        new BackOfficeAccountSuggestBoxSearch(accountContext).findExact(proxy.accountNumberProperty().get(),
                view.account.selectedObjectProperty()::set);
        // A search-result proxy is built from the order's own instrument id, code and exchange
        // instead of running a search, and selecting it triggers loadInstrument.
        InstrumentSearchResultProxy instrument = EntityProxy.createProxy(InstrumentSearchResultProxy.class);
        instrument.instrumentIdProperty().set(proxy.instrumentIdProperty().get());
        instrument.securityCodeProperty().set(proxy.securityCodeProperty().get());
        instrument.listingExchangeProperty().set(proxy.exchangeProperty().get());
        view.instrument.selectedObjectProperty().set(instrument);
        // Legs are listed only when there are two or more, matching open, which keeps the legs
        // pane only in that case.
        if (proxy.legsProperty().size() > 1) {
            proxy.legsProperty().forEach(this::showLeg);
        }
    }

    private void applyTerms(Instrument instrument) {
        OrderPadView view = getView();
        OrderProxy proxy = order.getProxy();
        // The destination and order type are resolved against the loaded instrument, and the
        // proxy's type is mapped back to the view enum by name.
        destinationHelper.setOrderDestinationAndOrderType(instrument, proxy.destinationProperty().get(),
                proxy.exchangeMarketProperty().get(), proxy.currencyCodeProperty().get(),
                byName(Order.ClientOrderType.class, proxy.orderTypeProperty().get()));
        view.validity.setValue(byName(Order.TimeValidityType.class, proxy.timeValidityProperty().get()));
        view.expiryDate.setDateValue(proxy.expiryProperty().get());
        view.price.setText(FormatHelper.bigDecimalToString(proxy.priceProperty().get()));
        // Only the sign of ticks counts: ticks 3 gives one stepUp, ticks -1 gives one stepDown,
        // and 0 leaves the copied price unchanged.
        if (ticks > 0) {
            view.price.stepUp();
        } else if (ticks < 0) {
            view.price.stepDown();
        }
    }

    /** An answer for an instrument that is no longer the chosen one is dropped. */
    private void loadInstrument(Integer instrumentId) {
        // Recorded before firing. For example, if id 5 is picked and then id 9 before 5's answer
        // returns, requestedInstrumentId is 9, so the answer for 5 fails the equals check and is
        // ignored.
        requestedInstrumentId = instrumentId;
        if (instrumentId == null) {
            // Clearing the instrument is handled at once, with no request.
            onInstrument(null);
        } else {
            clientContext.get().getInstrument(instrumentId).fire(receiver(proxy -> {
                if (instrumentId.equals(requestedInstrumentId)) {
                    onInstrument(new Instrument(proxy));
                }
            }));
        }
    }

    private void onInstrument(Instrument instrument) {
        // The spinner gets the instrument, or null when it is cleared.
        getView().price.setInstrument(instrument);
        // Only the first non-null instrument after fill applies the saved terms; every later
        // change goes to the destination helper.
        if (termsPending && instrument != null) {
            termsPending = false;
            applyTerms(instrument);
        } else {
            destinationHelper.onInstrumentChanged(instrument);
        }
        refreshDefaults(false);
    }

    /** Orders being created take the server's defaults; existing orders keep their own. */
    private void refreshDefaults(boolean updateBrokerage) {
        OrderPadView view = getView();
        // Runs only when defaults are loaded and the order is being created. It uses legs(), so a
        // single-instrument order gets a one-leg list.
        if (defaultsReady && creates()) {
            brokerageHelper.configureDefaultValues(view.exchangeMarket.getValue(), view.currencyCode.getValue(), legs(),
                    view.account.getSelectedObject(), side(), updateBrokerage);
        }
    }

    /**
     * This is the callback given to the destination helper. The price is enabled only for order
     * types that can have a limit price, and otherwise it is blanked so no old limit price
     * remains.
     */
    private void updateOrderTypeState() {
        Order.ClientOrderType orderType = getView().orderType.getValue();
        boolean limit = orderType != null && orderType.canHaveLimitPrice();
        getView().price.setDisable(!limit);
        if (!limit) {
            getView().price.setText("");
        }
    }

    private void addLeg() {
        OrderPadView view = getView();
        InstrumentSearchResultProxy instrument = view.legInstrumentBox.getSelectedObject();
        BigDecimal ratio = FormatHelper.toBigDecimal(view.legRatio.getText(), true);
        // Rejects a missing instrument, a missing side, or a ratio that is missing, zero or
        // negative. The position may be empty, and byName then passes null through.
        if (instrument == null || view.legSide.getValue() == null || ratio == null || ratio.signum() <= 0) {
            messageBox.showMessage(view.asNode(), title, "Choose the leg's instrument, side and ratio.");
            return;
        }
        // The ratio goes onto the leg as its integer part, by intValue.
        OrderLegProxy leg = MarketData.buildLeg(InstrumentId.forId(instrument.getInstrumentId()), instrument.getListingExchange(),
                instrument.getSecurityCode(), byName(SideTypeProxy.class, view.legSide.getValue()),
                byName(PositionTypeProxy.class, view.legPosition.getValue()), ratio.intValue(), null);
        showLeg(leg);
        view.legInstrumentBox.clear();
        // A size of 1 means the leg just added is the only one, so its instrument becomes the
        // pad's instrument. Later legs only refresh defaults.
        if (legs.size() == 1) {
            loadInstrument(instrument.getInstrumentId());
        } else {
            refreshDefaults(false);
        }
    }

    private void showLeg(OrderLegProxy leg) {
        OrderLeg shown = OrderLegsUtil.convert(leg);
        legs.add(leg);
        // The row shows side, ratio, " x ", the security-and-exchange text and, if there is one,
        // the position.
        getView().legs.getItems().add(shown.side() + " " + shown.ratio() + " x "
                + OrderLegsUtil.getSecurityAndExchangeCodeProperty(leg).get() + (shown.position() != null ? " " + shown.position() : ""));
    }

    private void removeLeg() {
        // An index of -1 means no row is selected, and nothing happens.
        int index = getView().legs.getSelectionModel().getSelectedIndex();
        if (index >= 0) {
            legs.remove(index);
            getView().legs.getItems().remove(index);
            // Removing the first leg promotes the next one, so its instrument is loaded; with no
            // legs left, null clears the pad's instrument.
            if (index == 0) {
                loadInstrument(legs.isEmpty() ? null : legs.get(0).instrumentIdProperty().get());
            } else {
                refreshDefaults(false);
            }
        }
    }

    /** The legs shown, else one leg of the chosen instrument. */
    private List<OrderLegProxy> legs() {
        InstrumentSearchResultProxy instrument = getView().instrument.getSelectedObject();
        // The single leg has ratio 1, the pad's side and no position. It is built anew on every
        // call and never added to legs; with no instrument and no legs, the list is empty.
        return instrument == null || !legs.isEmpty() ? legs : List.of(MarketData.buildLeg(InstrumentId.forId(instrument.getInstrumentId()),
                instrument.getListingExchange(), instrument.getSecurityCode(), side(), null, 1, null));
    }

    private SideTypeProxy side() {
        // Converts the view's side to the proxy enum by constant name.
        return byName(SideTypeProxy.class, getView().side.getValue());
    }

    /** The server checks the order and answers with its refusals, which keep the pad open. */
    private void submit() {
        OrderPadView view = getView();
        // A new proxy on every submit; it carries the id only for AMEND and CANCEL.
        OrderProxy proxy = EntityProxy.createProxy(OrderProxy.class);
        if (!creates()) {
            proxy.idProperty().set(order.getId());
        }
        AccountProxy account = view.account.getSelectedObject();
        proxy.accountNumberProperty().set(account != null ? account.getAccountId().getAccountNumber() : null);
        proxy.accountNameProperty().set(view.accountName.getText());
        proxy.sideProperty().set(side());
        List<OrderLegProxy> orderLegs = legs();
        // The order-level instrument fields and side come from the first leg and override the
        // pad's side set above. For a single instrument these are the same values.
        if (!orderLegs.isEmpty()) {
            OrderLegProxy first = orderLegs.get(0);
            proxy.instrumentIdProperty().set(first.instrumentIdProperty().get());
            proxy.securityCodeProperty().set(first.securityCodeProperty().get());
            proxy.exchangeProperty().set(first.exchangeProperty().get());
            proxy.sideProperty().set(first.sideProperty().get());
        }
        // Legs are attached only when the user listed them, so a single-instrument order carries
        // none.
        if (!legs.isEmpty()) {
            proxy.legsProperty().setAll(legs);
        }
        if (creates()) {
            proxy.brokerageProperty().setAll(brokerageHelper.createOrderBrokerage(orderLegs));
        }
        proxy.exchangeMarketProperty().set(view.exchangeMarket.getValue());
        proxy.currencyCodeProperty().set(view.currencyCode.getValue());
        proxy.destinationProperty().set(view.orderDestination.getValue());
        proxy.orderTypeProperty().set(byName(ClientOrderTypeProxy.class, view.orderType.getValue()));
        proxy.unitsProperty().set(FormatHelper.toBigDecimal(view.units.getText(), true));
        proxy.priceProperty().set(FormatHelper.toBigDecimal(view.price.getText(), false));
        proxy.timeValidityProperty().set(byName(TimeValidityTypeProxy.class, view.validity.getValue()));
        proxy.expiryProperty().set(view.expiryDate.getDateValue());
        proxy.orderStyleProperty().set(byName(OrderStyleTypeProxy.class, view.orderOperation.getValue()));
        proxy.placerProperty().set(FormatHelper.nullIfEmpty(view.placer.getText()));
        proxy.takenByProperty().set(FormatHelper.nullIfEmpty(view.takenBy.getText()));

        // The buttons stay disabled while the request is in flight. They come back on failure, or
        // through the result helper when the server refuses the order; on success the dialog is
        // dismissed.
        ButtonState buttons = new ButtonState(view.submitButton, view.cancelButton);
        buttons.disable();
        AdviserTradingContext trading = tradingContext.get();
        (mode == Mode.CANCEL ? trading.cancelOrder(order.getId()) : mode == Mode.AMEND ? trading.amendOrder(proxy)
                : trading.createOrder(proxy)).fire(new AbstractReceiver<TradingResultProxy>(view.asNode()) {
            @Override
            public void onSuccess(TradingResultProxy result) {
                tradingResultHelper.handleInstructionExecuteResult(view.asNode(), result, OrderPadPresenter.this::dismiss,
                        buttons::restore, TradingResultHelper.Mode.ADVISER);
            }

            @Override
            public void onFailure(InvocationFailure failure) {
                // The base class reports the failure first, then the buttons are re-enabled.
                super.onFailure(failure);
                buttons.restore();
            }
        });
    }

    private <T> AbstractReceiver<T> receiver(Consumer<T> onSuccess) {
        // Wraps a success callback as a receiver tied to the view's node; failures are left to
        // AbstractReceiver's own handling.
        return new AbstractReceiver<T>(getView().asNode()) {
            @Override
            public void onSuccess(T result) {
                onSuccess.accept(result);
            }
        };
    }

    private static <E extends Enum<E>> E byName(Class<E> type, Enum<?> value) {
        // Maps between parallel enum types by constant name, such as Order.SideType.BUY to
        // SideTypeProxy.BUY. A null value stays null, and a name missing from the target type
        // makes Enum.valueOf throw IllegalArgumentException.
        return value == null ? null : Enum.valueOf(type, value.name());
    }
}
