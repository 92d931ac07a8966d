/*
 * Drives the brokerage, admin fee, time validity, order style and settlement currency controls of
 * an order pad view, and turns the brokerage controls into one brokerage bean per order leg.
 * configureData loads the scale and admin fee lists. configureDefaultValues asks the order pad
 * context for defaults asynchronously; its callback pushes them into the view through
 * updateBrokerage and the other update methods, with dirty flags deciding what may be overwritten.
 * The GST, stamp duty, class and scale-type fields carry values from the last applied defaults
 * into createOrderBrokerage. A listener on the brokerage type combo enables the matching input,
 * and destroy removes it.
 */
package au.com.bravitro.trademax.client.widget.orderpad.shared.helper;

import au.com.bravitro.trademax.client.context.AbstractReceiver;
import au.com.bravitro.trademax.client.domain.AccountIdProxy;
import au.com.bravitro.trademax.client.domain.AccountProxy;
import au.com.bravitro.trademax.client.domain.orderpad.OrderPadAdminFeeScaleProxy;
import au.com.bravitro.trademax.client.domain.orderpad.OrderPadBrokerageScaleProxy;
import au.com.bravitro.trademax.client.domain.orderpad.OrderPadDefaultsProxy;
import au.com.bravitro.trademax.client.domain.proxy.EntityProxy;
import au.com.bravitro.trademax.client.domain.trading.ExchangeMarket;
import au.com.bravitro.trademax.client.domain.trading.OrderLegBrokerageBeanProxy;
import au.com.bravitro.trademax.client.domain.trading.OrderLegProxy;
import au.com.bravitro.trademax.client.domain.types.AccountSourceProxy;
import au.com.bravitro.trademax.client.domain.types.BrokerageType;
import au.com.bravitro.trademax.client.domain.types.BrokerageValueTypeProxy;
import au.com.bravitro.trademax.client.domain.types.OrderPadBrokerageScaleTypeProxy;
import au.com.bravitro.trademax.client.domain.types.SideTypeProxy;
import au.com.bravitro.trademax.client.orders.Order;
import au.com.bravitro.trademax.client.service.OrderPadContext;
import au.com.bravitro.trademax.client.settings.ClientSetting;
import au.com.bravitro.trademax.client.settings.ClientSettings;
import au.com.bravitro.trademax.client.support.MessageBox;
import au.com.bravitro.trademax.client.widget.orderpad.shared.BrokerageView;
import au.com.bravitro.trademax.client.widget.orderpad.shared.OrderPadData;

import com.google.inject.Provider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

public class BrokerageHelper {

    private final BrokerageView view;

    private final Provider<OrderPadContext> orderPadContextProvider;

    private final MessageBox messageBox;

    private final ClientSettings clientSettings;

    /**
     * Kept in a field so that destroy can remove the same listener instance that the constructor
     * registered.
     */
    private final ChangeListener<BrokerageType> brokerageTypeChangeListener;

    /**
     * This field and the next two are copied from the last applied defaults and sent unchanged on
     * every leg bean; they are null until a defaults response has been applied, and
     * configureDefaultValues resets them when brokerage is forced.
     */
    private String gstType;

    private String stampDutyType;

    private String brokerageClass;

    /**
     * Scale type whose scales currently fill the scale list; it starts null, so the first non-null
     * type from defaults always counts as a change.
     */
    private OrderPadBrokerageScaleTypeProxy currentBrokerageScaleType;

    // enable brokerage scale selection if the default brokerage scale type supports scale
    private boolean supportsScale = true;

    /**
     * Set by configureData, which must run before defaults with a new scale type arrive, because
     * updateBrokerage reloads the scale list from it.
     */
    private OrderPadData orderPadData;

    public BrokerageHelper(BrokerageView view,
            Provider<OrderPadContext> orderPadContextProvider,
            MessageBox messageBox,
            ClientSettings clientSettings) {

        this.view = view;
        this.orderPadContextProvider = orderPadContextProvider;
        this.messageBox = messageBox;
        this.clientSettings = clientSettings;

        brokerageTypeChangeListener = new ChangeListener<BrokerageType>() {

            @Override
            public void changed(ObservableValue<? extends BrokerageType> observableValue, BrokerageType oldValue, BrokerageType newValue) {
                updateBrokerageType();
            }
        };
        getView().getBrokerageType().getSelectionModel().selectedItemProperty().addListener(brokerageTypeChangeListener);
        // Run once so the enabled state matches whatever the combo holds at construction, since
        // the listener only fires on later changes.
        updateBrokerageType();
    }

