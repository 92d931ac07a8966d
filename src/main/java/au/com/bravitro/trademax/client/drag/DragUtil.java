package au.com.bravitro.trademax.client.drag;

import au.com.bravitro.trademax.client.marketdata.data.InstrumentId;

import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;

/**
 * Reads what a drag carries. An instrument travels as its id, either under
 * {@link #INSTRUMENT_ID_FORMAT} (an Integer or its digits) or as a plain string of digits.
 */
public final class DragUtil {

    public static final DataFormat INSTRUMENT_ID_FORMAT = dataFormat("trademax/instrument-id");

    private DragUtil() {
    }

    /**
     * The instrument id the drag carries, or null when it carries none.
     */
    public static InstrumentId getInstrumentId(DragEvent dragEvent) {
        Dragboard dragboard = dragEvent.getDragboard();
        if (dragboard == null) {
            return null;
        }
        if (dragboard.hasContent(INSTRUMENT_ID_FORMAT)) {
            InstrumentId id = parse(dragboard.getContent(INSTRUMENT_ID_FORMAT));
            if (id != null) {
                return id;
            }
        }
        return dragboard.hasString() ? parse(dragboard.getString()) : null;
    }

    private static InstrumentId parse(Object content) {
        if (content instanceof Number) {
            return InstrumentId.forId(((Number) content).intValue());
        }
        if (content instanceof String) {
            String text = ((String) content).trim();
            if (text.matches("\\d{1,9}")) {
                return InstrumentId.forId(Integer.valueOf(text));
            }
        }
        return null;
    }

    /** A DataFormat can be created only once per id in a JVM. */
    private static DataFormat dataFormat(String id) {
        DataFormat existing = DataFormat.lookupMimeType(id);
        return existing != null ? existing : new DataFormat(id);
    }
}
