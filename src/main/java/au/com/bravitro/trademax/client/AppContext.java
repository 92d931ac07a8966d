package au.com.bravitro.trademax.client;

import au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy;

import com.google.inject.Singleton;

import org.apache.shiro.SecurityUtils;

/**
 * What the screens need to know of the logged-in user and the trading setup.
 */
@Singleton
public class AppContext {

    public String getUsername() {
        return (String) SecurityUtils.getSubject().getPrincipal();
    }

    public boolean isPermitted(String permission) {
        return SecurityUtils.getSubject().isPermitted(permission);
    }

    /**
     * Good-til-cancel orders are not offered on Chi-X.
     */
    public boolean isChixGtcEnabled() {
        return false;
    }

    /**
     * The destination that BEST routes resting orders to.
     */
    public OrderDestinationTypeProxy getBestRestingDestination() {
        return OrderDestinationTypeProxy.ASX_TRADE;
    }
}
