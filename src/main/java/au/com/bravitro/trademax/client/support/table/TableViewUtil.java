package au.com.bravitro.trademax.client.support.table;

import javafx.scene.control.TableView;

public final class TableViewUtil {

    private TableViewUtil() {
    }

    /** Lets go of the table's rows, sort order and columns. */
    public static void destroy(TableView<?> tableView) {
        tableView.getItems().clear();
        tableView.getSortOrder().clear();
        tableView.getColumns().clear();
    }
}
