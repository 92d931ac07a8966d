// Stand-in for the trading server (which cannot be had): ClientContext.
package au.com.bravitro.trademax.stub.server;

import au.com.bravitro.trademax.client.domain.AdviserCodeProxy;
import au.com.bravitro.trademax.client.domain.InstrumentProxy;
import au.com.bravitro.trademax.client.domain.InstrumentSearchResultProxy;
import au.com.bravitro.trademax.client.domain.trading.Exchange;
import au.com.bravitro.trademax.client.domain.types.MFATypeProxy;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

public class ClientContextImpl extends Services {

    ClientContextImpl(StubServer server, StubServer.Session session) {
        super(server, session);
    }

    public MFATypeProxy getMFAType() {
        return user().mfaSecret != null ? MFATypeProxy.TOTP : null;
    }

    public String initialiseEnableMFA() {
        user().pendingMfaSecret = Totp.newSecret();
        return Totp.qrCodePng(user().username, user().pendingMfaSecret);
    }

    public Boolean verifyEnableMFA(String code) {
        if (!Totp.verify(user().pendingMfaSecret, code, System.currentTimeMillis())) {
            return false;
        }
        user().mfaSecret = user().pendingMfaSecret;
        return true;
    }

    public Boolean disableMFA(String code) {
        if (!Totp.verify(user().mfaSecret, code, System.currentTimeMillis())) {
            return false;
        }
        user().mfaSecret = null;
        return true;
    }

    public InstrumentProxy getInstrument(Integer instrumentId) {
        return state().instruments.containsKey(instrumentId) ? Proxies.instrument(state().instruments.get(instrumentId)) : null;
    }

    public List<InstrumentSearchResultProxy> searchInstruments(String query, HashSet<Exchange> listingExchanges, int max) {
        String q = query.trim().toUpperCase();
        return limit(state().instruments.values().stream()
                .filter(i -> (listingExchanges == null || listingExchanges.contains(i.listingExchange))
                        && (i.code.startsWith(q) || i.description.toUpperCase().contains(q)))
                .sorted(Comparator.comparing(i -> !i.code.startsWith(q)))
                .map(Proxies::searchResult).collect(Collectors.toList()), max);
    }

    public List<AdviserCodeProxy> getAdviserCodes() {
        return state().adviserCodes.entrySet().stream()
                .map(e -> Proxies.adviserCode(e.getKey(), e.getValue())).collect(Collectors.toList());
    }
}
