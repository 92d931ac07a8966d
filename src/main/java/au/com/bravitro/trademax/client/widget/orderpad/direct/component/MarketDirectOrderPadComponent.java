/*
 * A JavaFX order entry pad that builds and places market-direct orders. The constructor binds the
 * FXML fields, sets an explicit tab order, builds a suggest box for each coded field and wires
 * listeners, so that a change of instrument, market, destination or validity updates the fields
 * that depend on it. Choosing an instrument subscribes to its data, and the arrival of that data
 * updates the price spinner, the destination helper and the currency codes. Picking a fast code in
 * the cross reference fills the placer and the account, unless the user has already typed a
 * placer. placeOrder reads every field, sends one createOrder request and keeps the buttons
 * disabled until the result is handled. init must run after construction to load the fast codes
 * and wire cancel, and destroy stops any further instrument subscriptions.
 */
package au.com.bravitro.trademax.client.widget.orderpad.direct.component;

import au.com.bravitro.trademax.client.context.AbstractReceiver;
import au.com.bravitro.trademax.client.domain.AccountIdProxy;
import au.com.bravitro.trademax.client.domain.AccountProxy;
import au.com.bravitro.trademax.client.domain.InstoFastCodeOrderPlacerProxy;
import au.com.bravitro.trademax.client.domain.InstoFastCodeProxy;
import au.com.bravitro.trademax.client.domain.InstrumentSearchResultProxy;
import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;
import au.com.bravitro.trademax.client.domain.trading.AttributeValueBeanProxy;
import au.com.bravitro.trademax.client.domain.trading.Exchange;
import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.domain.trading.OrderLegProxy;
import au.com.bravitro.trademax.client.domain.trading.RegulatoryDataProxy;
import au.com.bravitro.trademax.client.domain.trading.TradingResultProxy;
import au.com.bravitro.trademax.client.domain.types.CapacityOfParticipantTypeProxy;
import au.com.bravitro.trademax.client.domain.types.ClientOrderTypeProxy;
import au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy;
import au.com.bravitro.trademax.client.domain.types.OrderStyleTypeProxy;
import au.com.bravitro.trademax.client.domain.types.SideTypeProxy;
import au.com.bravitro.trademax.client.domain.types.StrategyTypeProxy;
import au.com.bravitro.trademax.client.domain.types.TimeValidityTypeProxy;
import au.com.bravitro.trademax.client.drag.DragUtil;
import au.com.bravitro.trademax.client.marketdata.MarketData;
import au.com.bravitro.trademax.client.marketdata.data.Instrument;
import au.com.bravitro.trademax.client.marketdata.data.InstrumentCode;
import au.com.bravitro.trademax.client.marketdata.data.InstrumentId;
import au.com.bravitro.trademax.client.marketdata.subscriptions.InstrumentSubscriptionManager;
import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.search.BackOfficeAccountSuggestBoxSearch;
import au.com.bravitro.trademax.client.search.BackOfficeAccountSuggestion;
import au.com.bravitro.trademax.client.search.InstrumentSearch;
import au.com.bravitro.trademax.client.security.ClientPermission;
import au.com.bravitro.trademax.client.service.BackOfficeAccountContext;
import au.com.bravitro.trademax.client.service.ClientContext;
import au.com.bravitro.trademax.client.service.MarketDirectTradingContext;
import au.com.bravitro.trademax.client.service.OrderPadContext;
import au.com.bravitro.trademax.client.support.ComboBoxStringConverter;
import au.com.bravitro.trademax.client.support.StyleClassUtils;
import au.com.bravitro.trademax.client.support.converter.EnumStringConverter;
import au.com.bravitro.trademax.client.support.date.DateTextField;
import au.com.bravitro.trademax.client.support.fxmvp.FXBinder;
import au.com.bravitro.trademax.client.support.subscription.Subscriber;
import au.com.bravitro.trademax.client.support.subscription.SubscriptionWrapper;
import au.com.bravitro.trademax.client.support.suggest.SuggestBox;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxBuilder;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearch;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearchCategory;
import au.com.bravitro.trademax.client.support.suggest.Suggestion;
import au.com.bravitro.trademax.client.widget.PresenterFactory;
import au.com.bravitro.trademax.client.widget.orderpad.OrderPadHelperFactory;
import au.com.bravitro.trademax.client.widget.orderpad.params.AlgorithmParametersPresenter;
import au.com.bravitro.trademax.client.widget.orderpad.quicksubmit.component.ExchangeMarketSearch;
import au.com.bravitro.trademax.client.widget.orderpad.quicksubmit.component.OrderTypeSearch;
import au.com.bravitro.trademax.client.widget.orderpad.quicksubmit.component.SideSearch;
import au.com.bravitro.trademax.client.widget.orderpad.shared.ButtonState;
import au.com.bravitro.trademax.client.widget.orderpad.shared.OrderView;
import au.com.bravitro.trademax.client.widget.orderpad.shared.PriceSpinner;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.DefaultsHelper;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.FormatHelper;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.OrderDestinationTypeStringConverter;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.OrderHelper;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.OrderTypeStringConverter;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.PermittedOrderTypesCache;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.TimeValidityTypeStringConverter;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.rules.OrderPadFieldRules;
import au.com.bravitro.trademax.client.widget.orderpad.shared.regulatory.RegulatoryHelper;
import au.com.bravitro.trademax.client.widget.orders.TradingResultHelper;

import com.dionglobal.trademax.shared.InvocationFailure;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.sun.javafx.scene.ParentHelper;
import com.sun.javafx.scene.traversal.ParentTraversalEngine;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.input.DragEvent;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import org.apache.shiro.SecurityUtils;

public class MarketDirectOrderPadComponent extends StackPane implements OrderView {
    @FXML
    private GridPane orderPane;

    @FXML
    private TextField crossReference;

    @FXML
    private TextField accountNumber;

    @FXML
    private DateTextField expiryDate;

    @FXML
    private TextField placer;

    @FXML
    private TextField orderTypeTextField;

    @FXML
    private CheckBox bulkOrder;

    /**
     * Number field in the tab order. It is disabled and emptied whenever the selected order type
     * cannot carry a limit price.
     */
    @FXML
    private PriceSpinner price;

    @FXML
    private TextField instrumentId;

    @FXML
    private TextField sideTextField;

    @FXML
    private TextField units;

    @FXML
    private TextField validityTextField;

    @FXML
    private TextField exchangeMarketTextField;

    @FXML
    private TextField currencyCodeTextField;

    @FXML
    private TextField orderDestinationTextField;

    /**
     * Emptied and disabled when undisclosed is checked, or when the field rules reject a displayed
     * quantity for the current selections.
     */
    @FXML
    private TextField displayedUnits;

    @FXML
    private CheckBox undisclosed;

    @FXML
    private TextField minimumExecutionQuantity;

