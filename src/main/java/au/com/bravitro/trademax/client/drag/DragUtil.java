package au.com.bravitro.trademax.client.drag;

import au.com.bravitro.trademax.client.marketdata.data.InstrumentId;

import javafx.scene.input.DragEvent;

/**
 * An instrument is dragged as the text of its id.
 */
public final class DragUtil {

    private DragUtil() {
    }

    /** Null when the drag carries no instrument id. */
    public static InstrumentId getInstrumentId(DragEvent dragEvent) {
        String text = dragEvent.getDragboard().getString();
        return text != null && text.trim().matches("\\d{1,9}") ? InstrumentId.forId(Integer.valueOf(text.trim())) : null;
    }
}
