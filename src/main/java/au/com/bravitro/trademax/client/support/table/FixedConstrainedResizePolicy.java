package au.com.bravitro.trademax.client.support.table;

import javafx.scene.control.TableView;
import javafx.util.Callback;

/**
 * The column resize policy for tables that fill their width: columns share the table's width and
 * resizing one column takes the space from the last column instead of adding a horizontal scroll.
 */
public final class FixedConstrainedResizePolicy {

    private FixedConstrainedResizePolicy() {
    }

    public static Callback<TableView.ResizeFeatures, Boolean> getInstance() {
        return TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN;
    }
}
