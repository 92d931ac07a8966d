/*
 * Builds icon nodes from SVG path data for the screens.
 */
package au.com.bravitro.trademax.client.desktop;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.shape.SVGPath;

public final class ComponentIcons {

    private ComponentIcons() {
    }

    /** A circular arrow, 12 pixels square. */
    public static Node makeRefreshIcon() {
        SVGPath icon = new SVGPath();
        icon.setContent("M17.65 6.35A8 8 0 1 0 19.73 14h-2.08A6 6 0 1 1 12 6c1.66 0 3.14.69 4.22 1.78L13 11h7V4z");
        icon.setScaleX(0.5);
        icon.setScaleY(0.5);
        icon.getStyleClass().add("refresh-icon");
        // The Group's layout bounds include the half scale; a bare SVGPath would be laid out at
        // its unscaled size.
        return new Group(icon);
    }
}
