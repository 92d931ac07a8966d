package au.com.bravitro.trademax.client.desktop;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.shape.SVGPath;

/**
 * Small vector icons for component buttons.
 */
public final class ComponentIcons {

    /** A circular arrow, about 12 pixels square. */
    private static final String REFRESH_PATH =
            "M17.65 6.35C16.2 4.9 14.21 4 12 4c-4.42 0-7.99 3.58-7.99 8s3.57 8 7.99 8c3.73 0 6.84-2.55 "
            + "7.73-6h-2.08c-.82 2.33-3.04 4-5.65 4-3.31 0-6-2.69-6-6s2.69-6 6-6c1.66 0 3.14.69 4.22 "
            + "1.78L13 11h7V4l-2.35 2.35z";

    private ComponentIcons() {
    }

    public static Node makeRefreshIcon() {
        SVGPath icon = new SVGPath();
        icon.setContent(REFRESH_PATH);
        icon.setScaleX(0.5);
        icon.setScaleY(0.5);
        icon.getStyleClass().add("refresh-icon");
        // A Group lays out by its children's transformed bounds, so the icon takes its scaled size.
        return new Group(icon);
    }
}
