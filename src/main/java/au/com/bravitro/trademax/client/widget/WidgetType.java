package au.com.bravitro.trademax.client.widget;

/**
 * The kinds of widget, each with the title shown in its header.
 */
public enum WidgetType {
    WIDGET_FILLS("Fills"),
    WIDGET_FILLS_HISTORY("Fills History"),
    WIDGET_OPEN_ORDERS("Open Orders"),
    WIDGET_COMPLETED_ORDERS("Completed Orders");

    private final String title;

    WidgetType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
