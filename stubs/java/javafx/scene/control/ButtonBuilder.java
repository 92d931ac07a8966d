// Stands in for JavaFX 8's javafx.scene.control.ButtonBuilder, removed in later JavaFX (works with JavaFX on the classpath).
package javafx.scene.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;

/**
 * Builds a Button from the properties given; unset properties keep the Button's defaults.
 */
public class ButtonBuilder<B extends ButtonBuilder<B>> {

    private Double minWidth;
    private Double minHeight;
    private Double maxWidth;
    private Double maxHeight;
    private Double prefWidth;
    private Double prefHeight;
    private Boolean focusTraversable;
    private final List<String> styleClass = new ArrayList<String>();
    private Node graphic;
    private Tooltip tooltip;

    protected ButtonBuilder() {
    }

    @SuppressWarnings("rawtypes")
    public static ButtonBuilder<?> create() {
        return new ButtonBuilder();
    }

    public B minWidth(double value) {
        minWidth = value;
        return self();
    }

    public B minHeight(double value) {
        minHeight = value;
        return self();
    }

    public B maxWidth(double value) {
        maxWidth = value;
        return self();
    }

    public B maxHeight(double value) {
        maxHeight = value;
        return self();
    }

    public B prefWidth(double value) {
        prefWidth = value;
        return self();
    }

    public B prefHeight(double value) {
        prefHeight = value;
        return self();
    }

    public B focusTraversable(boolean value) {
        focusTraversable = value;
        return self();
    }

    public B styleClass(String... values) {
        styleClass.addAll(Arrays.asList(values));
        return self();
    }

    public B graphic(Node value) {
        graphic = value;
        return self();
    }

    public B tooltip(Tooltip value) {
        tooltip = value;
        return self();
    }

    public Button build() {
        Button button = new Button();
        if (minWidth != null) {
            button.setMinWidth(minWidth);
        }
        if (minHeight != null) {
            button.setMinHeight(minHeight);
        }
        if (maxWidth != null) {
            button.setMaxWidth(maxWidth);
        }
        if (maxHeight != null) {
            button.setMaxHeight(maxHeight);
        }
        if (prefWidth != null) {
            button.setPrefWidth(prefWidth);
        }
        if (prefHeight != null) {
            button.setPrefHeight(prefHeight);
        }
        if (focusTraversable != null) {
            button.setFocusTraversable(focusTraversable);
        }
        button.getStyleClass().addAll(styleClass);
        if (graphic != null) {
            button.setGraphic(graphic);
        }
        if (tooltip != null) {
            button.setTooltip(tooltip);
        }
        return button;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }
}
