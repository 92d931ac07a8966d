package au.com.bravitro.trademax.client.widget.login;

import au.com.bravitro.trademax.client.settings.ClientSetting;
import au.com.bravitro.trademax.client.settings.ClientSettings;
import au.com.bravitro.trademax.client.support.fxmvp.AbstractFXView;
import au.com.bravitro.trademax.client.support.fxmvp.FXBinder;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

public class ConnectSettingsView extends AbstractFXView<ConnectSettingsPresenter> {

    @FXML
    private TextField primaryServer;
    @FXML
    private TextField primaryPort;
    @FXML
    private ComboBox<String> primaryMode;
    @FXML
    private CheckBox primaryUseProxy;
    @FXML
    private TextField secondaryServer;
    @FXML
    private TextField secondaryPort;
    @FXML
    private ComboBox<String> secondaryMode;
    @FXML
    private CheckBox secondaryUseProxy;

    public ConnectSettingsView() {
        initWidget(FXBinder.createAndBindUi(this));
    }

    public void show(ClientSettings settings) {
        primaryServer.setText(settings.get(ClientSetting.CONNECT_SERVER));
        primaryPort.setText(settings.get(ClientSetting.CONNECT_PORT));
        primaryMode.setValue(settings.get(ClientSetting.CONNECT_MODE));
        primaryUseProxy.setSelected(Boolean.parseBoolean(settings.get(ClientSetting.CONNECT_USE_PROXY)));
        secondaryServer.setText(settings.get(ClientSetting.CONNECT_SERVER_SECONDARY));
        secondaryPort.setText(settings.get(ClientSetting.CONNECT_PORT_SECONDARY));
        secondaryMode.setValue(settings.get(ClientSetting.CONNECT_MODE_SECONDARY));
        secondaryUseProxy.setSelected(Boolean.parseBoolean(settings.get(ClientSetting.CONNECT_USE_PROXY_SECONDARY)));
    }

    public void store(ClientSettings settings) {
        settings.set(ClientSetting.CONNECT_SERVER, primaryServer.getText());
        settings.set(ClientSetting.CONNECT_PORT, primaryPort.getText());
        settings.set(ClientSetting.CONNECT_MODE, primaryMode.getValue());
        settings.set(ClientSetting.CONNECT_USE_PROXY, String.valueOf(primaryUseProxy.isSelected()));
        settings.set(ClientSetting.CONNECT_SERVER_SECONDARY, secondaryServer.getText());
        settings.set(ClientSetting.CONNECT_PORT_SECONDARY, secondaryPort.getText());
        settings.set(ClientSetting.CONNECT_MODE_SECONDARY, secondaryMode.getValue());
        settings.set(ClientSetting.CONNECT_USE_PROXY_SECONDARY, String.valueOf(secondaryUseProxy.isSelected()));
    }

    @FXML
    public void onSave(ActionEvent event) {
        getPresenter().save();
    }

    @FXML
    public void onCancel(ActionEvent event) {
        getPresenter().dismiss();
    }
}
