// Stand-in for the trading server (which cannot be had): AlertManagementContext, the user's alerts.
package au.com.bravitro.trademax.stub.server;

import au.com.bravitro.trademax.client.domain.alerts.AlertProxy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AlertManagementContextImpl extends Services {

    AlertManagementContextImpl(StubServer server, StubServer.Session session) {
        super(server, session);
    }

    public List<AlertProxy> getAlerts() {
        List<AlertProxy> alerts = new ArrayList<>();
        for (StubState.Alert alert : state().alerts) {
            if (alert.username.equals(session.username)) {
                alerts.add(Proxies.alert(alert));
            }
        }
        return alerts;
    }

    public Void addAlert(AlertProxy proxy) {
        StubState.Alert alert = new StubState.Alert();
        alert.id = state().nextAlertId++;
        alert.username = session.username;
        alert.active = true;
        copy(proxy, alert);
        state().alerts.add(alert);
        return null;
    }

    public Void updateAlert(AlertProxy proxy) {
        copy(proxy, find((Integer) Props.get(proxy, "id")));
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
        for (StubState.Alert alert : state().alerts) {
            if (id != null && alert.id == id && alert.username.equals(session.username)) {
                return alert;
            }
        }
        throw new IllegalArgumentException("Unknown alert " + id);
    }

    private void copy(AlertProxy proxy, StubState.Alert alert) {
        Object type = Props.get(proxy, "alertType");
        if (type == null) {
            throw new IllegalArgumentException("The alert type is required");
        }
        Integer instrumentId = (Integer) Props.get(proxy, "instrumentId");
        StubState.Instrument instrument = instrumentId == null ? null : state().instruments.get(instrumentId);
        if (instrument == null) {
            throw new IllegalArgumentException("Unknown instrument for the alert");
        }
        alert.type = type.toString();
        alert.instrument = instrument;
        alert.description = Props.string(proxy, "description");
        if (alert.description == null || alert.description.isEmpty()) {
            alert.description = alert.type.equals("COMPANY_NEWS") ? "Company announcements for " + instrument.code
                    : instrument.code + " " + Props.string(proxy, "conditionField") + " "
                            + Props.string(proxy, "conditionOperator") + " " + Props.string(proxy, "conditionValue");
        }
        Object active = Props.get(proxy, "active");
        if (active != null) {
            alert.active = (Boolean) active;
        }
        alert.email = Boolean.TRUE.equals(Props.get(proxy, "notifyByEmail"));
        alert.sms = Boolean.TRUE.equals(Props.get(proxy, "notifyBySMS"));
        alert.conditionField = Props.string(proxy, "conditionField");
        alert.conditionOperator = Props.string(proxy, "conditionOperator");
        alert.conditionValue = (BigDecimal) Props.get(proxy, "conditionValue");
    }
}
