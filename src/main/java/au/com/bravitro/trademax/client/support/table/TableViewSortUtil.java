/*
 * getSortSpec writes the same text that setSortSpec reads, so a saved sort can be restored as long
 * as the table keeps the same top-level columns.
 */
package au.com.bravitro.trademax.client.support.table;

import java.util.stream.Collectors;

import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * A table's sort as text: "columnIndex:SORT_TYPE,..." in sort order.
 */
public final class TableViewSortUtil {

    private TableViewSortUtil() {
    }

    public static String getSortSpec(TableView<?> tableView) {
        // Example: sorting by column 2 descending, then column 0 ascending, gives
        // "2:DESCENDING,0:ASCENDING"; indexes count top-level columns only.
        return tableView.getSortOrder().stream().map(column -> tableView.getColumns().indexOf(column) + ":" + column.getSortType())
                .collect(Collectors.joining(","));
    }

    /** Replaces the sort order; an empty spec leaves it as it is. */
    public static void setSortSpec(TableView<?> tableView, String sortSpec) {
        set(tableView, sortSpec);
    }

    /**
     * A generic helper, so the column and the table share the row type S, which the wildcard in
     * setSortSpec cannot express.
     */
    private static <S> void set(TableView<S> tableView, String sortSpec) {
        if (!sortSpec.isEmpty()) {
            tableView.getSortOrder().clear();
            for (String entry : sortSpec.split(",")) {
                // Each entry is an index and a sort type split at ':'; for example, "1:ASCENDING"
                // sorts column 1 ascending. An index out of range or an unknown type throws.
                TableColumn<S, ?> column = tableView.getColumns().get(Integer.parseInt(entry.split(":")[0]));
                column.setSortType(TableColumn.SortType.valueOf(entry.split(":")[1]));
                tableView.getSortOrder().add(column);
            }
        }
    }
}
