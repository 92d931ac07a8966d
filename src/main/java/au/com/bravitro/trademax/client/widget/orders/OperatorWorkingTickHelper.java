package au.com.bravitro.trademax.client.widget.orders;

/** Ticks operator-working order lines; no job does. */
public class OperatorWorkingTickHelper {
}
