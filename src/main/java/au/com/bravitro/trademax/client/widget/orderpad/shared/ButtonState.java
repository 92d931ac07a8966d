package au.com.bravitro.trademax.client.widget.orderpad.shared;

import javafx.scene.control.Button;

/**
 * Disables buttons while a request is in flight and then gives each its earlier state back.
 */
public class ButtonState {

    private final Button[] buttons;
    private final boolean[] wasDisabled;

    public ButtonState(Button... buttons) {
        this.buttons = buttons;
        wasDisabled = new boolean[buttons.length];
    }

    public void disable() {
        for (int i = 0; i < buttons.length; i++) {
            wasDisabled[i] = buttons[i].isDisable();
            buttons[i].setDisable(true);
        }
    }

    public void restore() {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setDisable(wasDisabled[i]);
        }
    }
}
