package au.com.bravitro.trademax.client.domain.trading;

/**
 * A listing exchange: the exchange an instrument is listed on (its code reads "BHP.ASX").
 */
public enum Exchange {
    ASX("ASX"),
    NZX("NZX");

    private final String displayName;

    Exchange(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
