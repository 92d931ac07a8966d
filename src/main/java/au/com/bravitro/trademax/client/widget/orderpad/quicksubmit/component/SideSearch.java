/*
 * Offers only Buy and Sell, found by "Buy", "Sell" or the enum names; for example "s" gives Sell.
 */
package au.com.bravitro.trademax.client.widget.orderpad.quicksubmit.component;

import au.com.bravitro.trademax.client.orders.Order;

import java.util.List;

public class SideSearch extends OptionSearch<Order.SideType> {

    public SideSearch() {
        super(List.of(Order.SideType.BUY, Order.SideType.SELL), side -> side == Order.SideType.BUY ? "Buy" : "Sell");
    }
}
