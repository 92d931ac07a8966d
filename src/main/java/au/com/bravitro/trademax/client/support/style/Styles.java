package au.com.bravitro.trademax.client.support.style;

import javafx.scene.control.TableColumn;

public final class Styles {

    private Styles() {
    }

    /** The stylesheet left-aligns the header of columns with this style class. */
    public static void alignHeaderLeft(TableColumn<?, ?> column) {
        column.getStyleClass().add("align-header-left");
    }
}
