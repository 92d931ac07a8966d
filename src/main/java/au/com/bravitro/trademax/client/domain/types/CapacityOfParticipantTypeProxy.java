package au.com.bravitro.trademax.client.domain.types;

/**
 * The capacity in which the participant acts on an order (a regulatory field).
 */
public enum CapacityOfParticipantTypeProxy {
    AGENCY,
    PRINCIPAL,
    MIXED
}
