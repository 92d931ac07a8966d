package au.com.bravitro.trademax.client.support.table;

import javafx.scene.control.TableView;
import javafx.util.Callback;

/**
 * Columns share the table's width; resizing one takes the space from the last column.
 */
public final class FixedConstrainedResizePolicy {

    private FixedConstrainedResizePolicy() {
    }

    public static Callback<TableView.ResizeFeatures, Boolean> getInstance() {
        return TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN;
    }
}
