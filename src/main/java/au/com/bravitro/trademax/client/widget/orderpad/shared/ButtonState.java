package au.com.bravitro.trademax.client.widget.orderpad.shared;

import javafx.scene.control.Button;

/**
 * Disables a set of buttons while a request is in flight and puts back the disabled state each
 * had before.
 */
public class ButtonState {

    private final Button[] buttons;
    private final boolean[] wasDisabled;

    public ButtonState(Button... buttons) {
        this.buttons = buttons;
        this.wasDisabled = new boolean[buttons.length];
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
