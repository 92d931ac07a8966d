/*
 * Checks that a PriceData built as an index ignores the bid and turnover a push carries, and
 * derives its percentage change from last price and points change.
 */
package au.com.bravitro.trademax.client.marketdata.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dionglobal.trademax.mdp.protocol.MDPPriceData;
import com.dionglobal.trademax.mdp.protocol.util.DataTypeUtils;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class PriceDataTest {

    @Test
    void anIndexTakesNoBidOrTurnoverAndWorksItsPercentageFromLastLessPointsChange() {
        PriceData index = new PriceData(null, true);
        index.updateFromPush(MDPPriceData.newBuilder().setLastPrice(DataTypeUtils.encodeBigDecimal(new BigDecimal("7050")))
                .setPointsChangeSinceOpen(DataTypeUtils.encodeBigDecimal(new BigDecimal("50")))
                .setBestBid(DataTypeUtils.encodeBigDecimal(BigDecimal.ONE)).setTurnover(10).buildPartial());
        assertNull(index.bestBidProperty().get());
        assertNull(index.turnoverProperty().get());
        // 50 / (7050 − 50) × 100 = 0.714…, held at two decimal places as 0.71.
        assertEquals(new BigDecimal("0.71"), index.percentageChangeProperty().get());
    }
}
