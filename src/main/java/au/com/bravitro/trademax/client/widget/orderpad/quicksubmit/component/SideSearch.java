package au.com.bravitro.trademax.client.widget.orderpad.quicksubmit.component;

import au.com.bravitro.trademax.client.orders.Order;

import java.util.Arrays;

import javafx.util.StringConverter;

/**
 * Finds Buy or Sell; "b" and "s" are enough.
 */
public class SideSearch extends EnumOptionSearch<Order.SideType> {

    public SideSearch() {
        super(Arrays.asList(Order.SideType.BUY, Order.SideType.SELL), new StringConverter<Order.SideType>() {
            @Override
            public String toString(Order.SideType side) {
                if (side == null) {
                    return "";
                }
                String name = side.name();
                return name.charAt(0) + name.substring(1).toLowerCase();
            }

            @Override
            public Order.SideType fromString(String text) {
                return null;
            }
        });
    }
}
