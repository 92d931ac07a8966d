// Stands in for JavaFX 8's javafx.scene.control.ButtonBuilder, removed in later JavaFX.
package javafx.scene.control;

import javafx.scene.Node;

public class ButtonBuilder {

    private final Button button = new Button();

    public static ButtonBuilder create() {
        return new ButtonBuilder();
    }

    public ButtonBuilder minWidth(double value) {
        button.setMinWidth(value);
        return this;
    }

    public ButtonBuilder minHeight(double value) {
        button.setMinHeight(value);
        return this;
    }

    public ButtonBuilder maxWidth(double value) {
        button.setMaxWidth(value);
        return this;
    }

    public ButtonBuilder maxHeight(double value) {
        button.setMaxHeight(value);
        return this;
    }

    public ButtonBuilder prefWidth(double value) {
        button.setPrefWidth(value);
        return this;
    }

    public ButtonBuilder prefHeight(double value) {
        button.setPrefHeight(value);
        return this;
    }

    public ButtonBuilder focusTraversable(boolean value) {
        button.setFocusTraversable(value);
        return this;
    }

    public ButtonBuilder styleClass(String... values) {
        button.getStyleClass().addAll(values);
        return this;
    }

    public ButtonBuilder graphic(Node value) {
        button.setGraphic(value);
        return this;
    }

    public ButtonBuilder tooltip(Tooltip value) {
        button.setTooltip(value);
        return this;
    }

    /**
     * Each call returns the same Button, and later setter calls still change it; JavaFX 8's
     * ButtonBuilder made a new Button on every build().
     */
    public Button build() {
        return button;
    }
}
