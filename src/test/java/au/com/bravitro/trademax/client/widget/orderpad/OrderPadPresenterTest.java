/*
 * Tests the order pad presenters for new, cloned, amended, ticked, cancelled and TMC orders
 * against one StubServer and one logged-in adviser injector shared by all tests. start loads the
 * open orders and the permitted order types cache on the FX thread and waits until both hold data,
 * since the pads read them. Each test opens a pad through OrderPadPresenterFactory, fills the
 * view's fields through v and submits. It then checks the placed order in OrdersData through order
 * and lastOpen, or in the server's own state through brokerage. View reads and writes go through
 * fx so they run on the FX thread.
 */
package au.com.bravitro.trademax.client.widget.orderpad;

import static au.com.bravitro.trademax.client.ClientHarness.fx;
import static au.com.bravitro.trademax.client.ClientHarness.loggedIn;
import static au.com.bravitro.trademax.client.ClientHarness.showing;
import static au.com.bravitro.trademax.client.ClientHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.domain.trading.OrderLegBrokerageBeanProxy;
import au.com.bravitro.trademax.client.domain.trading.OrderProxy;
import au.com.bravitro.trademax.client.domain.types.BrokerageType;
import au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy;
import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.orders.Order.ClientOrderType;
import au.com.bravitro.trademax.client.orders.Order.TimeValidityType;
import au.com.bravitro.trademax.client.orders.OrderLite;
import au.com.bravitro.trademax.client.orders.OrdersData;
import au.com.bravitro.trademax.client.support.suggest.SuggestBox;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.PermittedOrderTypesCache;
import au.com.bravitro.trademax.stub.server.StubServer;

