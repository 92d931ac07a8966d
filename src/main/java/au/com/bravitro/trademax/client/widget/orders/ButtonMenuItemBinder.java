/*
 * Builds context-menu items that track buttons: each item's text and disabled state are bound to
 * its button, and choosing the item fires that button, so the menu and the button run the same
 * action.
 */
package au.com.bravitro.trademax.client.widget.orders;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;

/**
 * Menu items that mirror buttons: same text, disabled with the button, firing it when chosen.
 */
public final class ButtonMenuItemBinder {

    private ButtonMenuItemBinder() {
    }

    public static List<MenuItem> asMenuItems(Button... buttons) {
        List<MenuItem> menuItems = new ArrayList<>();
        for (Button button : buttons) {
            menuItems.add(asMenuItem(button));
        }
        return menuItems;
    }

    public static MenuItem asMenuItem(Button button) {
        MenuItem menuItem = new MenuItem();
        menuItem.textProperty().bind(button.textProperty());
        menuItem.disableProperty().bind(button.disableProperty());
        // Button.fire does nothing while the button is disabled.
        menuItem.setOnAction(event -> button.fire());
        return menuItem;
    }
}
