package au.com.bravitro.trademax.client.marketdata.data;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javafx.beans.binding.ObjectBinding;
import javafx.beans.value.ObservableValue;

/**
 * Volume-weighted average price: total traded value divided by total volume, recomputed when
 * either input changes.
 */
public class VwapBinding extends ObjectBinding<BigDecimal> {
    private final ObservableValue<BigDecimal> totalValueProperty;
    private final ObservableValue<Long> totalVolumeProperty;

    public VwapBinding(final ObservableValue<BigDecimal> totalValueProperty,
                       final ObservableValue<Long> totalVolumeProperty) {
        this.totalValueProperty = totalValueProperty;
        this.totalVolumeProperty = totalVolumeProperty;

        bind(totalValueProperty, totalVolumeProperty);
    }

    @Override
    public void dispose() {
        super.dispose();
        unbind(totalValueProperty, totalVolumeProperty);
    }

    @Override
    protected BigDecimal computeValue() {
        final BigDecimal totalValue = totalValueProperty.getValue();
        final Long totalVolume = totalVolumeProperty.getValue();
        // Null when either input is missing or volume is zero, so there is no division by zero.
        // Kept to three decimal places, the precision of the market's prices: e.g. 10512.00 / 1000 =
        // 10.512 and 45.00 / 1000 = 0.045, rounding HALF_UP beyond that.
        if (totalVolume != null && totalValue != null && totalVolume > 0) {
            return totalValue.divide(BigDecimal.valueOf(totalVolume), 3, RoundingMode.HALF_UP);
        }
        return null;
    }

}
