package au.com.bravitro.trademax.client.widget.orders;

/**
 * Ticks operator-working order lines. The order tabs are handed one, but no job ticks working lines.
 */
public class OperatorWorkingTickHelper {
}
