package au.com.bravitro.trademax.client.widget.allocations;

/**
 * Presenter of order allocations. The order tabs are handed a provider of it, but no job opens it.
 */
public class OrderAllocationsPresenter {
}
