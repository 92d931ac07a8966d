package au.com.bravitro.trademax.client.domain.types;

/**
 * Wire form of Order.TimeValidityType (same constant names).
 */
public enum TimeValidityTypeProxy {
    IMMEDIATE_OR_CANCEL,
    FILL_OR_KILL,
    GOOD_FOR_DAY,
    GOOD_TIL_CANCEL,
    DATE
}
