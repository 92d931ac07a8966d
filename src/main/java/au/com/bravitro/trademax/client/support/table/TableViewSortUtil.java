package au.com.bravitro.trademax.client.support.table;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * Saves and restores a table's sort as text: "colKey:ASC,colKey2:DESC", in sort order, where a
 * column's key is its id, or its text when it has no id.
 */
public final class TableViewSortUtil {

    private TableViewSortUtil() {
    }

    public static String getSortSpec(TableView<?> tableView) {
        StringBuilder spec = new StringBuilder();
        for (TableColumn<?, ?> column : tableView.getSortOrder()) {
            if (spec.length() > 0) {
                spec.append(',');
            }
            spec.append(key(column)).append(':')
                    .append(column.getSortType() == TableColumn.SortType.DESCENDING ? "DESC" : "ASC");
        }
        return spec.toString();
    }

    /**
     * Replaces the sort order with the columns named in the spec; unknown keys are skipped. A null
     * or empty spec leaves the sort order as it is.
     */
    public static void setSortSpec(TableView<?> tableView, String sortSpec) {
        setSortSpecTyped(tableView, sortSpec);
    }

    private static <S> void setSortSpecTyped(TableView<S> tableView, String sortSpec) {
        if (sortSpec == null || sortSpec.trim().isEmpty()) {
            return;
        }
        List<TableColumn<S, ?>> sortOrder = new ArrayList<TableColumn<S, ?>>();
        for (String entry : sortSpec.split(",")) {
            int colon = entry.lastIndexOf(':');
            String key = colon >= 0 ? entry.substring(0, colon) : entry;
            String direction = colon >= 0 ? entry.substring(colon + 1) : "ASC";
            TableColumn<S, ?> column = find(tableView.getColumns(), key);
            if (column != null && !sortOrder.contains(column)) {
                column.setSortType("DESC".equalsIgnoreCase(direction)
                        ? TableColumn.SortType.DESCENDING : TableColumn.SortType.ASCENDING);
                sortOrder.add(column);
            }
        }
        tableView.getSortOrder().setAll(sortOrder);
    }

    private static <S> TableColumn<S, ?> find(List<TableColumn<S, ?>> columns, String key) {
        for (TableColumn<S, ?> column : columns) {
            if (key.equals(key(column))) {
                return column;
            }
            TableColumn<S, ?> nested = find(column.getColumns(), key);
            if (nested != null) {
                return nested;
            }
        }
        return null;
    }

    private static String key(TableColumn<?, ?> column) {
        return column.getId() != null ? column.getId() : String.valueOf(column.getText());
    }
}
