package au.com.bravitro.trademax.client.widget.allocations;

/** Order allocations; no job opens them. */
public class OrderAllocationsPresenter {
}
