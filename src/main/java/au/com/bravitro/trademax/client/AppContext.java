package au.com.bravitro.trademax.client;

import au.com.bravitro.trademax.client.domain.types.OrderDestinationTypeProxy;
import au.com.bravitro.trademax.client.settings.ClientSetting;
import au.com.bravitro.trademax.client.settings.ClientSettings;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.apache.shiro.SecurityUtils;

/**
 * What the screens need to know of the logged-in user and the trading setup.
 */
@Singleton
public class AppContext {

    private final ClientSettings clientSettings;

    @Inject
    public AppContext(ClientSettings clientSettings) {
        this.clientSettings = clientSettings;
    }

    public String getUsername() {
        return (String) SecurityUtils.getSubject().getPrincipal();
    }

    public boolean isPermitted(String permission) {
        return SecurityUtils.getSubject().isPermitted(permission);
    }

    /**
     * Whether good-til-cancel orders are offered on Chi-X: the firm's setting.
     */
    public boolean isChixGtcEnabled() {
        return Boolean.parseBoolean(clientSettings.get(ClientSetting.CHIX_GTC_ENABLED));
    }

    /**
     * The destination that BEST routes resting orders to: the firm's setting.
     */
    public OrderDestinationTypeProxy getBestRestingDestination() {
        return OrderDestinationTypeProxy.valueOf(clientSettings.get(ClientSetting.BEST_RESTING_DESTINATION));
    }
}
