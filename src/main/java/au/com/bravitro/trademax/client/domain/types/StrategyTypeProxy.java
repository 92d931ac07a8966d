package au.com.bravitro.trademax.client.domain.types;

/**
 * Algorithm strategies offered by destinations that support algos.
 */
public enum StrategyTypeProxy {
    VWAP,
    TWAP,
    ICEBERG
}
