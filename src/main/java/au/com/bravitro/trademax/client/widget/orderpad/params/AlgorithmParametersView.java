package au.com.bravitro.trademax.client.widget.orderpad.params;

import au.com.bravitro.trademax.client.domain.types.StrategyTypeProxy;
import au.com.bravitro.trademax.client.support.fxmvp.AbstractFXView;
import au.com.bravitro.trademax.client.support.fxmvp.FXBinder;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * A strategy choice and editable attribute/value rows.
 */
public class AlgorithmParametersView extends AbstractFXView<AlgorithmParametersPresenter> {

    @FXML
    private ComboBox<StrategyTypeProxy> strategy;

    @FXML
    private VBox attributeRows;

    @FXML
    private Button addButton;

    @FXML
    private Button saveButton;

    private boolean editable = true;

    public AlgorithmParametersView() {
        initWidget(FXBinder.createAndBindUi(this));
    }

    ComboBox<StrategyTypeProxy> getStrategy() {
        return strategy;
    }

    void clearRows() {
        attributeRows.getChildren().clear();
    }

    void addRow(String attribute, String value) {
        TextField attributeField = new TextField(attribute);
        attributeField.setPromptText("Attribute");
        TextField valueField = new TextField(value);
        valueField.setPromptText("Value");
        HBox.setHgrow(valueField, Priority.ALWAYS);
        HBox row = new HBox(6, attributeField, valueField);
        Button removeButton = new Button("Remove");
        removeButton.setOnAction(event -> attributeRows.getChildren().remove(row));
        row.getChildren().add(removeButton);
        row.setDisable(!editable);
        attributeRows.getChildren().add(row);
    }

    /**
     * Each row as {attribute, value}.
     */
    List<String[]> getRows() {
        List<String[]> rows = new ArrayList<>();
        for (Node node : attributeRows.getChildren()) {
            HBox row = (HBox) node;
            rows.add(new String[]{((TextField) row.getChildren().get(0)).getText(), ((TextField) row.getChildren().get(1)).getText()});
        }
        return rows;
    }

    void setEditable(boolean editable) {
        this.editable = editable;
        strategy.setDisable(!editable);
        addButton.setDisable(!editable);
        saveButton.setDisable(!editable);
        for (Node row : attributeRows.getChildren()) {
            row.setDisable(!editable);
        }
    }

    public void onAdd(ActionEvent event) {
        getPresenter().addRow();
    }

    public void onSave(ActionEvent event) {
        getPresenter().save();
    }

    public void onCancel(ActionEvent event) {
        getPresenter().dismiss();
    }
}