    @FXML
    private CheckBox singleFillMinimumQuantity;

    /**
     * Filled with every CapacityOfParticipantTypeProxy constant by configureCapacityOfParticipant,
     * and shown through an EnumStringConverter.
     */
    @FXML
    private ComboBox<CapacityOfParticipantTypeProxy> capacityOfParticipant;

    @FXML
    private CheckBox directedWholesale;

    @FXML
    private TextField orderOrigin;

    @FXML
    private TextField intermediaryId;

    /**
     * Enabled only while the selected destination supports algos. The constructor sets the
     * starting state and a selection listener keeps it in step.
     */
    @FXML
    private Button destinationParametersButton;

    @FXML
    private HBox buttonPane;

    /**
     * Removed from buttonPane by init when no cancel handler is given, though getButtonState still
     * wraps it.
     */
    @FXML
    private Button cancelButton;

    @FXML
    private Button clearButton;

    @FXML
    private Button submitOrderButton;

    /**
     * Decides, from destination, exchange market, order type and validity, whether each of
     * displayed quantity, undisclosed, minimum execution quantity and single fill is allowed.
     */
    private final OrderPadFieldRules orderPadFieldRules;

    private final Provider<MarketDirectTradingContext> tradingContextProvider;

    private final Provider<BackOfficeAccountContext> backOfficeAccountContextProvider;

    private final Provider<ClientContext> clientContextProvider;

    private final PresenterFactory presenterFactory;

    private final TradingResultHelper tradingResultHelper;

    /**
     * Holds the current instrument subscription. onInstrumentChanged unsubscribes it before making
     * a new one, and destroy unsubscribes it.
     */
    private final SubscriptionWrapper<InstrumentId, Instrument> instrumentSubscription;

    private final OrderHelper orderHelper;

    /**
     * Read once from the Shiro subject at construction. The bulk flag is sent only when both this
     * and the checkbox are true.
     */
    private final boolean canExecuteBulkOrders;

    /**
     * Union of the listing exchanges that match each permitted exchange market. It limits which
     * instruments the instrument search can return.
     */
    private final Set<Exchange> listingExchangesForSearch;

    /**
     * Algo strategy saved from the parameters dialog. When it is null and the destination supports
     * algos, placeOrder falls back to the destination's default strategy.
     */
    private StrategyTypeProxy strategyType;

    private SuggestBox<InstrumentSearchResultProxy> instrumentSuggestBox;

    private SuggestBox<String> currencyCodeSuggestBox;

    private SuggestBox<Order.ClientOrderType> orderTypeSuggestBox;

    /**
     * Choice lists read by the searches. Each is also handed, with the matching selection
     * property, to the order destination helper.
     */
    private ObservableList<ExchangeMarket> exchangeMarketOptions = FXCollections.observableArrayList();

    /**
     * Filled only by updateCurrencyCodes from the selected instrument and market.
     * SimpleStringSearch reads this same list object.
     */
    private ObservableList<String> currencyCodeOptions = FXCollections.observableArrayList();

    private ObservableList<OrderDestinationTypeProxy> orderDestinationOptions = FXCollections.observableArrayList();

    private ObservableList<Order.ClientOrderType> orderTypeOptions = FXCollections.observableArrayList();

    private ObservableList<Order.TimeValidityType> validityOptions = FXCollections.observableArrayList();

    /**
     * Run after a successful placement has cleared the pad. It is set by init, and while it is
     * null nothing extra runs.
     */
    private Runnable orderSubmittedHandler = null;

    /**
     * Set only when subscribed instrument data arrives, and reset on every instrument change and
     * on clear. updateCurrencyCodes needs it to offer any codes.
     */
    private Instrument selectedInstrument;

