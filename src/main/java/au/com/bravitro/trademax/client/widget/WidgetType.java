/*
 * Lists the widget kinds; each carries the display title that getTitle returns.
 */
package au.com.bravitro.trademax.client.widget;

public enum WidgetType {
    WIDGET_FILLS("Fills"),
    WIDGET_FILLS_HISTORY("Fills History");

    private final String title;

    WidgetType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
