/*
 * Shows market alerts in a table and forwards button actions on the selected row to
 * AlertsPresenter. The constructor binds the FXML fields, maps each column to a property of
 * AlertProxy, and ties button enablement to the table selection. A listener mirrors the selected
 * alert's type into selectedAlertType so the edit button can be disabled for company news alerts.
 * The presenter supplies the item list through setAlerts and uses getSelectedAlertId and
 * selectAlertById to keep the selection across a reload.
 */
package au.com.bravitro.trademax.client.widget.alerts;

import au.com.bravitro.trademax.client.domain.alerts.AlertProxy;
import au.com.bravitro.trademax.client.domain.alerts.AlertTypeProxy;
import au.com.bravitro.trademax.client.domain.trading.Exchange;
import au.com.bravitro.trademax.client.support.cell.AbstractTableCell;
import au.com.bravitro.trademax.client.support.cell.value.ObservableValueFactory;
import au.com.bravitro.trademax.client.support.cell.value.ValueFactory;
import au.com.bravitro.trademax.client.support.format.Formats;
import au.com.bravitro.trademax.client.support.fxmvp.AbstractFXView;
import au.com.bravitro.trademax.client.support.fxmvp.FXBinder;
import au.com.bravitro.trademax.client.support.style.Styles;

import com.google.inject.Inject;

import java.util.Date;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.util.Callback;

import javax.annotation.Nonnull;

public class AlertsView extends AbstractFXView<AlertsPresenter> {

    public TableView<AlertProxy> alerts;
    public TableColumn<AlertProxy, String> description;
    public TableColumn<AlertProxy, String> instrument;
    public TableColumn<AlertProxy, Date> lastTriggered;
    public TableColumn<AlertProxy, Boolean> active;
    public TableColumn<AlertProxy, Boolean> notifyBySMS;
    public TableColumn<AlertProxy, Boolean> notifyByEmail;
    public TableColumn<AlertProxy, String> alertType;
    public Button editButton;
    public Button deleteButton;
    public Button activateButton;
    public Button deactivateButton;

    /**
     * Holds the type of the selected row, or null when nothing is selected. It is kept current by
     * the selection listener at the end of the constructor and read only by the edit button's
     * binding.
     */
    private final SimpleObjectProperty<AlertTypeProxy> selectedAlertType;

