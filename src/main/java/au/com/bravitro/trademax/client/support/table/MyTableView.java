/*
 * A TableView whose empty state shows the text "No content" in place of the default placeholder.
 */
package au.com.bravitro.trademax.client.support.table;

import javafx.scene.control.Label;
import javafx.scene.control.TableView;

public class MyTableView<S> extends TableView<S> {

    public MyTableView() {
        setPlaceholder(new Label("No content"));
    }
}
