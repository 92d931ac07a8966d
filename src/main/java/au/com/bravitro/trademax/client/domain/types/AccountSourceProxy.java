package au.com.bravitro.trademax.client.domain.types;

/**
 * Where an account is held: with the broker itself or with a client back office.
 */
public enum AccountSourceProxy {
    BROKER,
    CLIENT
}
