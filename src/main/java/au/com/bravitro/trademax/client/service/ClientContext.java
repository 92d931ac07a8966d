package au.com.bravitro.trademax.client.service;

import au.com.bravitro.trademax.client.context.Request;
import au.com.bravitro.trademax.client.domain.AdviserCodeProxy;
import au.com.bravitro.trademax.client.domain.InstrumentProxy;
import au.com.bravitro.trademax.client.domain.InstrumentSearchResultProxy;
import au.com.bravitro.trademax.client.domain.trading.Exchange;
import au.com.bravitro.trademax.client.domain.types.MFATypeProxy;

import java.util.HashSet;
import java.util.List;

public interface ClientContext {

    /** The logged-in user's second factor, or null when none is enabled. */
    Request<MFATypeProxy> getMFAType();

    /** Starts enabling TOTP: a new secret, answered as a Base64 PNG of its QR code. */
    Request<String> initialiseEnableMFA();

    /** True when the code matches the new secret, which then becomes enabled. */
    Request<Boolean> verifyEnableMFA(String code);

    /** True when the code matches and the second factor was disabled. */
    Request<Boolean> disableMFA(String code);

    /** Null when there is no such instrument. */
    Request<InstrumentProxy> getInstrument(Integer instrumentId);

    /** Instruments whose code or description matches the query; null listing exchanges means all. */
    Request<List<InstrumentSearchResultProxy>> searchInstruments(String query, HashSet<Exchange> listingExchanges, int max);

    Request<List<AdviserCodeProxy>> getAdviserCodes();
}
