/*
 * Exposes an order's legs together with its instrument id and security code.
 */
package au.com.bravitro.trademax.client.orders;

import au.com.bravitro.trademax.client.marketdata.data.InstrumentId;

import java.util.List;

public interface HasOrderLegs {

    List<OrderLeg> getLegs();

    InstrumentId getInstrumentId();

    String getSecurityCode();
}
