package au.com.bravitro.trademax.client.marketdata.data;

/**
 * A trading state shown for an instrument: its name and a numeric code (0 when there is none).
 */
public class TradingState {

    private final String name;
    private final int code;

    public TradingState(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }
}
