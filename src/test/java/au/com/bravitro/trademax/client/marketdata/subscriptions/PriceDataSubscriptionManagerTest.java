/*
 * Exercises price subscriptions against one stub server shared by every test. subscribe hands each
 * code's PriceData to a callback that fills received. price pushes a console update and waits for
 * the new last price. The logger filter records how many codes each subscribe request asked for.
 * Each test logs in again and gets its own manager, but requests keeps growing across tests, so
 * the assertions read only its last entry.
 */
package au.com.bravitro.trademax.client.marketdata.subscriptions;

import static au.com.bravitro.trademax.client.ClientHarness.fx;
import static au.com.bravitro.trademax.client.ClientHarness.loggedIn;
import static au.com.bravitro.trademax.client.ClientHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.marketdata.MarketData;
import au.com.bravitro.trademax.client.marketdata.data.InstrumentCode;
import au.com.bravitro.trademax.client.marketdata.data.InstrumentId;
import au.com.bravitro.trademax.client.marketdata.data.PriceData;
import au.com.bravitro.trademax.client.support.subscription.SubscriptionHandle;
import au.com.bravitro.trademax.stub.server.StubServer;

import com.google.inject.Injector;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PriceDataSubscriptionManagerTest {

    static final StubServer server = StubServer.start(0, 0);
    // each PRICE_SUBSCRIBE_REQUEST logs "Subscribe of <number of codes> ..." at FINE
    static final Logger logger = Logger.getLogger(PriceDataSubscriptionManager.class.getName());
    static final List<String> requests = new CopyOnWriteArrayList<>();
    final Map<InstrumentCode, PriceData> received = new ConcurrentHashMap<>();
    PriceDataSubscriptionManager manager;
    SubscriptionHandle handle;

    static {
        logger.setLevel(Level.FINE);
        // Every record still passes the filter, because CopyOnWriteArrayList.add always returns
        // true. The third word of a matching message is the code count kept in requests. The level
        // must be FINE first, or those records never reach the filter.
        logger.setFilter(record -> !record.getMessage().startsWith("Subscribe of") || requests.add(record.getMessage().split(" ")[2]));
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @BeforeEach
    void logIn() {
        Injector injector = loggedIn(server, "adviser");
        manager = fx(() -> {
            injector.getInstance(MarketData.class);
            return injector.getInstance(PriceDataSubscriptionManager.class);
        });
    }

    static InstrumentCode code(int id, ExchangeMarket market) {
        return new InstrumentCode(InstrumentId.forId(id), market, "AUD");
    }

    /** The data of the first code; its handle goes to {@link #handle}. */
    PriceData subscribe(InstrumentCode... codes) {
        // Subscriptions are made on the FX thread. The wait then covers codes whose data arrives
        // later, including an unknown code, which still gets an empty PriceData.
        List<SubscriptionHandle> handles = fx(() -> List.of(codes).stream().map(c -> manager.subscribe(c, received::put)).toList());
        waitFor(() -> received.keySet().containsAll(List.of(codes)));
        handle = handles.get(0);
        return received.get(codes[0]);
    }

    void price(String command, PriceData data, String last) {
        server.console("price " + command);
        // BigDecimal.equals compares scale too, so "46.00" matches only a last price held with two
        // decimals.
        waitFor(() -> new BigDecimal(last).equals(data.lastProperty().get()));
    }

    @Test
    void oneRequestPerPulseFillsEveryCodeAndPushesUpdateInPlace() {
        PriceData bhp = subscribe(code(1, ExchangeMarket.ASX), code(6, ExchangeMarket.ASX), code(99, ExchangeMarket.ASX));
        // All three codes, subscribed within one FX call, go out in a single request for 3.
        assertEquals("3", requests.get(requests.size() - 1));
        assertEquals(new BigDecimal("45.320"), bhp.vwapProperty().get());
        assertEquals(new BigDecimal("0.095"), received.get(code(6, ExchangeMarket.ASX)).vwapProperty().get());
        assertNull(received.get(code(99, ExchangeMarket.ASX)).lastProperty().get(), "an unknown code gets an empty price");

        price("BHP.ASX 46.00 45.90 46.10", bhp, "46.00");
        price("BHP.ASX 46.05", bhp, "46.05");
        assertSame(bhp, fx(() -> manager.getData(code(1, ExchangeMarket.ASX))));
        assertEquals(new BigDecimal("45.90"), bhp.bestBidProperty().get(), "a push leaves what it does not carry");
        assertEquals(new BigDecimal("1.00"), bhp.pointsChangeProperty().get());
        // 2.22 agrees with 1.00 / (46.05 − 1.00) × 100, rounded to two places.
        assertEquals(new BigDecimal("2.22"), bhp.percentageChangeProperty().get());
    }

    @Test
    void theLastUnsubscribeWaitsAndASubscribeMeanwhileKeepsTheData() {
        InstrumentCode cba = code(2, ExchangeMarket.ASX);
        PriceData data = subscribe(cba);
        // Dropping the only handle does not release CBA at once: a later push still lands in the
        // same object, and getData still returns it.
        fx(handle::unsubscribe);
        subscribe(code(3, ExchangeMarket.ASX));
        price("CBA.ASX 119.00", data, "119.00");
        assertSame(data, fx(() -> manager.getData(cba)));

        received.clear();
        // CBA's earlier data object comes back to the new callback rather than a fresh one.
        subscribe(cba, code(4, ExchangeMarket.ASX));
        assertSame(data, received.get(cba));
        assertEquals("1", requests.get(requests.size() - 1), "only the new code is asked for");
    }

    @Test
    void aLostCxaConnectionResetsOnlyCxaPricesWhichStaySubscribed() {
        PriceData cxa = subscribe(code(5, ExchangeMarket.CXA));
        PriceData asx = subscribe(code(5, ExchangeMarket.ASX));
        server.console("connection CXA down");
        // Only the CXA price is cleared. The asserts below show the ASX price of the same
        // instrument keeps its values even after its own connection drops.
        waitFor(() -> cxa.lastProperty().get() == null);
        server.console("connection ASX down");
        // A push after the reset still reaches cxa, so its subscription survived. Its bid stays
        // null because the push carries only a last price.
        price("TLS.CXA 4.20", cxa, "4.20");
        assertEquals(new BigDecimal("4.12"), asx.lastProperty().get());
        assertEquals(new BigDecimal("4.11"), asx.bestBidProperty().get());
        assertNull(cxa.bestBidProperty().get());
    }
}
