/*
 * Holds an instrument's auction equilibrium figures as JavaFX properties that screens can bind to.
 * updateFromPush overwrites all of them together from one MDPEquilibriumPrice message. Prices are
 * decoded to BigDecimal and become null when the push leaves them out, while quantities fall back
 * to 0 instead.
 */
package au.com.bravitro.trademax.client.marketdata.data;

import com.dionglobal.trademax.mdp.protocol.MDPEquilibriumPrice;
import com.dionglobal.trademax.mdp.protocol.util.DataTypeUtils;

import java.math.BigDecimal;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * The auction equilibrium price of one instrument on one market. A push carries the whole state.
 */
public class EquilibriumPrice {

    /**
     * Null when the last push carried no equilibrium price.
     */
    private final ObjectProperty<BigDecimal> equilibriumPrice = new SimpleObjectProperty<>();
    private final ObjectProperty<BigDecimal> bestBidPremium = new SimpleObjectProperty<>();
    private final ObjectProperty<BigDecimal> bestAskPremium = new SimpleObjectProperty<>();
    private final ObjectProperty<Long> bestBidQuantity = new SimpleObjectProperty<>();
    private final ObjectProperty<Long> bestAskQuantity = new SimpleObjectProperty<>();

    public ObjectProperty<BigDecimal> equilibriumPriceProperty() {
        return equilibriumPrice;
    }

    public ObjectProperty<BigDecimal> bestBidPremiumProperty() {
        return bestBidPremium;
    }

    public ObjectProperty<BigDecimal> bestAskPremiumProperty() {
        return bestAskPremium;
    }

    public ObjectProperty<Long> bestBidQuantityProperty() {
        return bestBidQuantity;
    }

    public ObjectProperty<Long> bestAskQuantityProperty() {
        return bestAskQuantity;
    }

    public void updateFromPush(MDPEquilibriumPrice push) {
        // Every field is set on each push, so a field the push omits is cleared rather than
        // keeping an older value.
        equilibriumPrice.set(push.hasEquilibriumPrice() ? DataTypeUtils.decodeBigDecimal(push.getEquilibriumPrice()) : null);
        bestBidPremium.set(push.hasBestBidPremium() ? DataTypeUtils.decodeBigDecimal(push.getBestBidPremium()) : null);
        bestAskPremium.set(push.hasBestAskPremium() ? DataTypeUtils.decodeBigDecimal(push.getBestAskPremium()) : null);
        // 0 rather than null: SurplusVolumeBinding negates the ask quantity
        bestBidQuantity.set(push.hasBestBidQuantity() ? push.getBestBidQuantity() : 0L);
        // A push without an ask quantity sets 0 here, even if an earlier push carried a value.
        bestAskQuantity.set(push.hasBestAskQuantity() ? push.getBestAskQuantity() : 0L);
    }
}
