package au.com.bravitro.trademax.client.support;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.util.Callback;

/**
 * Builds CSV text from a table: a header line of the visible columns' texts, then one line per row
 * with each visible column's value. The rows are the table's items, or the list given to the
 * constructor (rows that need not be in the table). A column override gives a column's value
 * instead of its cell value factory.
 */
public class TableViewStringGenerator<S> {

    private static final String LINE_SEPARATOR = "\r\n";

    private final TableView<S> tableView;
    private final List<S> rows;
    private final Map<TableColumn<S, ?>, Callback<S, Object>> overrides = new IdentityHashMap<TableColumn<S, ?>, Callback<S, Object>>();

    public TableViewStringGenerator(TableView<S> tableView) {
        this(tableView, null);
    }

    public TableViewStringGenerator(TableView<S> tableView, List<S> rows) {
        this.tableView = tableView;
        this.rows = rows;
    }

    public void addColumnOverride(TableColumn<S, ?> column, Callback<S, Object> valueCallback) {
        overrides.put(column, valueCallback);
    }

    public TableView<S> getTableView() {
        return tableView;
    }

    /**
     * The CSV text; Date values are written with the given format, null values as empty fields.
     */
    public String generate(DateFormat dateFormat) {
        List<TableColumn<S, ?>> columns = new ArrayList<TableColumn<S, ?>>(tableView.getVisibleLeafColumns());
        List<S> items = rows != null ? rows : new ArrayList<S>(tableView.getItems());

        StringBuilder csv = new StringBuilder();
        List<String> fields = new ArrayList<String>();
        for (TableColumn<S, ?> column : columns) {
            fields.add(column.getText());
        }
        appendLine(csv, fields);

        for (S row : items) {
            fields.clear();
            for (TableColumn<S, ?> column : columns) {
                fields.add(toText(valueOf(column, row), dateFormat));
            }
            appendLine(csv, fields);
        }
        return csv.toString();
    }

    private Object valueOf(TableColumn<S, ?> column, S row) {
        Callback<S, Object> override = overrides.get(column);
        if (override != null) {
            return override.call(row);
        }
        // getCellObservableValue(item) runs the column's cell value factory on the item itself, so it
        // also serves rows that are not in the table.
        ObservableValue<?> value = column.getCellObservableValue(row);
        return value != null ? value.getValue() : null;
    }

    private static String toText(Object value, DateFormat dateFormat) {
        if (value == null) {
            return "";
        } else if (value instanceof java.util.Date) {
            return dateFormat != null ? dateFormat.format((java.util.Date) value) : value.toString();
        } else if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value.toString();
    }

    private static void appendLine(StringBuilder csv, List<String> fields) {
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                csv.append(',');
            }
            csv.append(quote(fields.get(i)));
        }
        csv.append(LINE_SEPARATOR);
    }

    private static String quote(String field) {
        if (field == null) {
            return "";
        }
        if (field.indexOf(',') >= 0 || field.indexOf('"') >= 0 || field.indexOf('\n') >= 0 || field.indexOf('\r') >= 0) {
            return '"' + field.replace("\"", "\"\"") + '"';
        }
        return field;
    }
}
