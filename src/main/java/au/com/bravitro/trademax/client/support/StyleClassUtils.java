/*
 * Edits a node's style class list: adding checks first, so this helper never lists a class twice,
 * and removing drops every occurrence of each given name.
 */
package au.com.bravitro.trademax.client.support;

import javafx.scene.Node;

public final class StyleClassUtils {

    private StyleClassUtils() {
    }

    public static void removeAllStyleClasses(Node node, String... styleClasses) {
        node.getStyleClass().removeAll(styleClasses);
    }

    /** Adds the style class unless the node has it. */
    public static void addStyleClass(Node node, String styleClass) {
        if (!node.getStyleClass().contains(styleClass)) {
            node.getStyleClass().add(styleClass);
        }
    }
}
