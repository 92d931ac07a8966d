package au.com.bravitro.trademax.client.support.table;

import javafx.collections.FXCollections;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

public final class TableViewUtil {

    private TableViewUtil() {
    }

    /**
     * Lets go of everything the table holds: its rows, sort order and columns (with their cell
     * value factories, which usually capture row data or listeners).
     */
    public static void destroy(TableView<?> tableView) {
        destroyTyped(tableView);
    }

    private static <S> void destroyTyped(TableView<S> tableView) {
        tableView.itemsProperty().unbind();
        tableView.setItems(FXCollections.<S>observableArrayList());
        tableView.getSortOrder().clear();
        for (TableColumn<S, ?> column : tableView.getColumns()) {
            column.setCellValueFactory(null);
        }
        tableView.getColumns().clear();
    }
}