    /**
     * SCALE disables the free value field and enables the scale list only when supportsScale is
     * set; VALUE and PERCENTAGE enable the value field and disable the list; no selection disables
     * both.
     */
    private void updateBrokerageType() {
        ComboBox<BrokerageType> brokerageType = getView().getBrokerageType();
        TextField brokerageValue = getView().getBrokerageValue();
        ComboBox<OrderPadBrokerageScaleProxy> brokerageValueList = getView().getBrokerageValueList();
        BrokerageType brokerageTypeValue = brokerageType.getSelectionModel().getSelectedItem();
        if (brokerageTypeValue != null) {
            switch (brokerageTypeValue) {
                case SCALE:
                    brokerageValue.setDisable(true);
                    brokerageValueList.setDisable(!supportsScale);
                    break;
                case VALUE:
                    // fall through
                case PERCENTAGE:
                    brokerageValue.setDisable(false);
                    brokerageValueList.setDisable(true);
                    break;
                default:
                    break;
            }
        }
        else {
            brokerageValue.setDisable(true);
            brokerageValueList.setDisable(true);
        }
        // The typed value is cleared on every type change, so callers that set both the type and
        // the text must set the type first.
        brokerageValue.setText("");
    }

    public void configureData(OrderPadData orderPadData) {
        this.orderPadData = orderPadData;
        // Passing null loads the scales that apply when no scale type is known; updateBrokerage
        // replaces them once defaults name a type.
        view.getBrokerageValueList().getItems().setAll(orderPadData.getBrokerageScales(null));
        view.getAdminFee().getItems().setAll(orderPadData.getAdminFeeScales());
    }

    private BrokerageView getView() {
        return view;
    }

    /**
     * Builds one bean per leg, in leg order, all carrying the same brokerage settings and
     * differing only in instrument id; an empty leg list gives an empty result.
     */
    public List<OrderLegBrokerageBeanProxy> createOrderBrokerage(List<OrderLegProxy> legs) {

        List<OrderLegBrokerageBeanProxy> legBrokerage = new ArrayList<>();
        for (OrderLegProxy leg : legs) {
            Integer instrumentId = leg.instrumentIdProperty().getValue();
            legBrokerage.add(createOrderLegBrokerage(instrumentId));
        }
        return legBrokerage;
    }

    private OrderLegBrokerageBeanProxy createOrderLegBrokerage(Integer instrumentId) {
        OrderLegBrokerageBeanProxy orderBrokerage = EntityProxy.createProxy(OrderLegBrokerageBeanProxy.class);
        orderBrokerage.instrumentIdProperty().setValue(instrumentId);

        BrokerageType brokerageType = getView().getBrokerageType().getValue();
        OrderPadAdminFeeScaleProxy selectedAdminFee = getView().getAdminFee().getValue();
        BigDecimal brokerageValue = FormatHelper.toBigDecimal(getView().getBrokerageValue().getText(), false);

        // At most one of value and code is filled: SCALE sends the selected scale's code with no
        // value type, VALUE and PERCENTAGE send the typed number tagged AMOUNT or PERCENTAGE, and
        // no selected type leaves all three null.
        BigDecimal brokVal = null;
        String brokCode = null;
        BrokerageValueTypeProxy valueType = null;
        if (brokerageType != null) {
            switch (brokerageType) {
                case SCALE:
                    OrderPadBrokerageScaleProxy selectedBrokerageScale =
                                                                       getView().getBrokerageValueList().getValue();
                    brokCode = (selectedBrokerageScale != null) ? selectedBrokerageScale.brokerageCodeProperty().get() : null;
                    valueType = null;
                    break;
                case VALUE:
                    brokVal = brokerageValue;
                    valueType = BrokerageValueTypeProxy.AMOUNT;
                    break;
                case PERCENTAGE:
                    brokVal = brokerageValue;
                    valueType = BrokerageValueTypeProxy.PERCENTAGE;
                    break;
                default:
                    break;
            }
        }

        orderBrokerage.brokerageClassProperty().set(brokerageClass);
        orderBrokerage.gstTypeProperty().set(gstType);
        orderBrokerage.stampDutyTypeProperty().set(stampDutyType);
        orderBrokerage.brokerageValueProperty().setValue(brokVal);
        orderBrokerage.brokerageValueTypeProperty().setValue(valueType);
        orderBrokerage.brokerageCodeProperty().setValue(brokCode);
        // A null admin fee code is sent when no admin fee is selected.
        orderBrokerage.adminFeeCodeProperty().setValue(selectedAdminFee != null ? selectedAdminFee.adminFeeCodeProperty().get() : null);
        orderBrokerage.minimumBrokerageProperty().setValue(FormatHelper.toBigDecimal(getView().getMinBrokerage().getText(), false));
        orderBrokerage.priceAveragedProperty().setValue(true);

        return orderBrokerage;
    }

