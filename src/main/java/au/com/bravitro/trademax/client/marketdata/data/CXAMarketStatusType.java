package au.com.bravitro.trademax.client.marketdata.data;

/**
 * The Chi-X market status, by the names the server pushes.
 */
public enum CXAMarketStatusType {
    PRE_OPEN, OPEN, HALTED, RESUMED, CLOSED
}
