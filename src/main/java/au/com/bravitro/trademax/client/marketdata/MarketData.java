package au.com.bravitro.trademax.client.marketdata;

import au.com.bravitro.trademax.client.connect.ClientSession;
import au.com.bravitro.trademax.client.connect.MessageHandler;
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
import com.dionglobal.trademax.mdp.protocol.MDPExchangeConnection;
import com.dionglobal.trademax.mdp.protocol.MDPInstrumentStatus;
import com.dionglobal.trademax.mdp.protocol.MDPMarketStatus;
import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;

/**
 * Market-wide data kept current from server pushes: the CXA market status, CXA instrument
 * statuses and equilibrium prices; exchange connection changes go on the event bus. Fills are
 * reached through subscribeFills. The push handlers are registered when the singleton is made.
 */
@Singleton
public class MarketData {

    private final Logger logger = Logger.getLogger(getClass().getName());

    private final FillsManager fillsManager;
    private final EventBus eventBus;

    private final ObjectProperty<CXAMarketStatusType> cxaMarketStatus = new SimpleObjectProperty<>();
    private final Map<InstrumentId, ObjectProperty<CXAInstrumentStatusType>> cxaInstrumentStatuses = new HashMap<>();
    // keyed by "MARKET:CURRENCY"
    private final Map<String, ObservableMap<InstrumentId, EquilibriumPrice>> equilibriumPrices = new HashMap<>();

    @Inject
    public MarketData(ClientSession clientSession, FillsManager fillsManager, EventBus eventBus) {
        this.fillsManager = fillsManager;
        this.eventBus = eventBus;

        clientSession.subscribe(TCMessage.MessageType.MARKET_STATUS_UPDATE, new MessageHandler() {
            @Override
            public void onMessage(TCMessage message) {
                onMarketStatus(message.getMarketStatus());
            }
        });
        clientSession.subscribe(TCMessage.MessageType.INSTRUMENT_STATUS_UPDATE, new MessageHandler() {
            @Override
            public void onMessage(TCMessage message) {
                MDPInstrumentStatus status = message.getInstrumentStatus();
                ensureCXAInstrumentStatus(InstrumentId.forId(status.getInstrumentId().getId()))
                        .setValue(CXAInstrumentStatusType.fromPush(status.getStatus()));
            }
        });
        clientSession.subscribe(TCMessage.MessageType.EQUILIBRIUM_PRICE_UPDATE, new MessageHandler() {
            @Override
            public void onMessage(TCMessage message) {
                onEquilibriumPrice(message.getEquilibriumPrice());
            }
        });
        clientSession.subscribe(TCMessage.MessageType.EXCHANGE_CONNECTION_UPDATE, new MessageHandler() {
            @Override
            public void onMessage(TCMessage message) {
                MDPExchangeConnection connection = message.getExchangeConnection();
                MarketData.this.eventBus.post(new ExchangeMarketConnectionChangedEvent(
                        ExchangeMarket.fromPush(connection.getExchangeMarket()), connection.getConnected()));
            }
        });
    }

    /**
     * Null until the server has pushed a CXA market status.
     */
    public Property<CXAMarketStatusType> cxaMarketStatusProperty() {
        return cxaMarketStatus;
    }

    /**
     * The CXA status of the instrument, created empty (null) on first use and kept.
     */
    public Property<CXAInstrumentStatusType> ensureCXAInstrumentStatus(InstrumentId instrumentId) {
        ObjectProperty<CXAInstrumentStatusType> status = cxaInstrumentStatuses.get(instrumentId);
        if (status == null) {
            status = new SimpleObjectProperty<>();
            cxaInstrumentStatuses.put(instrumentId, status);
        }
        return status;
    }

    /**
     * The equilibrium prices of one market and currency by instrument; the map is created empty
     * on first use and kept, so listeners see later entries.
     */
    public ObservableMap<InstrumentId, EquilibriumPrice> getEquilibriumPrices(ExchangeMarket exchangeMarket, String currencyCode) {
        String key = exchangeMarket + ":" + currencyCode;
        ObservableMap<InstrumentId, EquilibriumPrice> prices = equilibriumPrices.get(key);
        if (prices == null) {
            prices = FXCollections.observableHashMap();
            equilibriumPrices.put(key, prices);
        }
        return prices;
    }

    public void subscribeFills(FillsManager.SubscriptionHandler handler) {
        fillsManager.subscribe(handler);
    }

    /**
     * A single order leg for the instrument; position and price may be null.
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
        // only the CXA market status is kept
        if (ExchangeMarket.fromPush(status.getExchangeMarket()) != ExchangeMarket.CXA) {
            return;
        }
        try {
            cxaMarketStatus.set(CXAMarketStatusType.valueOf(status.getStatus()));
        } catch (IllegalArgumentException e) {
            logger.warning("Unknown CXA market status " + status.getStatus());
        }
    }

    private void onEquilibriumPrice(MDPEquilibriumPrice push) {
        InstrumentCode code = InstrumentCode.fromPush(push.getInstrumentCode());
        ObservableMap<InstrumentId, EquilibriumPrice> prices = getEquilibriumPrices(code.getExchangeMarket(), code.getCurrencyCode());
        EquilibriumPrice equilibriumPrice = prices.get(code.getInstrumentId());
        if (equilibriumPrice != null) {
            equilibriumPrice.updateFromPush(push);
        } else {
            // filled before it is added, so listeners see the values at once
            equilibriumPrice = new EquilibriumPrice();
            equilibriumPrice.updateFromPush(push);
            prices.put(code.getInstrumentId(), equilibriumPrice);
        }
    }
}
