/*
 * Adapts four history and day-book proxy bean types to the client's HasOrderLegs, and order leg
 * proxies to OrderLeg, wrapping some results in read-only JavaFX observables. Each bean adapter
 * reads its bean lazily: getLegs, getInstrumentId and getSecurityCode query the bean's properties
 * on each call, and getLegs rebuilds the leg list through convertList. Side and position proxies
 * map one to one onto the Order enums, and null stays null.
 */
package au.com.bravitro.trademax.client.marketdata.support;

import au.com.bravitro.trademax.client.domain.advice.DayBookEntryBeanProxy;
import au.com.bravitro.trademax.client.domain.advice.RoaHistoryBeanProxy;
import au.com.bravitro.trademax.client.domain.trading.OrderHistoryBeanProxy;
import au.com.bravitro.trademax.client.domain.trading.OrderInstructionHistoryBeanProxy;
import au.com.bravitro.trademax.client.domain.trading.OrderLegProxy;
import au.com.bravitro.trademax.client.domain.types.PositionTypeProxy;
import au.com.bravitro.trademax.client.domain.types.SideTypeProxy;
import au.com.bravitro.trademax.client.marketdata.data.InstrumentId;
import au.com.bravitro.trademax.client.orders.HasOrderLegs;
import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.orders.OrderLeg;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;

public class OrderLegsUtil
{
  /**
   * A null bean gives a null observable, not a wrapper holding null, so callers must check for
   * null.
   */
  public static ObservableValue<HasOrderLegs> convert(final OrderInstructionHistoryBeanProxy bean)
  {
    if(bean == null)
    {
      return null;
    }
    else
    {
      // The wrapped adapter is never replaced, so the observable fires no change events even
      // though the values it reads follow the bean.
      return new ReadOnlyObjectWrapper<>(new HasOrderLegs(){
        @Override
        public List<OrderLeg> getLegs()
        {
          // Each call builds a new list of new OrderLeg objects, so two calls never return the
          // same list instance.
          return convertList(bean.legsProperty());
        }
        @Override
        public InstrumentId getInstrumentId()
        {
          return InstrumentId.fromProperty(bean.instrumentIdProperty());
        }
        @Override
        public String getSecurityCode()
        {
          return bean.securityCodeProperty().getValue();
        }
      });
    }
  }

  /**
   * Same null rule and lazy adapter as the instruction-history overload, reading an ROA history
   * bean.
   */
  public static ObservableValue<HasOrderLegs> convert(final RoaHistoryBeanProxy bean)
  {
    if(bean == null)
    {
      return null;
    }
    else
    {
      return new ReadOnlyObjectWrapper<>(new HasOrderLegs(){
        @Override
        public List<OrderLeg> getLegs()
        {
          return convertList(bean.legsProperty());
        }
        @Override
        public InstrumentId getInstrumentId()
        {
          return InstrumentId.fromProperty(bean.instrumentIdProperty());
        }
        @Override
        public String getSecurityCode()
        {
          return bean.securityCodeProperty().getValue();
        }
      });
    }
  }

  /**
   * Same null rule and lazy adapter, reading a day book entry bean.
   */
  public static ObservableValue<HasOrderLegs> convert(final DayBookEntryBeanProxy bean)
  {
    if(bean == null)
    {
      return null;
    }
    else
    {
      return new ReadOnlyObjectWrapper<>(new HasOrderLegs(){
        @Override
        public List<OrderLeg> getLegs()
        {
          return convertList(bean.legsProperty());
        }
        @Override
        public InstrumentId getInstrumentId()
        {
          return InstrumentId.fromProperty(bean.instrumentIdProperty());
        }
        @Override
        public String getSecurityCode()
        {
          return bean.securityCodeProperty().getValue();
        }
      });
    }
  }

  /**
   * Same null rule and lazy adapter, reading an order history bean.
   */
  public static ObservableValue<HasOrderLegs> convert(final OrderHistoryBeanProxy bean)
  {
    if(bean == null)
    {
      return null;
    }
    else
    {
      return new ReadOnlyObjectWrapper<>(new HasOrderLegs(){
        @Override
        public List<OrderLeg> getLegs()
        {
          return convertList(bean.legsProperty());
        }
        @Override
        public InstrumentId getInstrumentId()
        {
          return InstrumentId.fromProperty(bean.instrumentIdProperty());
        }
        @Override
        public String getSecurityCode()
        {
          return bean.securityCodeProperty().getValue();
        }
      });
    }
  }

  
  /**
   * Joins the security code and the exchange display name with a dot, for example "ABC" and "X"
   * give "ABC.X". The result is a snapshot that does not follow later changes to the leg.
   */
  public static StringProperty getSecurityAndExchangeCodeProperty(OrderLegProxy orderLeg)
  {
    return new ReadOnlyStringWrapper(orderLeg.securityCodeProperty().getValue() + "." + orderLeg.exchangeProperty().getValue().getDisplayName());
  }

  /**
   * The list is converted once here, so the observable holds a snapshot of the proxies as they
   * were at call time.
   */
  public static ObservableValue<List<OrderLeg>> convertObservableList(List<OrderLegProxy> proxies)
  {
    return new ReadOnlyObjectWrapper<>(convertList(proxies));
  }

  public static List<OrderLeg> convertList(List<OrderLegProxy> proxies)
  {
    // Leg order is kept, and the list is sized to the proxy count up front.
    List<OrderLeg> converted = new ArrayList<>(proxies.size());
    for (OrderLegProxy proxy : proxies)
    {
      converted.add(convert(proxy));
    }
    return converted;
  }

  public static OrderLeg convert(OrderLegProxy proxy)
  {
    // The ratio is narrowed to int with intValue. Side and position go through the null-tolerant
    // mappers below, and the other values are copied as they are.
    return new OrderLeg(InstrumentId.fromProperty(proxy.instrumentIdProperty()),
        proxy.exchangeProperty().getValue(), proxy.securityCodeProperty().getValue(), proxy.instrumentDescriptionProperty().getValue(),
        proxy.ratioProperty().getValue().intValue(), side(proxy.sideProperty().getValue()), position(proxy.positionProperty().getValue()),
        proxy.priceProperty().getValue(), proxy.instrumentCodeSecurityCodeProperty().getValue());
  }

  private static Order.SideType side(SideTypeProxy proxy)
  {
    if (proxy != null)
    {
      switch (proxy)
      {
        case BUY:
          return Order.SideType.BUY;
        case SELL:
          return Order.SideType.SELL;
        default:
          // A side constant other than BUY or SELL throws instead of mapping to null.
          throw new IllegalStateException();
      }
    }
    else
    {
      // A missing side stays null in the resulting OrderLeg.
      return null;
    }
  }

  private static Order.PositionType position(PositionTypeProxy proxy)
  {
    if (proxy != null)
    {
      switch (proxy)
      {
        case OPEN:
          return Order.PositionType.OPEN;
        case CLOSE:
          return Order.PositionType.CLOSE;
        default:
          // A position constant other than OPEN or CLOSE throws instead of mapping to null.
          throw new IllegalStateException();
      }
    }
    else
    {
      return null;
    }
  }
}
