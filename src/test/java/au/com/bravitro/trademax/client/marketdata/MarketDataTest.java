/*
 * Drives a logged-in client against a stub server and checks two bindings. Console commands push
 * market status, instrument status and equilibrium prices to the client. After each step the test
 * polls the binding until it shows the expected value. expect sends its commands in order before
 * waiting, so every expectation covers the state left by all earlier commands.
 */
package au.com.bravitro.trademax.client.marketdata;

import static au.com.bravitro.trademax.client.ClientHarness.fx;
import static au.com.bravitro.trademax.client.ClientHarness.loggedIn;
import static au.com.bravitro.trademax.client.ClientHarness.waitFor;

import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.marketdata.data.InstrumentId;
import au.com.bravitro.trademax.client.marketdata.data.SurplusVolumeBinding;
import au.com.bravitro.trademax.client.marketdata.support.CXAInstrumentStateBinding;
import au.com.bravitro.trademax.stub.server.StubServer;

import com.google.inject.Injector;

import java.util.Objects;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class MarketDataTest {

    /**
     * Started when the test instance is built. By default JUnit makes a new instance per test
     * method, and the test stops this server itself at the end.
     */
    final StubServer server = StubServer.start(0, 0);

    void expect(Object value, Supplier<Object> actual, String... commands) {
        for (String command : commands) {
            server.console(command);
        }
        // Objects.equals lets null be an expected value. With no commands the call only waits on
        // the current state.
        waitFor(() -> Objects.equals(value, actual.get()));
    }

    @Test
    void cxaStatusPushesGiveTheTradingStateAndEquilibriumPushesTheSurplusSide() {
        Injector injector = loggedIn(server, "adviser");
        MarketData marketData = fx(() -> injector.getInstance(MarketData.class));
        InstrumentId bhp = InstrumentId.forId(1);
        CXAInstrumentStateBinding binding = fx(() -> new CXAInstrumentStateBinding(marketData, bhp));
        // An absent state maps to null and any other state to its name. So the first expectation
        // of an empty string means a state with an empty name, not no state at all.
        Supplier<Object> state = () -> binding.get() == null ? null : binding.get().getName();
        expect("", state);
        expect(null, state, "marketstatus CXA OPEN");
        expect("HALTED", state, "instrumentstatus BHP HALTED");
        expect("OPEN", state, "instrumentstatus BHP ACTIVE");
        expect("SUSPENDED", state, "marketstatus ASX CLOSED", "instrumentstatus BHP SUSPENDED");
        expect("CLOSED", state, "marketstatus CXA CLOSED");
        expect("SUSPENDED", state, "marketstatus CXA RESUMED");
        expect("HALTED", state, "marketstatus CXA HALTED");

        SurplusVolumeBinding cxa = fx(() -> new SurplusVolumeBinding(bhp, ExchangeMarket.CXA, "AUD", marketData));
        SurplusVolumeBinding asx = fx(() -> new SurplusVolumeBinding(bhp, ExchangeMarket.ASX, "AUD", marketData));
        expect(null, cxa::get);
        // In these pushes a first price equal to the second gives the fourth figure back as a
        // positive surplus (500). A first price equal to the third gives the fifth figure negated
        // (-900 on ASX, -200 here). A price between them gives 0.
        expect(500L, cxa::get, "equilibrium BHP CXA 45.30 45.30 45.32 500 200");
        expect(-900L, asx::get, "equilibrium BHP ASX 45.32 45.30 45.32 800 900");
        expect(500L, cxa::get);
        expect(-200L, cxa::get, "equilibrium BHP CXA 45.32 45.30 45.32 500 200");
        expect(0L, cxa::get, "equilibrium BHP CXA 45.31 45.30 45.32 500 200");
        // Removing the instrument from the CXA equilibrium map is enough for the binding to drop
        // back to null.
        fx(() -> marketData.getEquilibriumPrices(ExchangeMarket.CXA, "AUD").remove(bhp));
        expect(null, cxa::get);
        server.stop();
    }
}
