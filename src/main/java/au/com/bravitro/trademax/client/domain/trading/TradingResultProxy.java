/*
 * A success flag and the server's messages. The messages read as an empty list when none were
 * sent.
 */
package au.com.bravitro.trademax.client.domain.trading;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;

/**
 * The server's answer to an order instruction.
 */
public interface TradingResultProxy extends EntityProxy {

    ObjectProperty<Boolean> successProperty();

    ListProperty<String> messagesProperty();
}