    /**
     * With updateBrokerage true, the stored GST, stamp duty and class are reset and brokerage is
     * always reapplied from the response; with false, brokerage is reapplied only when the scale
     * type changes for a non-broker account. Until the response arrives, createOrderBrokerage
     * sends the reset values.
     */
    public void configureDefaultValues(ExchangeMarket exchangeMarket, String currencyCode,
            List<OrderLegProxy> legs, AccountProxy account,
            SideTypeProxy side, final boolean updateBrokerage) {

        if (updateBrokerage) {
            gstType = null;
            stampDutyType = null;
            brokerageClass = null;
        }

        // A missing account yields a null id, which the callback treats as a broker account.
        final AccountIdProxy accountId = account != null ? account.getAccountId() : null;
        orderPadContextProvider.get().getDefaults(exchangeMarket, accountId, legs, side)
            .fire(new AbstractReceiver<OrderPadDefaultsProxy>() {

                @Override
                public void onSuccess(OrderPadDefaultsProxy defaults) {
                    if (defaults != null) {

                        OrderPadBrokerageScaleTypeProxy brokerageScaleType = defaults.brokerageScaleTypeProperty().getValue();

                        boolean isBroker = accountId == null || accountId.getAccountSource() == AccountSourceProxy.BROKER;
                        // Identity comparison: a change needs a non-null type that differs from
                        // the current one and a non-broker account. Example: non-broker account,
                        // current null, defaults type X gives true.
                        boolean brokerageScaleTypeChanged = brokerageScaleType != null &&
                                currentBrokerageScaleType != brokerageScaleType && !isBroker;

                        // Because && binds tighter than ||, the warning shows when an unforced
                        // refresh changes the scale type, or when a forced refresh would overwrite
                        // brokerage fields the user has edited.
                        if (!updateBrokerage && brokerageScaleTypeChanged || updateBrokerage && getView().areBrokerageFieldsDirty()) {
                            messageBox.showMessage(getView().asNode(), "Warning",
                                                "Selected Brokerage has been overridden with new defaults.");
                        }

                        if (updateBrokerage || brokerageScaleTypeChanged) {
                            updateBrokerage(defaults, accountId);
                        }

                        updateTimeValidity(defaults);
                        updateOrderStyleType(defaults);

                        updateSettlementCurrencyCode(defaults, currencyCode);

                        // Clearing the brokerage dirty flag after applying means a later forced
                        // refresh warns only if the user edits again.
                        getView().clearBrokerageDirty();
                    }
                }
            });
    }

