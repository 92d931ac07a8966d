package au.com.bravitro.trademax.client.widget.allocations;

/** Order allocations; the orders tabs' presenters take a provider of it, and nothing in this client opens it. */
public class OrderAllocationsPresenter {
}