    @Inject
    public AlertsView() {
        this.selectedAlertType = new SimpleObjectProperty<AlertTypeProxy>();
        // The public control fields are filled by this call, so every use of them below must
        // follow it.
        initWidget(FXBinder.createAndBindUi(this));

        Styles.alignHeaderLeft(alertType);
        Styles.alignHeaderLeft(description);
        Styles.alignHeaderLeft(instrument);
        Styles.alignHeaderLeft(lastTriggered);
        Styles.alignHeaderLeft(active);
        Styles.alignHeaderLeft(notifyByEmail);
        Styles.alignHeaderLeft(notifyBySMS);

        alerts.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        final TableView.TableViewSelectionModel<AlertProxy> selectionModel = alerts.getSelectionModel();
        final ReadOnlyObjectProperty<AlertProxy> selectedItem = selectionModel.selectedItemProperty();

        // True while no row is selected, so delete, activate and deactivate stay disabled until a
        // row is picked; the edit binding below combines it with the type check on
        // selectedAlertType.
        final BooleanBinding binding = Bindings.isNull(selectedItem);
        deleteButton.disableProperty().bind(binding);
        activateButton.disableProperty().bind(binding);
        deactivateButton.disableProperty().bind(binding);
        // company news alerts cannot be edited
        editButton.disableProperty().bind(Bindings.or(binding, Bindings.equal(AlertTypeProxy.COMPANY_NEWS, selectedAlertType)));

        description.setCellValueFactory(new ObservableValueFactory<AlertProxy, String>() {
            @Override
            protected ObservableValue<String> getObservableValue(AlertProxy value) {
                return value.descriptionProperty();
            }
        });

        instrument.setCellValueFactory(new ObservableValueFactory<AlertProxy, String>() {
            @Override
            protected ObservableValue<String> getObservableValue(AlertProxy value) {
                // A row missing either the security code or the exchange gets a wrapper with no
                // value, instead of text containing null. Otherwise a code XYZ on an exchange
                // whose display name is EX shows as XYZ.EX.
                if (value.securityCodeProperty().getValue() == null || value.exchangeProperty().getValue() == null) {
                    return new ReadOnlyStringWrapper();
                } else {
                    // Unlike the columns that return the proxy's own property, this value is
                    // computed when the cell value is requested and is not bound to later changes
                    // of the code or exchange.
                    return new ReadOnlyStringWrapper(value.securityCodeProperty().getValue() + "." + value.exchangeProperty().getValue().getDisplayName());
                }
            }
        });
        lastTriggered.setCellValueFactory(new ObservableValueFactory<AlertProxy, Date>() {
            @Override
            protected ObservableValue<Date> getObservableValue(AlertProxy value) {
                return value.lastTriggerDateProperty();
            }
        });
        alertType.setCellValueFactory(new ValueFactory<AlertProxy, String>() {
            @Override
            protected String getValue(AlertProxy value) {
                // Maps the two listed types to labels; any type not listed here yields null.
                switch (value.alertTypeProperty().get()) {
                    case PRICE_VOLUME:
                        return "Price/Volume";
                    case COMPANY_NEWS:
                        return "Company News";
                }
                return null;
            }
        });
        lastTriggered.setCellFactory(new Callback<TableColumn<AlertProxy, Date>, TableCell<AlertProxy, Date>>() {
            @Override
            public TableCell<AlertProxy, Date> call(TableColumn<AlertProxy, Date> alertProxyDateTableColumn) {
                return new AbstractTableCell<AlertProxy, Date>() {
                    @Override
                    protected void updateItemNotEmpty(@Nonnull Date date) {
                        setText(Formats.dateTime(date));
                    }
                };
            }
        });
        active.setCellValueFactory(new ObservableValueFactory<AlertProxy, Boolean>() {
            @Override
            protected ObservableValue<Boolean> getObservableValue(AlertProxy value) {
                return value.activeProperty();
            }
        });

        notifyBySMS.setCellValueFactory(new ObservableValueFactory<AlertProxy, Boolean>() {
            @Override
            protected ObservableValue<Boolean> getObservableValue(AlertProxy value) {
                return value.notifyBySMSProperty();
            }
        });

        notifyByEmail.setCellValueFactory(new ObservableValueFactory<AlertProxy, Boolean>() {
            @Override
            protected ObservableValue<Boolean> getObservableValue(AlertProxy value) {
                return value.notifyByEmailProperty();
            }
        });

        alerts.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<AlertProxy>() {
            @Override
            public void changed(ObservableValue<? extends AlertProxy> observableValue, AlertProxy previous, AlertProxy selected) {
                // A null selection, as happens after the list is cleared, resets the type so the
                // edit binding sees no company news alert.
                if (selected != null) {
                    selectedAlertType.set(selected.alertTypeProperty().getValue());
                } else {
                    selectedAlertType.set(null);
                }
            }
        });
    }


    /**
     * Replaces the table's items with the given list itself, so later changes the caller makes to
     * that list show in the table.
     */
    public void setAlerts(ObservableList<AlertProxy> alerts) {
        this.alerts.setItems(alerts);
    }

    /**
     * A null id leaves the selection alone. Otherwise the first item whose id equals it is
     * selected, and if none matches, this method selects nothing.
     */
    public void selectAlertById(Integer id) {
        if (id != null) {
            for (AlertProxy alertProxy : alerts.getItems()) {
                if (id.equals(alertProxy.idProperty().getValue())) {
                    alerts.getSelectionModel().select(alertProxy);
                    break;
                }
            }
        }
    }

    public Integer getSelectedAlertId() {
        AlertProxy selected = alerts.getSelectionModel().getSelectedItem();
        // Returns null both when no row is selected and when the selected alert has no id.
        return selected != null ? selected.idProperty().getValue() : null;
    }

    public void newCompanyNewsAlert(ActionEvent actionEvent) {
        getPresenter().newCompanyNewsAlert();
    }

    public void newPriceVolumeAlert(ActionEvent actionEvent) {
        getPresenter().newPriceVolumeAlert();
    }

    public void editAlert(ActionEvent actionEvent) {
        // The presenter is only called with a selected item; the same null check guards delete,
        // activate and deactivate below.
        AlertProxy selectedItem = alerts.getSelectionModel().getSelectedItem();
        if (selectedItem != null) {
            getPresenter().editAlert(selectedItem);
        }
    }

    public void deleteAlert(ActionEvent actionEvent) {
        AlertProxy selectedItem = alerts.getSelectionModel().getSelectedItem();
        if (selectedItem != null) {
            getPresenter().deleteAlert(selectedItem);
        }
    }

    public void activateAlert(ActionEvent actionEvent) {
        AlertProxy selectedItem = alerts.getSelectionModel().getSelectedItem();
        if (selectedItem != null) {
            getPresenter().activateAlert(selectedItem);
        }
    }

    public void deactivateAlert(ActionEvent actionEvent) {
        AlertProxy selectedItem = alerts.getSelectionModel().getSelectedItem();
        if (selectedItem != null) {
            getPresenter().deactivateAlert(selectedItem);
        }
    }

    /**
     * Just forwards to the presenter, which calls dismiss.
     */
    public void done(ActionEvent actionEvent) {
        getPresenter().done();
    }
}
