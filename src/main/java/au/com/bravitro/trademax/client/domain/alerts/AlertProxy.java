package au.com.bravitro.trademax.client.domain.alerts;

import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;
import au.com.bravitro.trademax.client.domain.trading.Exchange;

import java.math.BigDecimal;
import java.util.Date;

import javafx.beans.property.ObjectProperty;

/**
 * A market alert. PRICE_VOLUME alerts trigger on their condition; COMPANY_NEWS alerts on
 * news for the instrument.
 */
public interface AlertProxy extends EntityProxy {

    ObjectProperty<Integer> idProperty();

    ObjectProperty<AlertTypeProxy> alertTypeProperty();

    ObjectProperty<Boolean> activeProperty();

    ObjectProperty<String> descriptionProperty();

    ObjectProperty<Integer> instrumentIdProperty();

    ObjectProperty<String> securityCodeProperty();

    ObjectProperty<Exchange> exchangeProperty();

    /** PRICE_VOLUME only: "LAST_PRICE" or "TRADED_VOLUME" */
    ObjectProperty<String> conditionFieldProperty();

    /** PRICE_VOLUME only: "ABOVE" or "BELOW" */
    ObjectProperty<String> conditionOperatorProperty();

    /** PRICE_VOLUME only: the price (dollars) or volume compared with */
    ObjectProperty<BigDecimal> conditionValueProperty();

    ObjectProperty<Date> lastTriggerDateProperty();

    ObjectProperty<Boolean> notifyByEmailProperty();

    ObjectProperty<Boolean> notifyBySMSProperty();
}
