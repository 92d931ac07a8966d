// Stand-in for the trading server (which cannot be had): ClientContext (two-factor login set-up,
// instruments, adviser codes, users).
package au.com.bravitro.trademax.stub.server;

import au.com.bravitro.trademax.client.domain.AdviserCodeProxy;
import au.com.bravitro.trademax.client.domain.InstrumentProxy;
import au.com.bravitro.trademax.client.domain.InstrumentSearchResultProxy;
import au.com.bravitro.trademax.client.domain.UserProxy;
import au.com.bravitro.trademax.client.domain.trading.Exchange;
import au.com.bravitro.trademax.client.domain.types.MFATypeProxy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ClientContextImpl extends Services {

    ClientContextImpl(StubServer server, StubServer.Session session) {
        super(server, session);
    }

    public MFATypeProxy getMFAType() {
        return user().mfaSecret != null ? MFATypeProxy.TOTP : null;
    }

    public String initialiseEnableMFA() {
        StubState.User user = user();
        user.pendingMfaSecret = Totp.newSecret();
        return Totp.qrCodePng(user.username, user.pendingMfaSecret);
    }

    public Boolean verifyEnableMFA(String code) {
        StubState.User user = user();
        if (user.pendingMfaSecret == null) {
            throw new IllegalStateException("Two-factor authentication set-up has not been started");
        }
        if (!Totp.verify(user.pendingMfaSecret, code, System.currentTimeMillis())) {
            return false;
        }
        user.mfaSecret = user.pendingMfaSecret;
        user.pendingMfaSecret = null;
        return true;
    }

    public Boolean disableMFA(String code) {
        StubState.User user = user();
        if (user.mfaSecret == null || !Totp.verify(user.mfaSecret, code, System.currentTimeMillis())) {
            return false;
        }
        user.mfaSecret = null;
        return true;
    }

    public InstrumentProxy getInstrument(Integer instrumentId) {
        StubState.Instrument instrument = instrumentId == null ? null : state().instruments.get(instrumentId);
        return instrument == null ? null : Proxies.instrument(instrument);
    }

    /** Codes starting with the query first, then descriptions containing it. */
    public List<InstrumentSearchResultProxy> searchInstruments(String query, HashSet<Exchange> listingExchanges, int max) {
        String q = query == null ? "" : query.trim().toUpperCase();
        List<StubState.Instrument> found = new ArrayList<>();
        for (StubState.Instrument instrument : state().instruments.values()) {
            if (listed(instrument, listingExchanges) && instrument.code.toUpperCase().startsWith(q)) {
                found.add(instrument);
            }
        }
        for (StubState.Instrument instrument : state().instruments.values()) {
            if (listed(instrument, listingExchanges) && !found.contains(instrument)
                    && instrument.description.toUpperCase().contains(q)) {
                found.add(instrument);
            }
        }
        List<InstrumentSearchResultProxy> results = new ArrayList<>();
        for (StubState.Instrument instrument : limit(found, max)) {
            results.add(Proxies.searchResult(instrument));
        }
        return results;
    }

    private static boolean listed(StubState.Instrument instrument, HashSet<Exchange> listingExchanges) {
        return listingExchanges == null || listingExchanges.contains(instrument.listingExchange);
    }

    public List<AdviserCodeProxy> getAdviserCodes() {
        List<AdviserCodeProxy> codes = new ArrayList<>();
        for (Map.Entry<String, String> entry : state().adviserCodes.entrySet()) {
            codes.add(Proxies.adviserCode(entry.getKey(), entry.getValue()));
        }
        return codes;
    }

    public List<UserProxy> searchUsers(String query, int max) {
        List<UserProxy> users = new ArrayList<>();
        for (StubState.User user : state().users.values()) {
            if (matches(user.username, query) || matches(user.name, query)) {
                users.add(Proxies.user(user));
            }
        }
        return limit(users, max);
    }
}
