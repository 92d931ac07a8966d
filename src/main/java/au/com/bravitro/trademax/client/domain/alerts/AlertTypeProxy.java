/*
 * The two alert kinds an AlertProxy's alertType property can hold.
 */
package au.com.bravitro.trademax.client.domain.alerts;

public enum AlertTypeProxy {
    PRICE_VOLUME,
    COMPANY_NEWS
}
