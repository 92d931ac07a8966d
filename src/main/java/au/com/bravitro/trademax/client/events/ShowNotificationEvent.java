package au.com.bravitro.trademax.client.events;

/**
 * Posted on the event bus to show a message in the main window's notification area.
 */
public class ShowNotificationEvent {

    private final String title;
    private final String message;

    public ShowNotificationEvent(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public ShowNotificationEvent(String message) {
        this(null, message);
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