import com.google.inject.Injector;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OrderPadPresenterTest {

    /**
     * Shared by all tests; the order IDs they use (1001, 1002, 1004) are looked up in this data.
     */
    static StubServer server;
    static Injector injector;
    static OrdersData orders;
    /**
     * View of the pad opened last; each open replaces it, so the helpers always act on the newest
     * pad.
     */
    OrderPadView v;

    @BeforeAll
    static void start() {
        server = StubServer.start(0, 0);
        injector = loggedIn(server, "adviser");
        orders = injector.getInstance(OrdersData.class);
        PermittedOrderTypesCache cache = injector.getInstance(PermittedOrderTypesCache.class);
        fx(() -> {
            // Both loads are only started inside fx; the poll after them ends once permitted
            // markets and open orders are non-empty.
            orders.load();
            cache.load();
        });
        waitFor(() -> !cache.getData().getPermittedExchangeMarkets().isEmpty() && !orders.getOpenOrders().isEmpty());
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    void open(Function<OrderPadPresenterFactory, OrderPadPresenter> pad) {
        v = fx(() -> {
            // The function picks which presenter the factory gives and in which mode, e.g. pads ->
            // pads.getOrderPadPresenter().newOrder(STANDARD); start(null) then shows it.
            OrderPadPresenter presenter = pad.apply(injector.getInstance(OrderPadPresenterFactory.class));
            presenter.start(null);
            return presenter.getView();
        });
    }

    static OrderLite order(long id) {
        // Open orders are searched before completed ones, and null is returned when the ID is in
        // neither.
        return fx(() -> Stream.concat(orders.getOpenOrders().stream(), orders.getCompletedOrders().stream())
                .filter(order -> order.getId() == id).findFirst().orElse(null));
    }

    static OrderProxy lastOpen() {
        // Newly placed orders are read from the end of the open list.
        return fx(() -> orders.getOpenOrders().get(orders.getOpenOrders().size() - 1).getProxy());
    }

    /** Types into the box's field and leaves it, as the user does. */
    void choose(SuggestBox<?> box, TextField field, String typed) {
        fx(() -> {
            // The text is set with the field focused, then focus moves to units, which is the
            // "leaves it" of the doc comment; the wait ends when the box has a selected object.
            field.requestFocus();
            field.setText(typed);
            v.units.requestFocus();
        });
        waitFor(() -> box.getSelectedObject() != null);
    }

    /** Submits and waits for the pad to close. */
    void submit() {
        fx(() -> v.submitButton.fire());
        // A refused order keeps the pad showing, so this wait then times out.
        waitFor(() -> !showing(v.asNode()));
    }

    /** The text of the message dialog shown, which is closed. */
    static String message() {
        // Waits for a window whose root is a DialogPane, then hides the first such window and
        // returns its content text.
        waitFor(() -> Window.getWindows().stream().anyMatch(w -> w.getScene().getRoot() instanceof DialogPane));
        return fx(() -> {
            DialogPane dialog = (DialogPane) Window.getWindows().stream().map(w -> w.getScene().getRoot())
                    .filter(DialogPane.class::isInstance).findFirst().get();
            dialog.getScene().getWindow().hide();
            return dialog.getContentText();
        });
    }

    static void price(String expected, long id) {
        // compareTo is used instead of equals so scale does not matter, e.g. "2" matches a stored
        // 2.00.
        waitFor(() -> new BigDecimal(expected).compareTo(order(id).getProxy().priceProperty().get()) == 0);
    }

    @Test
    void newOrderTakesTheAccountDefaultsAndIsRefusedUntilComplete() {
        // The pad for account 100001 must show SCALE brokerage, RETAIL1, ADM1 and a 29.95 minimum,
        // and the first submit, with no instrument or units, must be refused with both errors
        // while the pad stays open.
        open(pads -> pads.getOrderPadPresenter().newOrder(Order.OrderStyleType.STANDARD));
        choose(v.account, v.accountNumber, "100001");
        waitFor(() -> v.brokerageValueList.getValue() != null && v.adminFee.getValue() != null);
        assertEquals("Smith Family Super Fund", fx(() -> v.accountName.getText()));
        assertEquals(BrokerageType.SCALE, fx(v.brokerageType::getValue));
        assertEquals("RETAIL1", fx(() -> v.brokerageValueList.getValue().brokerageCodeProperty().get()));
        assertEquals("ADM1", fx(() -> v.adminFee.getValue().adminFeeCodeProperty().get()));
        assertEquals("29.95", fx(() -> v.minBrokerage.getText()));
        assertEquals("adviser", fx(() -> v.takenBy.getText()));
        fx(() -> v.submitButton.fire());
        String refusal = message();
        assertTrue(refusal.contains("Unknown instrument") && refusal.contains("Units must be greater than zero"), refusal);
        assertTrue(showing(v.asNode()));

        choose(v.instrument, v.instrumentId, "BHP");
        waitFor(() -> "AUD".equals(v.currencyCode.getValue()));
        fx(() -> {
            v.side.setValue(Order.SideType.BUY);
            v.units.setText("100");
            v.price.setText("45.3");
        });
        // Choosing BUY adds the buyOrderPad style class to the pad's root.
        assertTrue(fx(() -> v.asNode().getStyleClass().contains("buyOrderPad")));
        submit();
        // The units of the last open order reaching 100 marks the newly placed order.
        waitFor(() -> "100".equals(lastOpen().unitsProperty().get().toPlainString()));
        OrderProxy placed = lastOpen();
        assertEquals("100001", placed.accountNumberProperty().get());
        assertEquals(ExchangeMarket.AU, placed.exchangeMarketProperty().get());
        assertEquals("adviser", placed.takenByProperty().get());
        OrderLegBrokerageBeanProxy brokerage = brokerage(placed);
        // The brokerage is read from the server's stored order, so this checks what was sent, not
        // what the pad shows.
        assertEquals("RETAIL1 ADM1 29.95", brokerage.brokerageCodeProperty().get() + " " + brokerage.adminFeeCodeProperty().get()
                + " " + brokerage.minimumBrokerageProperty().get());
    }

    @Test
    void cloneFillsThePadFromTheOrderAndCopiesItsPlacer() {
        // Cloning order 1002 copies its fields and its placer into the pad; after submit, the new
        // last order must carry that placer, GOOD_TIL_CANCEL and 0.11 PERCENTAGE brokerage.
        open(pads -> pads.getOrderPadPresenter().cloneOrder(order(1002)));
        waitFor(() -> "118.5".equals(v.price.getText()) && v.brokerageType.getValue() == BrokerageType.PERCENTAGE);
        assertEquals("100002", fx(() -> v.accountNumber.getText()));
        assertEquals("CBA.ASX", fx(() -> v.instrumentId.getText()));
        assertEquals(ExchangeMarket.ASX, fx(v.exchangeMarket::getValue));
        assertEquals(OrderDestinationTypeProxy.ASX_TRADE, fx(v.orderDestination::getValue));
        assertEquals(TimeValidityType.GOOD_TIL_CANCEL, fx(v.validity::getValue));
        assertEquals("0.11", fx(() -> v.brokerageValue.getText()));
        assertEquals("Peter Jones", fx(() -> v.placer.getText()));
        submit();
        waitFor(() -> "Peter Jones".equals(lastOpen().placerProperty().get()));
        assertEquals("GOOD_TIL_CANCEL", lastOpen().timeValidityProperty().get().name());
        assertEquals("0.11 PERCENTAGE", brokerage(lastOpen()).brokerageValueProperty().get() + " "
                + brokerage(lastOpen()).brokerageValueTypeProperty().get());
    }

    /** The brokerage the stand-in got with the order. */
    static OrderLegBrokerageBeanProxy brokerage(OrderProxy order) {
        // Server state is read on its worker thread; the first brokerage entry of the order with
        // this ID is cast to the proxy type.
        return (OrderLegBrokerageBeanProxy) server.onWorker(() -> server.getState().orders.get(order.idProperty().get()).brokerage.get(0));
    }

    @Test
    void cloneAndChosenDestinationKeepTheirMarketDestinationAndType() {
        // A clone of 1001 must keep AU, BEST and LIMIT; then in a new pad, CHIX and
        // MARKET_TO_LIMIT set before BHP is chosen must survive the instrument filling in AUD.
        open(pads -> pads.getOrderPadPresenter().cloneOrder(order(1001)));
        waitFor(() -> !v.price.getText().isEmpty());
        assertEquals(List.of(ExchangeMarket.AU, OrderDestinationTypeProxy.BEST, ClientOrderType.LIMIT),
                fx(() -> List.of(v.exchangeMarket.getValue(), v.orderDestination.getValue(), v.orderType.getValue())));

        open(pads -> pads.getOrderPadPresenter().newOrder(Order.OrderStyleType.STANDARD));
        fx(() -> {
            v.orderDestination.setValue(OrderDestinationTypeProxy.CHIX);
            v.orderType.setValue(ClientOrderType.MARKET_TO_LIMIT);
        });
        choose(v.instrument, v.instrumentId, "BHP");
        waitFor(() -> "AUD".equals(v.currencyCode.getValue()));
        assertEquals(List.of(ExchangeMarket.AU, OrderDestinationTypeProxy.CHIX, ClientOrderType.MARKET_TO_LIMIT),
                fx(() -> List.of(v.exchangeMarket.getValue(), v.orderDestination.getValue(), v.orderType.getValue())));
    }

    @Test
    void valueDefaultsReplaceTheBrokerageButKeepTheUsersValidity() {
        // Account 200001 brings VALUE brokerage of 50, ADM0, GOOD_TIL_CANCEL and ADVISER_WORKING;
        // after the user sets FILL_OR_KILL and 60, switching to 100001 shows the override message
        // and SCALE brokerage, keeps FILL_OR_KILL and resets the operation to STANDARD.
        open(pads -> pads.getOrderPadPresenter().newOrder(Order.OrderStyleType.STANDARD));
        choose(v.account, v.accountNumber, "200001");
        waitFor(() -> "50".equals(v.brokerageValue.getText()));
        assertEquals(BrokerageType.VALUE, fx(v.brokerageType::getValue));
        assertEquals("ADM0", fx(() -> v.adminFee.getValue().adminFeeCodeProperty().get()));
        assertEquals(TimeValidityType.GOOD_TIL_CANCEL, fx(v.validity::getValue));
        assertEquals(Order.OrderStyleType.ADVISER_WORKING, fx(v.orderOperation::getValue));
        // sorted gives a sorted view, so the check does not depend on the order of the currency
        // items.
        assertEquals(List.of("AUD", "USD"), fx(() -> List.copyOf(v.settlementCurrencyCode.getItems().sorted())));
        fx(() -> {
            // Each control is focused before its value is set, as a user would do.
            v.validity.requestFocus();
            v.validity.setValue(TimeValidityType.FILL_OR_KILL);
            v.brokerageValue.requestFocus();
            v.brokerageValue.setText("60");
        });
        choose(v.account, v.accountNumber, "100001");
        assertEquals("Selected Brokerage has been overridden with new defaults.", message());
        waitFor(() -> v.brokerageType.getValue() == BrokerageType.SCALE);
        assertEquals(TimeValidityType.FILL_OR_KILL, fx(v.validity::getValue));
        assertEquals(Order.OrderStyleType.STANDARD, fx(v.orderOperation::getValue));
    }

    @Test
    void marketCascadesToDestinationsTypesValiditiesAndExpiry() {
        // BHP offers AU, ASX and CXA; ASX narrows destinations to ASX_TRADE and ASX_ALGO,
        // MARKET_TO_LIMIT narrows validities to three and disables price, and CXA then resets
        // destination to CHIX and type to LIMIT and enables price again.
        open(pads -> pads.getOrderPadPresenter().newOrder(Order.OrderStyleType.STANDARD));
        choose(v.instrument, v.instrumentId, "BHP");
        waitFor(() -> v.exchangeMarket.getItems().equals(List.of(ExchangeMarket.AU, ExchangeMarket.ASX, ExchangeMarket.CXA)));
        fx(() -> v.exchangeMarket.setValue(ExchangeMarket.ASX));
        assertEquals(List.of(OrderDestinationTypeProxy.ASX_TRADE, OrderDestinationTypeProxy.ASX_ALGO), fx(() -> List.copyOf(v.orderDestination.getItems())));
        fx(() -> v.orderType.setValue(ClientOrderType.MARKET_TO_LIMIT));
        assertEquals(List.of(TimeValidityType.IMMEDIATE_OR_CANCEL, TimeValidityType.FILL_OR_KILL, TimeValidityType.GOOD_FOR_DAY),
                fx(() -> List.copyOf(v.validity.getItems())));
        assertTrue(fx(v.price::isDisabled));
        fx(() -> v.exchangeMarket.setValue(ExchangeMarket.CXA));
        assertEquals(OrderDestinationTypeProxy.CHIX, fx(v.orderDestination::getValue));
        assertEquals(ClientOrderType.LIMIT, fx(v.orderType::getValue));
        assertFalse(fx(v.price::isDisabled));
        assertFalse(fx(() -> v.validity.getItems().contains(TimeValidityType.GOOD_TIL_CANCEL)), "Chi-X GTC is off in the settings");
        // Expiry is disabled until the DATE validity is chosen.
        assertTrue(fx(v.expiryDate::isDisabled));
        fx(() -> v.validity.setValue(TimeValidityType.DATE));
        assertFalse(fx(v.expiryDate::isDisabled));
    }

    @Test
    void amendAndTickChangeTheOpenOrder() {
        // Amending 1001 opens at price 45.2 with fixed disabled and terms enabled; the submit must
        // change that order to 1500 units at 2.
        open(pads -> pads.getAmendOrderPadPresenter().amendOrder(order(1001)));
        waitFor(() -> "45.2".equals(v.price.getText()));
        assertTrue(fx(v.fixed::isDisabled));
        assertFalse(fx(v.terms::isDisabled));
        fx(() -> {
            v.units.setText("1500");
            v.price.setText("2");
        });
        submit();
        price("2", 1001);
        // compareTo against 1500, so a stored scale such as 1500.00 still matches.
        assertEquals(0, new BigDecimal(1500).compareTo(order(1001).getProxy().unitsProperty().get()));

        // With false the price goes from 2 to 1.995, one tick of 0.005 down, and is submitted;
        // with true it goes from 1.995 back up to 2 and is not submitted.
        open(pads -> pads.getTickOrderPadPresenter().tickOrder(order(1001), false));
        waitFor(() -> "1.995".equals(v.price.getText()));
        submit();
        price("1.995", 1001);
        open(pads -> pads.getTickOrderPadPresenter().tickOrder(order(1001), true));
        waitFor(() -> "2".equals(v.price.getText()));

        // A new NAB order in USD is placed so that amending it can show the currency is kept.
        open(pads -> pads.getOrderPadPresenter().newOrder(Order.OrderStyleType.STANDARD));
        choose(v.account, v.accountNumber, "100001");
        choose(v.instrument, v.instrumentId, "NAB");
        waitFor(() -> v.currencyCode.getItems().contains("USD"));
        fx(() -> {
            v.currencyCode.setValue("USD");
            v.side.setValue(Order.SideType.BUY);
            v.units.setText("10");
            v.price.setText("34");
        });
        submit();
        waitFor(() -> "USD".equals(lastOpen().currencyCodeProperty().get()));
        // The last open order's ID is used to look up the OrderLite that amendOrder takes.
        open(pads -> pads.getAmendOrderPadPresenter().amendOrder(order(lastOpen().idProperty().get())));
        waitFor(() -> "34".equals(v.price.getText()));
        assertEquals("USD", fx(v.currencyCode::getValue), "an amended order keeps its currency");
    }

    @Test
    void cancelMovesTheOrderToCompletedOrders() {
        // The cancel pad for 1004 opens at price 4.1 with terms disabled; after submit the order
        // must appear among completed orders.
        open(pads -> pads.getCancelOrderPadPresenter().cancelOrder(order(1004)));
        waitFor(() -> "4.1".equals(v.price.getText()));
        assertTrue(fx(v.terms::isDisabled));
        submit();
        waitFor(() -> orders.getCompletedOrders().stream().anyMatch(order -> order.getId() == 1004));
    }

    @Test
    void tmcOrderIsPlacedWithItsLegs() {
        // Three legs are added and the one at index 2 removed, leaving two; after submit the last
        // order has two legs, BHP as its security and ratio 2 on the second leg, and an amend pad
        // shows the same legs.
        open(pads -> pads.getTMCOrderPadPresenter().newOrder(Order.OrderStyleType.STANDARD));
        choose(v.account, v.accountNumber, "100001");
        leg("BHP", Order.SideType.BUY, "1");
        leg("CBA", Order.SideType.SELL, "2");
        leg("NAB", Order.SideType.BUY, "1");
        fx(() -> {
            v.legs.getSelectionModel().select(2);
            v.removeLeg.fire();
        });
        assertEquals(List.of("BUY 1 x BHP.ASX", "SELL 2 x CBA.ASX"), fx(() -> List.copyOf(v.legs.getItems())));
        // Units and price are entered only after the pad has set a market.
        waitFor(() -> v.exchangeMarket.getValue() != null);
        fx(() -> {
            v.units.setText("10");
            v.price.setText("1");
        });
        submit();
        waitFor(() -> lastOpen().legsProperty().size() == 2);
        assertEquals("BHP", lastOpen().securityCodeProperty().get());
        assertEquals(2, lastOpen().legsProperty().get(1).ratioProperty().get());
        open(pads -> pads.getAmendOrderPadPresenter().amendOrder(order(lastOpen().idProperty().get())));
        assertEquals(List.of("BUY 1 x BHP.ASX", "SELL 2 x CBA.ASX"), fx(() -> List.copyOf(v.legs.getItems())));
    }

    void leg(String code, Order.SideType side, String ratio) {
        // Picks the leg instrument through its suggest box, then sets side and ratio and fires
        // addLeg on the FX thread.
        choose(v.legInstrumentBox, v.legInstrument, code);
        fx(() -> {
            v.legSide.setValue(side);
            v.legRatio.setText(ratio);
            v.addLeg.fire();
        });
    }
}
