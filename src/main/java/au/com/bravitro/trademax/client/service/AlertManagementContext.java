package au.com.bravitro.trademax.client.service;

import au.com.bravitro.trademax.client.context.Request;
import au.com.bravitro.trademax.client.domain.alerts.AlertProxy;

import java.util.List;

/**
 * The user's market alerts. Alerts are addressed by their id.
 */
public interface AlertManagementContext {

    Request<List<AlertProxy>> getAlerts();

    Request<Void> addAlert(AlertProxy alert);

    /** Replaces the alert with the same id (description, condition, notification flags). */
    Request<Void> updateAlert(AlertProxy alert);

    Request<Void> removeAlert(Integer id);

    Request<Void> activateAlert(Integer id);

    Request<Void> deactivateAlert(Integer id);
}
