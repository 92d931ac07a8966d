/*
 * Keeps market-wide data current from server pushes. The constructor subscribes to four message
 * types on the client session: it stores the CXA market status, one CXA status property per
 * instrument, and one map of equilibrium prices per market and currency, and it forwards exchange
 * connection changes to the event bus. The accessors hand out the same long-lived observable
 * objects each time, so their listeners see every later push. Fill subscriptions pass straight to
 * FillsManager, and buildLeg makes order legs.
 */
package au.com.bravitro.trademax.client.marketdata;

import au.com.bravitro.trademax.client.connect.ClientSession;
import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;
import au.com.bravitro.trademax.client.domain.trading.Exchange;
import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.domain.trading.OrderLegProxy;
import au.com.bravitro.trademax.client.domain.types.PositionTypeProxy;
import au.com.bravitro.trademax.client.domain.types.SideTypeProxy;
import au.com.bravitro.trademax.client.events.ExchangeMarketConnectionChangedEvent;
import au.com.bravitro.trademax.client.marketdata.data.CXAInstrumentStatusType;
import au.com.bravitro.trademax.client.marketdata.data.CXAMarketStatusType;
import au.com.bravitro.trademax.client.marketdata.data.EquilibriumPrice;
import au.com.bravitro.trademax.client.marketdata.data.InstrumentCode;
import au.com.bravitro.trademax.client.marketdata.data.InstrumentId;

import com.dionglobal.trademax.client.protocol.TCMessage;
import com.dionglobal.trademax.mdp.protocol.MDPEquilibriumPrice;
import com.dionglobal.trademax.mdp.protocol.MDPInstrumentStatus;
import com.dionglobal.trademax.mdp.protocol.MDPMarketStatus;
import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;

/**
 * Market-wide data kept current from server pushes; exchange connection changes go on the event bus.
 */
@Singleton
public class MarketData {

    /**
     * Used only to forward fill subscriptions.
     */
    private final FillsManager fillsManager;

    /**
     * Set only from market status pushes for CXA; it stays null until the first one arrives.
     */
    private final ObjectProperty<CXAMarketStatusType> cxaMarketStatus = new SimpleObjectProperty<>();
    /**
     * One property per instrument, created on the first request or the first push and never
     * removed.
     */
    private final Map<InstrumentId, ObjectProperty<CXAInstrumentStatusType>> cxaInstrumentStatuses = new HashMap<>();
    // keyed by "MARKET:CURRENCY"
    private final Map<String, ObservableMap<InstrumentId, EquilibriumPrice>> equilibriumPrices = new HashMap<>();

    @Inject
    public MarketData(ClientSession clientSession, FillsManager fillsManager, EventBus eventBus) {
        this.fillsManager = fillsManager;
        clientSession.subscribe(TCMessage.MessageType.MARKET_STATUS_UPDATE, message -> onMarketStatus(message.getMarketStatus()));
        clientSession.subscribe(TCMessage.MessageType.INSTRUMENT_STATUS_UPDATE, message -> {
            MDPInstrumentStatus status = message.getInstrumentStatus();
            // Creates the property when this is the instrument's first status, so a push needs no
            // earlier request for that instrument.
            ensureCXAInstrumentStatus(InstrumentId.forId(status.getInstrumentId().getId()))
                    .setValue(CXAInstrumentStatusType.fromPush(status.getStatus()));
        });
        clientSession.subscribe(TCMessage.MessageType.EQUILIBRIUM_PRICE_UPDATE,
                message -> onEquilibriumPrice(message.getEquilibriumPrice()));
        // The push's market is mapped by constant name through ExchangeMarket.fromPush, and a null
        // market is posted as null.
        clientSession.subscribe(TCMessage.MessageType.EXCHANGE_CONNECTION_UPDATE, message -> eventBus.post(
                new ExchangeMarketConnectionChangedEvent(ExchangeMarket.fromPush(message.getExchangeConnection().getExchangeMarket()),
                        message.getExchangeConnection().getConnected())));
    }

    public Property<CXAMarketStatusType> cxaMarketStatusProperty() {
        // Returns the same instance every time, so bindings made once keep receiving pushes.
        return cxaMarketStatus;
    }

    public Property<CXAInstrumentStatusType> ensureCXAInstrumentStatus(InstrumentId instrumentId) {
        // A screen that asks before any push gets the property that later pushes will set.
        return cxaInstrumentStatuses.computeIfAbsent(instrumentId, id -> new SimpleObjectProperty<>());
    }

    // created on first use and kept, so listeners see later entries
    public ObservableMap<InstrumentId, EquilibriumPrice> getEquilibriumPrices(ExchangeMarket exchangeMarket, String currencyCode) {
        // The key joins the enum name and the currency: CXA with "AUD" gives "CXA:AUD". Push
        // handling builds the same key, so prices land in the map screens already hold.
        return equilibriumPrices.computeIfAbsent(exchangeMarket + ":" + currencyCode, key -> FXCollections.observableHashMap());
    }

    public void subscribeFills(FillsManager.SubscriptionHandler handler) {
        fillsManager.subscribe(handler);
    }

    /**
     * Fills a fresh OrderLegProxy. A null instrumentId leaves the leg's id null, and
     * instrumentDescription and instrumentCodeSecurityCode stay unset.
     */
    public static OrderLegProxy buildLeg(InstrumentId instrumentId, Exchange exchange, String securityCode,
                                         SideTypeProxy side, PositionTypeProxy position, int ratio, BigDecimal price) {
        OrderLegProxy leg = EntityProxy.createProxy(OrderLegProxy.class);
        leg.instrumentIdProperty().setValue(instrumentId != null ? instrumentId.getId() : null);
        leg.exchangeProperty().setValue(exchange);
        leg.securityCodeProperty().setValue(securityCode);
        leg.sideProperty().setValue(side);
        leg.positionProperty().setValue(position);
        leg.ratioProperty().setValue(ratio);
        leg.priceProperty().setValue(price);
        return leg;
    }

    private void onMarketStatus(MDPMarketStatus status) {
        // Only the CXA status is kept; pushes for AU, ASX or NZX are ignored.
        if (ExchangeMarket.fromPush(status.getExchangeMarket()) == ExchangeMarket.CXA) {
            cxaMarketStatus.set(CXAMarketStatusType.valueOf(status.getStatus()));
        }
    }

    private void onEquilibriumPrice(MDPEquilibriumPrice push) {
        InstrumentCode code = InstrumentCode.fromPush(push.getInstrumentCode());
        // Creates the map for this market and currency on its first price.
        ObservableMap<InstrumentId, EquilibriumPrice> prices = getEquilibriumPrices(code.getExchangeMarket(), code.getCurrencyCode());
        EquilibriumPrice equilibriumPrice = prices.get(code.getInstrumentId());
        boolean added = equilibriumPrice == null;
        if (added) {
            // A new entry is filled from the push before it is put in the map, so map listeners
            // never see an empty price.
            equilibriumPrice = new EquilibriumPrice();
        }
        equilibriumPrice.updateFromPush(push);
        // An existing entry is updated in place, so the map itself raises no change event for it.
        if (added) {
            prices.put(code.getInstrumentId(), equilibriumPrice);
        }
    }
}
