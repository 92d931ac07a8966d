package au.com.bravitro.trademax.client.support.style;

import javafx.scene.control.TableColumn;

public final class Styles {

    /** Style class put on a column; the stylesheet left-aligns the header label of such columns. */
    public static final String ALIGN_HEADER_LEFT = "align-header-left";

    private Styles() {
    }

    public static void alignHeaderLeft(TableColumn<?, ?> column) {
        if (!column.getStyleClass().contains(ALIGN_HEADER_LEFT)) {
            column.getStyleClass().add(ALIGN_HEADER_LEFT);
        }
    }
}