    /**
     * Creates the pad, binds the FXML, builds every suggest box and helper, and puts the fields in
     * their starting state, which matches what clear() leaves. The configure calls run in a needed
     * order: configureCurrencyCode before configureExchangeMarket, whose updateCurrencyCodes reads
     * the currency box, and configureExchangeMarket before configureOrderType, which reads the
     * market selection. The instrument setup also needs listingExchangesForSearch, which is filled
     * first.
     */
    @Inject
    public MarketDirectOrderPadComponent(
            final Provider<MarketDirectTradingContext> tradingContextProvider,
            final Provider<BackOfficeAccountContext> backOfficeAccountContextProvider,
            final Provider<OrderPadContext> orderPadContextProvider,
            final Provider<ClientContext> clientContextProvider,
            final PresenterFactory presenterFactory,
            final TradingResultHelper tradingResultHelper,
            final InstrumentSubscriptionManager instrumentSubscriptionManager,
            final PermittedOrderTypesCache permittedOrderTypesCache,
            final OrderPadHelperFactory orderPadHelperFactory,
            final OrderPadFieldRules orderPadFieldRules,
            final InstoFastCodeCache instoFastCodeCache
    ) {
        this.orderPadContextProvider = orderPadContextProvider;
        this.orderPadFieldRules = orderPadFieldRules;
        this.tradingContextProvider = tradingContextProvider;
        this.backOfficeAccountContextProvider = backOfficeAccountContextProvider;
        this.clientContextProvider = clientContextProvider;
        this.presenterFactory = presenterFactory;
        this.tradingResultHelper = tradingResultHelper;
        this.instoFastCodeCache = instoFastCodeCache;
        // The wrapper keeps one subscription at a time on the instrument subscription manager.
        instrumentSubscription = new SubscriptionWrapper<>(instrumentSubscriptionManager);
        orderHelper = new OrderHelper(this, orderPadContextProvider);
        // The @FXML fields are read from here on, so this binding has to run before any of them is
        // used.
        FXBinder.bindRootUi(this);
        // Tab moves through this list instead of the layout order: the main order fields up to
        // submit, then the regulatory and extra fields, ending at clear and cancel. A new field
        // must be added here or Tab will skip it.
        ParentHelper.setTraversalEngine(this, new ParentTraversalEngine(this, new ExplicitTabOrderAlgorithm(
                crossReference,
                instrumentId,
                sideTextField,
                units,
                exchangeMarketTextField,
                orderTypeTextField,
                price.getNumberField(),
                validityTextField,
                accountNumber,
                orderOrigin,
                submitOrderButton,
                intermediaryId,
                capacityOfParticipant,
                directedWholesale,
                expiryDate,
                placer,
                undisclosed,
                minimumExecutionQuantity,
                singleFillMinimumQuantity,
                displayedUnits,
                orderDestinationTextField,
                destinationParametersButton,
                bulkOrder,
                clearButton,
                cancelButton
        )));
        // An EnumSet starts empty, so if no exchange market is permitted the instrument search
        // gets an empty exchange set.
        listingExchangesForSearch = EnumSet.noneOf(Exchange.class);
        for (ExchangeMarket exchangeMarket : permittedOrderTypesCache.getData().getPermittedExchangeMarkets()) {
            listingExchangesForSearch.addAll(exchangeMarket.getMatchingListingExchanges());
        }
        configureInstrument();
        configureAccount();
        configureBuySell();
        configureUndisclosed();
        configureCurrencyCode();
        configureExchangeMarket();
        configureOrderType();
        configureOrderDestination();
        configureValidity();
        // The expiry is typed and shown with the day first, then month and four-digit year.
        expiryDate.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
        // A single search is shared by the cross reference and placer boxes, so selecting a fast
        // code can replace the placers the placer box offers.
        InstoPlacerSearch instoPlacerSearch = new InstoPlacerSearch();
        configureCrossReference(instoPlacerSearch);
        configurePlacer(instoPlacerSearch);
        configureCapacityOfParticipant();
        // Built only after every suggest box exists, because it takes their selection properties
        // and choice lists. Its callback sends order type state changes back to
        // updateOrderTypeState.
        orderDestinationHelper = orderPadHelperFactory.newSuggestBoxOrderDestinationHelper(
                exchangeMarketSuggestBox.selectedObjectProperty(),
                exchangeMarketOptions,
                currencyCodeSuggestBox.selectedObjectProperty(),
                currencyCodeOptions,
                orderDestinationSuggestBox.selectedObjectProperty(),
                orderDestinationOptions,
                orderTypeSuggestBox.selectedObjectProperty(),
                orderTypeOptions,
                validitySuggestBox.selectedObjectProperty(),
                validityOptions,
                expiryDate,
                price,
                new SuggestBoxOrderDestinationHelper.UpdateOrderTypeStateCallback() {
                    @Override
                    public void updateOrderTypeState() {
                        MarketDirectOrderPadComponent.this.updateOrderTypeState();
                    }
                },
                true
        );
        // Starting state. The listener below keeps the button in step after this.
        destinationParametersButton.setDisable(!OrderDestinationTypeProxy.supportsAlgos(orderDestinationSuggestBox.selectedObjectProperty().getValue()));
        orderDestinationSuggestBox.selectedObjectProperty().addListener(new ChangeListener<OrderDestinationTypeProxy>() {
            @Override
            public void changed(ObservableValue<? extends OrderDestinationTypeProxy> observableValue, OrderDestinationTypeProxy oldValue, OrderDestinationTypeProxy newValue) {
                destinationParametersButton.setDisable(!OrderDestinationTypeProxy.supportsAlgos(newValue));
                // Saved attribute values are dropped when the destination cannot take algos, so
                // they don't come back after switching to another destination. strategyType is
                // left as it is.
                if (!OrderDestinationTypeProxy.supportsAlgos(newValue)) {
                    attributeValueBeans = Collections.emptyList();
                }
            }
        });
        // The permission is checked once, so a permission change takes effect only in a new pad.
        canExecuteBulkOrders = SecurityUtils.getSubject().isPermitted(ClientPermission.TRADE_EXECUTE_BULK_ORDER);
        bulkOrder.setDisable(!canExecuteBulkOrders);
        // Starting state, set in the same order as clear(): fields reset, validity set to
        // good-til-cancel, then clearValidityDirty after the default is in place.
        orderDestinationHelper.resetFields();
        validitySuggestBox.selectedObjectProperty().setValue(Order.TimeValidityType.GOOD_TIL_CANCEL);
        orderDestinationHelper.clearValidityDirty();
        regulatoryData.setValue(null);
        instoFastCodeIntermediaryId = null;
        bulkOrder.setSelected(false);
        attributeValueBeans = Collections.emptyList();
        strategyType = null;
        // An event filter runs before the focused control handles the key. Ctrl+X, which arrives
        // as the control character U+0018, is consumed here so it places the order instead of
        // reaching a text field.
        addEventFilter(KeyEvent.KEY_TYPED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent keyEvent) {
                if (keyEvent.isControlDown()) {
                    if (keyEvent.getCharacter().equals("\u0018")) {
                        keyEvent.consume();
                        // As the button does, so nothing is placed while it is disabled.
                        submitOrderButton.fire();
                    }
                }
            }
        });
        // Created after configureAccount, because it is given the account suggest box along with
        // the shared regulatory data and the cross reference and placer text.
        defaultsHelper = new DefaultsHelper(
                orderPadContextProvider,
                this,
                accountSuggestBox,
                regulatoryData,
                crossReference.textProperty(),
                placer.textProperty()
        );
        // Ties the four regulatory controls to the shared regulatoryData property, which
        // getMergedRegulatoryData reads at placement.
        regulatoryHelper = new RegulatoryHelper(
                capacityOfParticipant.valueProperty(),
                directedWholesale.selectedProperty(),
                orderOrigin.textProperty(),
                intermediaryId.textProperty(),
                regulatoryData
        );
    }

    private SuggestBox<ExchangeMarket> exchangeMarketSuggestBox;

    /**
     * Builds a placer box that offers up to 15 placers from the shared search and accepts free
     * text, since forceSelection is false. The listener marks the placer as user-edited only while
     * listenForPlacerChanges is true. onFastCodeSelected and clear turn listening off around their
     * own changes, so only typing by the user sets placerDirty.
     */
    private void configurePlacer(final InstoPlacerSearch instoPlacerSearch) {
        placerSuggestBox = new SuggestBoxBuilder(
                placer
        ).search(
                "Placers",
                instoPlacerSearch,
                15
        ).visibleSuggestions(15
        ).minimumNumberOfCharacters(1
        ).popupSuggestionsDisplay(
        ).buildDisplay(
        ).forceSelection(false
        ).build();
        placer.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
                // A null text does not mark the placer as edited.
                if (newValue != null) {
                    if (listenForPlacerChanges) {
                        placerDirty = true;
                    }
                }
            }
        });
    }

    /**
     * Builds the cross reference box without any search. init installs the fast code search once
     * the cache has loaded, and until then no suggestions appear. Free text is accepted.
     */
    private void configureCrossReference(final InstoPlacerSearch instoPlacerSearch) {
        crossReferenceSuggestBox = new SuggestBoxBuilder(
                crossReference
        ).visibleSuggestions(15
        ).minimumNumberOfCharacters(1
        ).popupSuggestionsDisplay(
        ).buildDisplay(
        ).forceSelection(false
        ).build();
        crossReferenceSuggestBox.selectedObjectProperty().addListener(new ChangeListener<InstoFastCodeProxy>() {
            @Override
            public void changed(ObservableValue<? extends InstoFastCodeProxy> observableValue, InstoFastCodeProxy oldValue, InstoFastCodeProxy newValue) {
                onFastCodeSelected(newValue, instoPlacerSearch);
            }
        });
    }

    private void configureCapacityOfParticipant() {
        capacityOfParticipant.setConverter(new EnumStringConverter<CapacityOfParticipantTypeProxy>());
        capacityOfParticipant.getItems().addAll(CapacityOfParticipantTypeProxy.values());
    }

    /**
     * The intermediary id follows every selection, including null. The placer and account are
     * changed only while the user has not edited the placer. With a fast code, every placer is
     * offered, and the last one flagged default is selected. For example, placers A (not default)
     * and B (default) give the offer list [A, B] with B chosen. The account box then gets a new
     * proxy that holds only the fast code's account id. With no fast code, the placer and account
     * are emptied. Listening is turned back on in every case.
     */
    void onFastCodeSelected(InstoFastCodeProxy selectedFastCode, InstoPlacerSearch instoPlacerSearch) {
        if (selectedFastCode != null) {
            instoFastCodeIntermediaryId = selectedFastCode.getIntermediaryId();
        } else {
            instoFastCodeIntermediaryId = null;
        }
        if (!placerDirty) {
            listenForPlacerChanges = false;
            if (selectedFastCode != null) {
                List<String> orderPlacers = new ArrayList<String>();
                String defaultOrderPlacer = null;
                for (InstoFastCodeOrderPlacerProxy orderPlacerProxy : selectedFastCode.getOrderPlacers()) {
                    orderPlacers.add(orderPlacerProxy.getOrderPlacer());
                    if (orderPlacerProxy.isDefault()) {
                        defaultOrderPlacer = orderPlacerProxy.getOrderPlacer();
                    }
                }
                instoPlacerSearch.setPlacers(orderPlacers);
                if (defaultOrderPlacer != null) {
                    placerSuggestBox.setSelectedSuggestion(new InstoPlacerSearch.InstoPlacerSuggestion(defaultOrderPlacer, true));
                }
                // A client-side proxy that carries only the account id. No other account fields
                // are filled in.
                AccountProxy accountProxy = EntityProxy.createProxy(AccountProxy.class);
                accountProxy.accountIdProperty().setValue(selectedFastCode.getAccountId());
                accountSuggestBox.setSelectedSuggestion(new BackOfficeAccountSuggestion(accountProxy, 1F));
            } else {
                placer.setText(null);
                placerSuggestBox.setSelectedSuggestion(new InstoPlacerSearch.InstoPlacerSuggestion(null, false));
                accountSuggestBox.setSelectedSuggestion(new BackOfficeAccountSuggestion(null, 1F));
            }
        }
        listenForPlacerChanges = true;
    }

    /**
     * Builds an account box that searches back office accounts, up to 15, in a 700-pixel-wide
     * popup.
     */
    private void configureAccount() {
        accountSuggestBox = new SuggestBoxBuilder(
                accountNumber
        ).search(
                "Accounts",
                new BackOfficeAccountSuggestBoxSearch(backOfficeAccountContextProvider),
                15
        ).visibleSuggestions(15
        ).popupSuggestionsDisplay(
        ).preferredListViewWidth(700D
        ).buildDisplay(
        ).build();
    }

    private final DefaultsHelper defaultsHelper;

    private final RegulatoryHelper regulatoryHelper;

    /**
     * An instrument can arrive in two ways. A drop calls onInstrumentChanged with updateSuggestBox
     * true, so the box is filled once the data arrives. A suggestion pick passes false, because
     * the box already shows the instrument. The search is limited to listingExchangesForSearch.
     */
    private void configureInstrument() {
        instrumentId.setOnDragOver(new EventHandler<DragEvent>() {
            public void handle(final DragEvent dragEvent) {
                InstrumentId insId = DragUtil.getInstrumentId(dragEvent);
                // A drag from this field itself, or a drag that carries no instrument id, is not
                // accepted.
                if (dragEvent.getGestureSource() != instrumentId && insId != null) {
                    dragEvent.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                }
                dragEvent.consume();
            }
        });
        instrumentId.setOnDragDropped(new EventHandler<DragEvent>() {
            public void handle(final DragEvent dragEvent) {
                InstrumentId instrumentId = DragUtil.getInstrumentId(dragEvent);
                if (instrumentId != null) {
                    onInstrumentChanged(instrumentId, true);
                }
                // The drop is marked complete even when no instrument id could be read.
                dragEvent.setDropCompleted(true);
                dragEvent.consume();
            }
        });
        instrumentSuggestBox = new SuggestBoxBuilder(
                instrumentId
        ).visibleSuggestions(15
        ).popupSuggestionsDisplay(
        ).buildDisplay(
        ).build();
        instrumentSuggestBox.selectedObjectProperty().addListener(new ChangeListener<InstrumentSearchResultProxy>() {
            @Override
            public void changed(ObservableValue<? extends InstrumentSearchResultProxy> observableValue, InstrumentSearchResultProxy oldValue, InstrumentSearchResultProxy newValue) {
                // A null selection is passed on as well, and it leads to
                // onInstrumentChanged(null).
                orderHelper.configureInstrumentDetails(newValue);
                InstrumentId instrumentId = newValue != null ? InstrumentId.forId(newValue.getInstrumentId()) : null;
                onInstrumentChanged(instrumentId, false);
            }
        });
        instrumentSuggestBox.setSearches(getInstrumentSearches());
    }

    /**
     * Checking undisclosed empties and disables displayed units. Unchecking enables that field
     * again.
     */
    private void configureUndisclosed() {
        undisclosed.selectedProperty().addListener(new ChangeListener<Boolean>() {
            public void changed(ObservableValue<? extends Boolean> observableValue, final Boolean oldValue, final Boolean newValue) {
                if (newValue) {
                    displayedUnits.setText("");
                }
                displayedUnits.setDisable(newValue);
            }
        });
    }

    /**
     * Builds a side box limited to the choices SideSearch gives, with up to 3 shown. Each change
     * restyles the pad, and the first call styles it for an empty side.
     */
    private void configureBuySell() {
        sideSuggestBox = new SuggestBoxBuilder(
                sideTextField
        ).search(
                "Side",
                new SideSearch(),
                3
        ).visibleSuggestions(3
        ).minimumNumberOfCharacters(1
        ).popupSuggestionsDisplay(
        ).buildDisplay(
        ).forceSelection(true
        ).resetWhileTyping(false
        ).stringConverter(
                new EnumStringConverter<Order.SideType>("")
        ).build();

        sideSuggestBox.selectedObjectProperty().addListener(new ChangeListener<Order.SideType>() {
            @Override
            public void changed(final ObservableValue<? extends Order.SideType> observableValue, final Order.SideType oldValue, final Order.SideType newValue) {
                updateBuySell();
            }
        });

        updateBuySell();
    }

    /**
     * Builds a market box that only takes listed options, with up to 3 search results.
     * ExchangeMarket.AU is shown as "BEST", other markets by display name, and null as empty text.
     * Each market change recomputes the currency codes. The call at the end runs before any
     * instrument is chosen, so the currency field starts empty and disabled.
     */
    private void configureExchangeMarket() {
        exchangeMarketSuggestBox = new SuggestBoxBuilder(
                exchangeMarketTextField
        ).search(
                "Market",
                new ExchangeMarketSearch(exchangeMarketOptions),
                3
        ).visibleSuggestions(15
        ).minimumNumberOfCharacters(1
        ).popupSuggestionsDisplay(
        ).buildDisplay(
        ).forceSelection(true
        ).resetWhileTyping(false
        ).build();
        exchangeMarketSuggestBox.setStringConverter(
                new ComboBoxStringConverter<ExchangeMarket>() {
                    @Override
                    public String toString(ExchangeMarket exchangeMarket) {
                        if (exchangeMarket == null) {
                            return "";
                        } else if (exchangeMarket == ExchangeMarket.AU) {
                            return "BEST";
                        } else {
                            return exchangeMarket.getDisplayName();
                        }
                    }
                }
        );
        exchangeMarketSuggestBox.selectedObjectProperty().addListener(new ChangeListener<ExchangeMarket>() {
            @Override
            public void changed(ObservableValue<? extends ExchangeMarket> observableValue, ExchangeMarket oldValue, ExchangeMarket newValue) {
                updateCurrencyCodes();
            }
        });
        updateCurrencyCodes();
    }

    /**
     * Builds a currency box restricted to currencyCodeOptions, which updateCurrencyCodes fills.
     */
    private void configureCurrencyCode() {
        currencyCodeSuggestBox = new SuggestBoxBuilder(
                currencyCodeTextField
        ).search(
                "Currency",
                new SimpleStringSearch(currencyCodeOptions),
                3
        ).visibleSuggestions(15
        ).minimumNumberOfCharacters(1
        ).popupSuggestionsDisplay(
        ).buildDisplay(
        ).forceSelection(true
        ).resetWhileTyping(false
        ).build();
    }

    /**
     * The codes come from the selected instrument for the selected market, and the first code in
     * the set's iteration order becomes the default. One code, say AUD, gives the options [AUD]
     * with AUD selected and the field disabled, since the size is 1 and below 2. Two or more codes
     * enable the field so the user can choose. An empty set selects null and disables the field.
     * With no instrument or no market, everything is emptied and disabled.
     */
    private void updateCurrencyCodes() {
        ExchangeMarket exchangeMarket = exchangeMarketSuggestBox.selectedObjectProperty().getValue();
        if (selectedInstrument != null && exchangeMarket != null) {
            Set<String> currencyCodes = selectedInstrument.getCurrencyCodes(exchangeMarket);
            int size = currencyCodes.size();
            String defaultCurrencyCode;
            if (size == 0) {
                defaultCurrencyCode = null;
            } else {
                defaultCurrencyCode = currencyCodes.iterator().next();
            }
            currencyCodeOptions.setAll(currencyCodes);
            currencyCodeSuggestBox.selectedObjectProperty().setValue(defaultCurrencyCode);
            // The selection and the field text are both set so that they show the same value.
            currencyCodeTextField.setText(defaultCurrencyCode);
            currencyCodeTextField.setDisable(size < 2);
        } else {
            currencyCodeOptions.setAll(Collections.<String>emptyList());
            currencyCodeSuggestBox.selectedObjectProperty().setValue(null);
            currencyCodeTextField.setText(null);
            currencyCodeTextField.setDisable(true);
        }
    }

    /**
     * The permitted types and their display text both depend on the selected exchange market. No
     * listener is added here, and updateOrderTypeState is reached through the callback given to
     * the order destination helper.
     */
    private void configureOrderType() {
        OrderTypeSearch orderTypeSearch = new OrderTypeSearch();
        orderTypeSearch.setPermittedOrderTypes(exchangeMarketSuggestBox.selectedObjectProperty(), orderTypeOptions);
        orderTypeSuggestBox = new SuggestBoxBuilder(
                orderTypeTextField
        ).search(
                "Type",
                orderTypeSearch,
                3
        ).minimumNumberOfCharacters(1
        ).forceSelection(true
        ).stringConverter(
                new OrderTypeStringConverter(exchangeMarketSuggestBox.selectedObjectProperty())
        ).resetWhileTyping(false
        ).build();
    }

    private SuggestBox<OrderDestinationTypeProxy> orderDestinationSuggestBox;

    /**
     * Builds a destination box restricted to orderDestinationOptions. The choice controls the algo
     * button and which optional fields updateOrderTypeState allows.
     */
    private void configureOrderDestination() {
        orderDestinationSuggestBox = new SuggestBoxBuilder(
                orderDestinationTextField
        ).search(
                "Destination",
                new OrderDestinationSearch(orderDestinationOptions),
                3
        ).minimumNumberOfCharacters(1
        ).forceSelection(true
        ).resetWhileTyping(false
        ).stringConverter(
                new OrderDestinationTypeStringConverter()
        ).build();
    }

    private SuggestBox<Order.TimeValidityType> validitySuggestBox;

    /**
     * Builds a validity box restricted to validityOptions, with up to 10 results.
     */
    private void configureValidity() {
        validitySuggestBox = new SuggestBoxBuilder(
                validityTextField
        ).search(
                "Validity",
                new TimeValiditySearch(validityOptions),
                10
        ).minimumNumberOfCharacters(1
        ).forceSelection(true
        ).stringConverter(
                new TimeValidityTypeStringConverter()
        ).resetWhileTyping(false
        ).build();
    }

    /**
     * One category of up to 25 instruments, limited to the permitted listing exchanges.
     */
    private List<SuggestBoxSearchCategory<InstrumentSearchResultProxy>> getInstrumentSearches() {
        InstrumentSearch instrumentSearch = new InstrumentSearch(clientContextProvider);
        instrumentSearch.setListingExchanges(listingExchangesForSearch);
        return Collections.singletonList(
                new SuggestBoxSearchCategory<InstrumentSearchResultProxy>("Instruments", instrumentSearch, 25));
    }

    /**
     * Price is enabled only for an order type that can carry a limit price, so a null type
     * disables it. A disabled price is emptied, and an enabled price holding exactly "0" is also
     * emptied. Then each optional field is checked against the rules for the current destination,
     * market, type and validity. A field that is not allowed is emptied or unchecked first and
     * then disabled, so a hidden value is never sent.
     */
    private void updateOrderTypeState() {
        Order.ClientOrderType selectedValue = orderTypeSuggestBox.selectedObjectProperty().getValue();
        boolean notLimit = selectedValue == null || !selectedValue.canHaveLimitPrice();
        price.setDisable(notLimit);
        if (notLimit) {
            price.setText("");
        } else if ("0".equals(price.getText())) {
            price.setText("");
        }
        OrderDestinationTypeProxy orderDestination = orderDestinationSuggestBox.selectedObjectProperty().getValue();
        ExchangeMarket exchangeMarket = exchangeMarketSuggestBox.selectedObjectProperty().getValue();
        boolean supportsDisplayedQty = orderPadFieldRules.supportsDisplayedQuantity(orderDestination, exchangeMarket, selectedValue, validitySuggestBox.selectedObjectProperty().getValue());
        if (!supportsDisplayedQty) {
            displayedUnits.setText("");
        }
        displayedUnits.setDisable(!supportsDisplayedQty);
        boolean supportsUndisclosed = orderPadFieldRules.supportsUndisclosed(orderDestination, exchangeMarket, selectedValue, validitySuggestBox.selectedObjectProperty().getValue());
        if (!supportsUndisclosed) {
            undisclosed.setSelected(false);
        }
        undisclosed.setDisable(!supportsUndisclosed);
        boolean supportsMeq = orderPadFieldRules.supportsMinimumExecutionQuantity(orderDestination, exchangeMarket, selectedValue, validitySuggestBox.selectedObjectProperty().getValue());
        if (!supportsMeq) {
            minimumExecutionQuantity.setText("");
        }
        minimumExecutionQuantity.setDisable(!supportsMeq);
        boolean supportsSingleFill = orderPadFieldRules.supportsSingleFillMinimumQuantity(orderDestination, exchangeMarket, selectedValue, validitySuggestBox.selectedObjectProperty().getValue());
        if (!supportsSingleFill) {
            singleFillMinimumQuantity.setSelected(false);
        }
        singleFillMinimumQuantity.setDisable(!supportsSingleFill);
    }

    /**
     * Both classes are removed first, so at most one is ever present. A null side leaves the pad
     * with neither class.
     */
    private void updateBuySell() {
        StyleClassUtils.removeAllStyleClasses(
                orderPane,
                "buyOrderPad",
                "sellOrderPad"
        );
        if (sideSuggestBox.selectedObjectProperty().getValue() == Order.SideType.BUY) {
            StyleClassUtils.addStyleClass(orderPane, "buyOrderPad");
        } else if (sideSuggestBox.selectedObjectProperty().getValue() == Order.SideType.SELL) {
            StyleClassUtils.addStyleClass(orderPane, "sellOrderPad");
        }
    }

    /**
     * The suggestion is built from the instrument and marked as a top hit. A null instrument
     * clears the selection.
     */
    private void setInstrument(Instrument instrument) {
        instrumentSuggestBox.setSelectedSuggestion(instrument != null
                ? new InstrumentSearch.InstrumentSearchResultSuggestion(InstrumentSearch.searchResultFromInstrument(instrument), true)
                : null
        );
    }

    /**
     * This pad has no account details field, so OrderView callers get null.
     */
    @Override
    public TextField getAccountDetails() {
        return null;
    }

    @Override
    public TextField getAccountNumber() {
        return accountNumber;
    }

    /**
     * This pad has no account name field, so OrderView callers get null.
     */
    @Override
    public TextField getAccountName() {
        return null;
    }

    @Override
    public TextField getInstrumentId() {
        return instrumentId;
    }

    public TextField getCrossReference() {
        return crossReference;
    }

    /**
     * Stores the success callback, then loads the fast codes asynchronously. Only on success does
     * the cross reference box get its "Fast Code" search, with up to 15 results. A null cancel
     * handler removes the cancel button from the pane.
     */
    public void init(EventHandler<ActionEvent> cancelButtonActionHandler, Runnable orderSubmittedHandler) {
        this.orderSubmittedHandler = orderSubmittedHandler;
        instoFastCodeCache.loadData(new AbstractReceiver<List<InstoFastCodeProxy>>() {
            @Override
            public void onSuccess(List<InstoFastCodeProxy> response) {
                crossReferenceSuggestBox.setSearches(new SuggestBoxSearchCategory[]{
                        new SuggestBoxSearchCategory<InstoFastCodeProxy>(
                                "Fast Code",
                                new InstoFastCodeSearch(response),
                                15
                        )
                });
            }
        });
        if (cancelButtonActionHandler != null) {
            cancelButton.setOnAction(cancelButtonActionHandler);
        } else {
            buttonPane.getChildren().removeAll(cancelButton);
        }
    }

    /**
     * Cross reference is the first field in the explicit tab order.
     */
    public void initFocus() {
        crossReference.requestFocus();
    }

    /**
     * stopped is set first, so a later doSafeSubscribe does nothing. The instrument, account and
     * placer boxes are destroyed and then set to null, so methods that use them, such as clear and
     * placeOrder, must not run after this.
     */
    public void destroy() {
        stopped = true;
        orderDestinationHelper.destroy();
        instrumentId.setOnDragOver(null);
        instrumentId.setOnDragDropped(null);
        instrumentSuggestBox.destroy();
        accountSuggestBox.destroy();
        placerSuggestBox.destroy();
        instrumentSuggestBox = null;
        accountSuggestBox = null;
        placerSuggestBox = null;
        defaultsHelper.dispose();
        instrumentSubscription.unsubscribe();
    }

    /**
     * A null code is ignored. Otherwise this works as setInstrumentId does, and the suggest box is
     * filled when the data arrives.
     */
    public void setInstrumentCode(InstrumentCode instrumentCode) {
        if (instrumentCode != null) {
            setInstrumentId(instrumentCode.getInstrumentId());
        }
    }

    /**
     * Entry point from outside the pad. It passes updateSuggestBox true, so the instrument box
     * shows the instrument once its data arrives.
     */
    public void setInstrumentId(InstrumentId instrumentId) {
        onInstrumentChanged(instrumentId, true);
    }

    public PriceSpinner getPrice() {
        return price;
    }

    public SuggestBox<Order.SideType> getSideSuggestBox() {
        return sideSuggestBox;
    }

    /**
     * The old subscription is dropped and the price and selectedInstrument are reset before
     * anything else. The call at the end therefore runs with no instrument, which empties and
     * disables the currency codes until data arrives. When the subscriber is called,
     * selectedInstrument is set before updateCurrencyCodes, which reads it. A null id only tells
     * the destination helper that there is no instrument.
     */
    private void onInstrumentChanged(InstrumentId instrumentId, final boolean updateSuggestBox) {
        instrumentSubscription.unsubscribe();
        price.setInstrument(null);
        selectedInstrument = null;
        if (instrumentId != null) {
            doSafeSubscribe(instrumentId, new Subscriber<InstrumentId, Instrument>() {
                @Override
                public void subscribed(final InstrumentId instrumentId, final Instrument instrument) {
                    if (updateSuggestBox) {
                        setInstrument(instrument);
                    }
                    price.setInstrument(instrument);
                    orderDestinationHelper.onInstrumentChanged(instrument);
                    selectedInstrument = instrument;
                    updateCurrencyCodes();
                }
            });
        } else {
            orderDestinationHelper.onInstrumentChanged(null);
        }
        updateCurrencyCodes();
    }

    /**
     * After destroy, requests are ignored, so a late selection cannot leave a new subscription
     * open.
     */
    private void doSafeSubscribe(InstrumentId instrumentId, Subscriber<InstrumentId, Instrument> subscriber) {
        if (!stopped) {
            instrumentSubscription.subscribe(instrumentId, subscriber);
        }
    }

    /**
     * Matches by case-insensitive prefix against the live collection it was given, so later setAll
     * calls on that list show up in the results.
     */
    private static class SimpleStringSearch implements SuggestBoxSearch<String> {
        private final Collection<String> values;

        private SimpleStringSearch(final Collection<String> currencyCodeOptions) {
            values = currencyCodeOptions;
        }

        /**
         * With values [AUD, USD], the query "au" suggests AUD but not as a top hit, because the
         * exact-case comparison fails. The query "AUD" suggests AUD as a top hit.
         */
        @Override
        public void findMatches(final String query, final int maxResults, final Callback<String> callback) {
            List<Suggestion<String>> suggestions = new ArrayList<Suggestion<String>>();
            for (String value : values) {
                if (value.toUpperCase().startsWith(query.toUpperCase())) {
                    suggestions.add(new SimpleSuggestion(value.equals(query), value));
                }
            }
            callback.onSuggestionsReady(query, new Response<String>(this, suggestions, false));
        }

        /**
         * Returns the first value equal to the query ignoring case, or null when none matches.
         */
        @Override
        public void findExact(final String query, final FindExactCallback<String> callback) {
            String match = null;
            for (String value : values) {
                if (value.equalsIgnoreCase(query)) {
                    match = value;
                    break;
                }
            }
            callback.onComplete(match);
        }
    }

    /**
     * A string suggestion whose display text, replacement text and underlying object are all the
     * same value.
     */
    private static class SimpleSuggestion implements Suggestion<String> {
        private final boolean topHit;
        private final String value;

        private SimpleSuggestion(final boolean topHit, final String value) {
            this.topHit = topHit;
            this.value = value;
        }

        @Override
        public String getSuggestionText() {
            return value;
        }

        @Override
        public String getReplacementText() {
            return value;
        }

        @Override
        public boolean isTopHit() {
            return topHit;
        }

        @Override
        public String getUnderlyingObject() {
            return value;
        }
    }

    /**
     * Set only by destroy, and checked by doSafeSubscribe.
     */
    private boolean stopped = false;

    /**
     * Opens the algorithm parameters presenter with the current destination, strategy and
     * attribute values. On save, both the strategy and the attribute values are replaced.
     * placeOrder uses them only if the destination at that time supports algos.
     */
    public void onShowDestinationParameters(ActionEvent event) {
        OrderDestinationTypeProxy orderDestination = orderDestinationSuggestBox.selectedObjectProperty().getValue();
        presenterFactory.getAlgorithmParametersPresenter(orderDestination, true, strategyType, attributeValueBeans, new AlgorithmParametersPresenter.OnSaveCallback() {
            @Override
            public void onSave(StrategyTypeProxy strategy, List<AttributeValueBeanProxy> attributeValueBeans) {
                strategyType = strategy;
                MarketDirectOrderPadComponent.this.attributeValueBeans = attributeValueBeans;
            }
        }).start(this);
    }

    /**
     * Set to empty at construction and on clear. The destination listener also empties it when the
     * new destination has no algos.
     */
    private List<AttributeValueBeanProxy> attributeValueBeans;

    public void onClear(ActionEvent event) {
        clear();
    }

    public void onSubmit(ActionEvent event) {
        placeOrder();
    }

    /**
     * The buttons are disabled before the request is sent. On success, tradingResultHelper
     * receives both handlers: success clears the pad and runs the callback, and the finally
     * handler restores the buttons. On a call failure the buttons are restored and the entries are
     * kept. Any side other than BUY is sent as SELL, and a missing side as null. Empty placer and
     * cross reference text become null. The order style is always STANDARD. Algo strategy and
     * attributes are sent only to a destination that supports algos, otherwise null and an empty
     * list.
     */
    public void placeOrder() {
        final ButtonState buttonState = getButtonState();
        buttonState.disable();
        Runnable finallyHandler = new Runnable() {
            @Override
            public void run() {
                buttonState.restore();
            }
        };
        Runnable successHandler = new Runnable() {
            @Override
            public void run() {
                clear();
                if (orderSubmittedHandler != null) {
                    orderSubmittedHandler.run();
                }
            }
        };
        Date expiryDate = this.expiryDate.getDateValue();
        BigDecimal price = FormatHelper.toBigDecimal(this.price.getText(), false);
        BigDecimal units = FormatHelper.toBigDecimal(this.units.getText(), true);
        BigDecimal displayedQuantity = FormatHelper.toBigDecimal(displayedUnits.getText(), true);
        BigDecimal minimumExecutionQuantity = FormatHelper.toBigDecimal(this.minimumExecutionQuantity.getText(), true);
        boolean singleFillMinimumQuantity = this.singleFillMinimumQuantity.isSelected();
        Order.SideType orderSideType = sideSuggestBox.selectedObjectProperty().getValue();
        SideTypeProxy side = orderSideType != null
                ? orderSideType == Order.SideType.BUY ? SideTypeProxy.BUY : SideTypeProxy.SELL
                : null;
        // An empty list when no instrument is selected.
        List<OrderLegProxy> legs = getLegs(side);
        String placer = FormatHelper.nullIfEmpty(this.placer.getText());
        ExchangeMarket exchangeMarket = exchangeMarketSuggestBox.selectedObjectProperty().getValue();
        String currencyCode = currencyCodeSuggestBox.selectedObjectProperty().getValue();
        OrderDestinationTypeProxy orderDestination = orderDestinationSuggestBox.selectedObjectProperty().getValue();
        Order.ClientOrderType orderType = orderTypeSuggestBox.selectedObjectProperty().getValue();
        Order.TimeValidityType timeValidityType = validitySuggestBox.selectedObjectProperty().getValue();
        Order.OrderStyleType orderStyle = Order.OrderStyleType.STANDARD;
        boolean undisclosed = this.undisclosed.isSelected();
        // shifted to server time by the woven TimeProviderAspect
        Date placedTimestamp = new Date();
        AccountIdProxy accountId = accountSuggestBox.selectedObjectProperty().getValue() != null
                ? accountSuggestBox.selectedObjectProperty().getValue().getAccountId()
                : null;
        // A checked box without the permission is sent as false.
        boolean bulkOrder = canExecuteBulkOrders && this.bulkOrder.isSelected();
        RegulatoryDataProxy regulatoryData = getMergedRegulatoryData();
        // Conversion to the proxy enums goes by constant name. Each proxy enum must declare the
        // same names as its Order enum. A validity or order type not selected is sent as null.
        TimeValidityTypeProxy timeValidityTypeProxy = timeValidityType != null ? TimeValidityTypeProxy.valueOf(timeValidityType.name()) : null;
        ClientOrderTypeProxy orderTypeProxy = orderType != null ? ClientOrderTypeProxy.valueOf(orderType.name()) : null;
        OrderStyleTypeProxy orderStyleTypeProxy = OrderStyleTypeProxy.valueOf(orderStyle.name());
        StrategyTypeProxy strategyType = null;
        List<AttributeValueBeanProxy> attributeValueBeans = Collections.emptyList();
        if (OrderDestinationTypeProxy.supportsAlgos(orderDestination)) {
            // A strategy saved in the dialog takes precedence over the destination default.
            strategyType = this.strategyType != null ? this.strategyType : OrderDestinationTypeProxy.getDefaultAlgoStrategy(orderDestination);
            attributeValueBeans = this.attributeValueBeans;
        }
        String crossReference = FormatHelper.nullIfEmpty(this.crossReference.getText());
        tradingContextProvider.get().createOrder(
                accountId,
                placer,
                exchangeMarket,
                currencyCode,
                orderDestination,
                side,
                expiryDate,
                orderTypeProxy,
                price,
                timeValidityTypeProxy,
                units,
                displayedQuantity,
                undisclosed,
                minimumExecutionQuantity,
                orderStyleTypeProxy,
                legs,
                placedTimestamp,
                regulatoryData,
                bulkOrder,
                singleFillMinimumQuantity,
                strategyType,
                attributeValueBeans,
                crossReference
        ).fire(new AbstractReceiver<TradingResultProxy>(this) {
            @Override
            public void onSuccess(TradingResultProxy response) {
                tradingResultHelper.handleInstructionExecuteResult(
                        MarketDirectOrderPadComponent.this,
                        response,
                        successHandler,
                        finallyHandler,
                        TradingResultHelper.Mode.ADVISER
                );
            }

            @Override
            public void onFailure(InvocationFailure failure) {
                // Base failure handling runs first, then the buttons come back. clear is not
                // called, so the user can correct the entries and resubmit.
                super.onFailure(failure);
                buttonState.restore();
            }
        });
    }

    /**
     * With no regulatory data, a new proxy is made with capacity AGENCY. A fast code intermediary
     * id overrides the intermediary in either case. It is written into the object that
     * regulatoryData holds, not into a copy.
     */
    private RegulatoryDataProxy getMergedRegulatoryData() {
        RegulatoryDataProxy regulatoryData = this.regulatoryData.getValue();
        if (regulatoryData == null) {
            regulatoryData = EntityProxy.createProxy(RegulatoryDataProxy.class);
            regulatoryData.capacityOfParticipantProperty().setValue(CapacityOfParticipantTypeProxy.AGENCY);
        }
        if (instoFastCodeIntermediaryId != null) {
            regulatoryData.intermediaryIdProperty().setValue(instoFastCodeIntermediaryId);
        }
        return regulatoryData;
    }

    /**
     * A new wrapper on each call, covering submit, clear and cancel, so disable and restore act on
     * the same instance within one placement.
     */
    private ButtonState getButtonState() {
        return new ButtonState(
                submitOrderButton,
                clearButton,
                cancelButton
        );
    }

    private List<OrderLegProxy> getLegs(SideTypeProxy side) {
        return asInstrumentLegs(side, instrumentSuggestBox.getSelectedObject());
    }

    /**
     * Builds a single leg from the search result's instrument id, listing exchange and security
     * code, together with the side.
     */
    private List<OrderLegProxy> asInstrumentLegs(SideTypeProxy side, InstrumentSearchResultProxy instrumentSearchResult) {
        if (instrumentSearchResult == null) {
            return Collections.emptyList();
        }
        return Collections.singletonList(MarketData.buildLeg(
                InstrumentId.forId(instrumentSearchResult.getInstrumentId()),
                instrumentSearchResult.getListingExchange(),
                instrumentSearchResult.getSecurityCode(),
                side,
                null,
                1,
                null
        ));
    }

    /**
     * Taken from the last fast code selection. It is null when there is none and reset by clear.
     */
    private String instoFastCodeIntermediaryId;

    /**
     * Listening is turned off first, so emptying the placer does not mark it as user-edited. Both
     * flags are reset at the end. Each box is cleared and its field emptied. updateBuySell is
     * called directly because setting a side that is already null fires no change event. Validity
     * goes back to good-til-cancel, followed by clearValidityDirty, as in the constructor.
     */
    private void clear() {
        listenForPlacerChanges = false;
        crossReferenceSuggestBox.clear();
        crossReference.setText("");
        placerSuggestBox.clear();
        placer.setText("");
        accountSuggestBox.clear();
        accountNumber.setText("");
        instrumentSuggestBox.clear();
        instrumentId.setText("");
        sideSuggestBox.selectedObjectProperty().setValue(null);
        updateBuySell();
        expiryDate.setDateValue(null);
        orderDestinationHelper.resetFields();
        price.setText("");
        units.setText("");
        validitySuggestBox.selectedObjectProperty().setValue(Order.TimeValidityType.GOOD_TIL_CANCEL);
        undisclosed.setSelected(false);
        displayedUnits.setText("");
        minimumExecutionQuantity.setText("");
        singleFillMinimumQuantity.setSelected(false);
        instoFastCodeIntermediaryId = null;
        regulatoryHelper.clear();
        orderDestinationHelper.clearValidityDirty();
        bulkOrder.setSelected(false);
        attributeValueBeans = Collections.emptyList();
        strategyType = null;
        placerDirty = false;
        listenForPlacerChanges = true;
        defaultsHelper.clear();
        selectedInstrument = null;
    }

    private final SuggestBoxOrderDestinationHelper orderDestinationHelper;

    private final Provider<OrderPadContext> orderPadContextProvider;

    /**
     * Shared by the defaults and regulatory helpers. Null means no regulatory data has been set,
     * and placement then falls back to an AGENCY proxy.
     */
    private final Property<RegulatoryDataProxy> regulatoryData = new SimpleObjectProperty<RegulatoryDataProxy>();

    private SuggestBox<AccountProxy> accountSuggestBox;

    /**
     * False only while code is changing the placer text itself, so those changes do not set
     * placerDirty.
     */
    private boolean listenForPlacerChanges = true;

    /**
     * Once true, selecting a fast code no longer changes the placer or the account, until clear
     * resets it.
     */
    private boolean placerDirty = false;

    /**
     * Its selection drives onFastCodeSelected. It has no search until init's fast code load
     * succeeds.
     */
    private SuggestBox<InstoFastCodeProxy> crossReferenceSuggestBox;

    private SuggestBox<Order.SideType> sideSuggestBox;

    private SuggestBox<String> placerSuggestBox;

    /**
     * Loaded in init. Its result becomes the cross reference box's only search.
     */
    private final InstoFastCodeCache instoFastCodeCache;
}
