/*
 * Converts an instrument status from a push message into the client's matching enum constant. A
 * null status gives null.
 */
package au.com.bravitro.trademax.client.marketdata.data;

import com.dionglobal.trademax.mdp.protocol.MDPInstrumentStatus;

public enum CXAInstrumentStatusType {
    ACTIVE, HALTED, SUSPENDED;

    public static CXAInstrumentStatusType fromPush(MDPInstrumentStatus.Status mdpStatus) {
        if (mdpStatus == null) {
            return null;
        }

        switch (mdpStatus) {
        case ACTIVE:
            return ACTIVE;
        case HALTED:
            return HALTED;
        case SUSPENDED:
            return SUSPENDED;

        // Any push status without a matching constant throws, with the constant's name as the
        // message.
        default:
            throw new IllegalArgumentException(mdpStatus.name());
        }
    }
}