    public void updateBrokerage(OrderPadDefaultsProxy defaults, AccountIdProxy accountId) {
        gstType = defaults.gstTypeProperty().get();
        stampDutyType = defaults.stampDutyTypeProperty().get();
        brokerageClass = defaults.brokerageClassProperty().get();

        // The minimum brokerage text is left as it is when the defaults carry none.
        BigDecimal minBrokerage = defaults.minimumBrokerageProperty().getValue();
        if (minBrokerage != null) {
            getView().getMinBrokerage().setText(FormatHelper.bigDecimalToString(minBrokerage));
        }

        OrderPadBrokerageScaleTypeProxy brokerageScaleType = defaults.brokerageScaleTypeProperty().getValue();
        // The scale list is reloaded only when the type changes, so an unchanged type keeps the
        // user's current list and selection.
        if (brokerageScaleType != null && currentBrokerageScaleType != brokerageScaleType) {
            view.getBrokerageValueList().getItems().setAll(orderPadData.getBrokerageScales(brokerageScaleType));
            getView().clearBrokerageDirty();
            currentBrokerageScaleType = brokerageScaleType;
        }

       ComboBox<BrokerageType> brokerageTypeField = getView().getBrokerageType();

       BigDecimal brokerageValue = defaults.brokerageValueProperty().getValue();
       // A strictly positive default value wins and selects VALUE; zero, negative or null falls
       // through to the code lookup.
       if (brokerageValue != null && brokerageValue.signum() == 1) {
           // The type is set before the text because the type listener clears the value field on
           // every change.
           brokerageTypeField.setValue(BrokerageType.VALUE);
           getView().getBrokerageValue().setText(FormatHelper.bigDecimalToString(brokerageValue));
       }
       else {
           OrderPadBrokerageScaleProxy defaultBrokerageScale = null;
           String brokerageCode = defaults.brokerageCodeProperty().get();
           if (brokerageCode != null) {
               // Searches the list as just reloaded above, so the code is matched against the
               // scales of the new scale type.
               for (OrderPadBrokerageScaleProxy brokerageScale : getView().getBrokerageValueList().getItems()) {
                   if (brokerageScale != null && (brokerageCode.equals(brokerageScale.brokerageCodeProperty().get()))) {
                       defaultBrokerageScale = brokerageScale;
                       break;
                   }
               }
           }

           // supportsScale is only refreshed on this branch; a positive default value leaves the
           // previous setting in place.
           supportsScale = defaults.supportsScaleProperty().get();
           getView().getBrokerageValueList().setDisable(!supportsScale);

           boolean setAsScale = true;

           boolean isBroker = accountId == null || accountId.getAccountSource() == AccountSourceProxy.BROKER;

           // When no scale matches, the account is a broker and the combo offers PERCENTAGE, the
           // code is tried as a number: code "1.5" selects PERCENTAGE with text 1.5. A null or
           // non-numeric code throws inside the try, which falls back to scale selection.
           if (defaultBrokerageScale == null &&
                   brokerageTypeField.getItems().contains(BrokerageType.PERCENTAGE) && isBroker) {
               try {
                   brokerageValue = new BigDecimal(brokerageCode);
                   brokerageTypeField.setValue(BrokerageType.PERCENTAGE);
                   getView().getBrokerageValue().setText(FormatHelper.bigDecimalToString(brokerageValue));
                   setAsScale = false;
               }
               catch (Exception e) {
                   setAsScale = true;
               }
           }

           // If neither a percentage nor a matching scale was found, the type combo and scale list
           // keep their current values.
           if (setAsScale && defaultBrokerageScale != null) {
               brokerageTypeField.setValue(BrokerageType.SCALE);
               getView().getBrokerageValueList().setValue(defaultBrokerageScale);
           }
       }

       // Unlike brokerage, the admin fee is always overwritten: the scale with the matching code
       // is selected, otherwise the selection is cleared to null.
       OrderPadAdminFeeScaleProxy defaultAdminFeeScale = null;
       String adminFeeCode = defaults.adminFeeCodeProperty().get();
       if (adminFeeCode != null) {
           for (OrderPadAdminFeeScaleProxy adminFeeScale : getView().getAdminFee().getItems()) {
               if (adminFeeScale != null && (adminFeeCode.equals(adminFeeScale.adminFeeCodeProperty().get()))) {
                   defaultAdminFeeScale = adminFeeScale;
                   break;
               }
           }
       }

       getView().getAdminFee().setValue(defaultAdminFeeScale);
    }

    /**
     * Applies only when defaults name a validity and the user has not changed it; each name maps
     * to the Order type of the same name, with GOOD_TIL_CANCEL for any other.
     */
    void updateTimeValidity(OrderPadDefaultsProxy defaults) {

        if (defaults.timeValidityTypeProperty().getValue() != null && !getView().isTimeValidityDirty()) {
            Order.TimeValidityType value = Order.TimeValidityType.GOOD_TIL_CANCEL;
            switch (defaults.timeValidityTypeProperty().getValue()) {
                case IMMEDIATE_OR_CANCEL:
                    value = Order.TimeValidityType.IMMEDIATE_OR_CANCEL;
                    break;
                case FILL_OR_KILL:
                    value = Order.TimeValidityType.FILL_OR_KILL;
                    break;
                case GOOD_FOR_DAY:
                    value = Order.TimeValidityType.GOOD_FOR_DAY;
                    break;
                case DATE:
                    value = Order.TimeValidityType.DATE;
                    break;
                case GOOD_TIL_CANCEL:
                    value = Order.TimeValidityType.GOOD_TIL_CANCEL;
                    break;
                default:
                    break;
            }

            getView().getValidity().setValue(value);
            getView().clearValidityDirty();
        }
    }

