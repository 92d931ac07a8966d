// Stand-in for the trading server (which cannot be had): AlertManagementContext.
package au.com.bravitro.trademax.stub.server;

import au.com.bravitro.trademax.client.domain.alerts.AlertProxy;

import java.util.List;

public class AlertManagementContextImpl extends Services {

    AlertManagementContextImpl(StubServer server, StubServer.Session session) {
        super(server, session);
    }

    public List<AlertProxy> getAlerts() {
        return state().alerts.stream().filter(a -> a.username.equals(session.username)).map(Proxies::alert).toList();
    }

    public Void addAlert(AlertProxy proxy) {
        StubState.Alert alert = new StubState.Alert();
        alert.id = state().nextAlertId++;
        alert.username = session.username;
        alert.active = true;
        state().alerts.add(copy(proxy, alert));
        return null;
    }

    public Void updateAlert(AlertProxy proxy) {
        copy(proxy, find(proxy.idProperty().get()));
        return null;
    }

    public Void removeAlert(Integer id) {
        state().alerts.remove(find(id));
        return null;
    }

    public Void activateAlert(Integer id) {
        find(id).active = true;
        return null;
    }

    public Void deactivateAlert(Integer id) {
        find(id).active = false;
        return null;
    }

    private StubState.Alert find(Integer id) {
        return state().alerts.stream().filter(a -> id == a.id && a.username.equals(session.username))
                .findFirst().orElseThrow();
    }

    private StubState.Alert copy(AlertProxy proxy, StubState.Alert alert) {
        alert.type = proxy.alertTypeProperty().get().name();
        alert.instrument = state().instruments.get(proxy.instrumentIdProperty().get());
        alert.description = proxy.descriptionProperty().get();
        alert.email = proxy.notifyByEmailProperty().get();
        alert.sms = proxy.notifyBySMSProperty().get();
        alert.conditionField = proxy.conditionFieldProperty().get();
        alert.conditionOperator = proxy.conditionOperatorProperty().get();
        alert.conditionValue = proxy.conditionValueProperty().get();
        return alert;
    }
}
