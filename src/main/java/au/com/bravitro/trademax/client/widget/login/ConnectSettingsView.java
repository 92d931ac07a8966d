/*
 * Maps every ClientSetting to the control whose fx:id equals the setting's string form: a check
 * box holding "true" or "false", a combo box of strings, or a text field. show copies values into
 * the controls and store copies them back. A setting with no matching control, or with a control
 * of another kind, is skipped both ways.
 */
package au.com.bravitro.trademax.client.widget.login;

import au.com.bravitro.trademax.client.settings.ClientSetting;
import au.com.bravitro.trademax.client.settings.ClientSettings;
import au.com.bravitro.trademax.client.support.fxmvp.AbstractFXView;
import au.com.bravitro.trademax.client.support.fxmvp.FXBinder;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

/** Each setting is edited by the control whose fx:id is the setting's name. */
public class ConnectSettingsView extends AbstractFXView<ConnectSettingsPresenter> {

    public ConnectSettingsView() {
        initWidget(FXBinder.createAndBindUi(this));
    }

    @SuppressWarnings("unchecked")
    public void show(ClientSettings settings) {
        for (ClientSetting setting : ClientSetting.values()) {
            // lookup searches the bound node tree by id and returns null when nothing matches,
            // which every instanceof check below rejects.
            Node control = asNode().lookup("#" + setting);
            String value = settings.get(setting);
            if (control instanceof CheckBox box) {
                // parseBoolean gives false for null and for anything other than "true" in any
                // letter case.
                box.setSelected(Boolean.parseBoolean(value));
            } else if (control instanceof ComboBox<?> box) {
                ((ComboBox<String>) box).setValue(value);
            } else if (control instanceof TextField field) {
                field.setText(value);
            }
        }
    }

    public void store(ClientSettings settings) {
        for (ClientSetting setting : ClientSetting.values()) {
            Node control = asNode().lookup("#" + setting);
            if (control instanceof CheckBox box) {
                // The check box state is stored as the text "true" or "false".
                settings.set(setting, "" + box.isSelected());
            } else if (control instanceof ComboBox<?> box) {
                // The cast expects the combo to hold strings; a non-string value would throw
                // ClassCastException here.
                settings.set(setting, (String) box.getValue());
            } else if (control instanceof TextField field) {
                settings.set(setting, field.getText());
            }
        }
    }

    public void onSave() {
        getPresenter().save();
    }

    public void onCancel() {
        getPresenter().dismiss();
    }
}