    /**
     * The stored client setting for options or non-options orders takes precedence; only when it
     * is missing or unknown does the defaults' order style apply, falling back to STANDARD.
     */
    void updateOrderStyleType(OrderPadDefaultsProxy defaults) {
        if (!getView().isOrderStyleDirty()) {

            Order.OrderStyleType value;

            if (defaults.optionProperty().get()) {
                value = getOrderStyleSetting(ClientSetting.ORDER_PAD_DEFAULT_ORDER_OPERTAION_OPTIONS);
            } else {
                value = getOrderStyleSetting(ClientSetting.ORDER_PAD_DEFAULT_ORDER_OPERTAION_NON_OPTIONS);
            }

            if (value == null) {
                value = Order.OrderStyleType.STANDARD;
                if (defaults.orderStyleProperty().getValue() != null) {
                    switch (defaults.orderStyleProperty().getValue()) {
                        case STANDARD:
                            value = Order.OrderStyleType.STANDARD;
                            break;
                        case ADVISER_WORKING:
                            value = Order.OrderStyleType.ADVISER_WORKING;
                            break;
                        case BACK_OFFICE:
                            value = Order.OrderStyleType.BACK_OFFICE;
                            break;
                        case OPERATOR_WORKING:
                            value = Order.OrderStyleType.OPERATOR_WORKING;
                            break;
                        default:
                            break;
                    }
                }
            }

            getView().getOrderOperation().setValue(value);
            getView().clearOrderStyleDirty();
        }
    }

    private void updateSettlementCurrencyCode(OrderPadDefaultsProxy defaults, String currencyCode) {
        ComboBox<String> comboBox = getView().getSettlementCurrencyCode();
        // Views without a settlement currency combo skip this step.
        if (comboBox != null) {
            String currentSelection = comboBox.getValue();
            // A set drops duplicate codes and keeps them in the order listed.
            Set<String> settlementCurrencyCodes = new LinkedHashSet<>();
            if (defaults.settlementCurrencyCodesProperty() != null) {
                settlementCurrencyCodes.addAll(defaults.settlementCurrencyCodesProperty());
            }

            String newSelection = null;

            // currency of the security always wins, followed by the current
            // selection and then the first if nothing matches
            if (currencyCode != null && settlementCurrencyCodes.contains(currencyCode)) {
                newSelection = currencyCode;
            }
            else if (currentSelection != null && settlementCurrencyCodes.contains(currentSelection)) {
                newSelection = currentSelection;
            }
            else if (!settlementCurrencyCodes.isEmpty()) {
                newSelection = settlementCurrencyCodes.iterator().next();
            }

            // The items are replaced wholesale and the value is set afterwards, so the chosen
            // selection is applied to the new list.
            comboBox.getItems().clear();
            comboBox.getItems().addAll(settlementCurrencyCodes);
            comboBox.setValue(newSelection);
            // A combo with zero or one code offers no choice and is disabled.
            comboBox.setDisable(settlementCurrencyCodes.size() < 2);
        }
    }

    /**
     * Upper-casing lets stored names in any case match the enum constants; a missing setting or an
     * unknown name throws inside the try and yields null, which the caller treats as no setting.
     */
    private Order.OrderStyleType getOrderStyleSetting(ClientSetting clientSetting) {
        String setting = clientSettings.get(clientSetting);
        try {
            return Order.OrderStyleType.valueOf(setting.toUpperCase());
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Should be called when the view is discarded, since the combo otherwise keeps the listener,
     * and through it this helper, reachable.
     */
    public void destroy() {
        getView().getBrokerageType().getSelectionModel().selectedItemProperty().removeListener(brokerageTypeChangeListener);
    }
}
