package au.com.bravitro.trademax.client.widget.orders;

/** Ticks operator-working order lines; the orders tabs' presenters take it, and nothing in this client calls it. */
public class OperatorWorkingTickHelper {
}
