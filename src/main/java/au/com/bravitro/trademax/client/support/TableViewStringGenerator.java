/*
 * Builds CSV text from a TableView, with columns in the table's visible leaf order. Values come
 * from each column's cell value factory unless a callback was registered for that column. Dates
 * use the caller's DateFormat, BigDecimals their plain string with no exponent, and nulls an empty
 * field. Every line, the header included, ends in CRLF.
 */
package au.com.bravitro.trademax.client.support;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.util.Callback;

/**
 * CSV text of a table: a header of the visible columns' texts, then a line per row (the table's
 * items, or the rows given) of each column's value, or its override's.
 */
public class TableViewStringGenerator<S> {

    private final TableView<S> tableView;
    /**
     * The single-argument constructor passes the table's own items list; the other lets callers
     * export rows that differ from the ones shown.
     */
    private final List<S> rows;
    private final Map<TableColumn<S, ?>, Callback<S, Object>> overrides = new HashMap<>();

    public TableViewStringGenerator(TableView<S> tableView) {
        this(tableView, tableView.getItems());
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

    public String generate(DateFormat dateFormat) {
        StringBuilder csv = new StringBuilder(line(column -> column.getText()));
        for (S row : rows) {
            csv.append(line(column -> {
                ObservableValue<?> cell = column.getCellObservableValue(row);
                // An override wins even when it returns null, and a column whose cell observable
                // is null gives an empty field.
                Object value = overrides.containsKey(column) ? overrides.get(column).call(row) : cell == null ? null : cell.getValue();
                return value instanceof Date ? dateFormat.format(value)
                        : value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value == null ? "" : value.toString();
            }));
        }
        return csv.toString();
    }

    private String line(Function<TableColumn<S, ?>, String> text) {
        // Fields containing a comma, quote, CR or LF are wrapped in quotes with inner quotes
        // doubled, so 5" x 2 becomes "5"" x 2". The (?s) flag lets the dot cross line breaks, so
        // multi-line text still matches as a whole.
        return tableView.getVisibleLeafColumns().stream().map(text)
                .map(field -> field.matches("(?s).*[,\"\r\n].*") ? '"' + field.replace("\"", "\"\"") + '"' : field)
                .collect(Collectors.joining(",", "", "\r\n"));
    }
}
