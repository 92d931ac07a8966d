/*
 * Builds a text field with up and down buttons that rewrite the field's text from its parsed price
 * plus or minus one tick. The tick comes from the instrument given to setInstrument and is halved
 * after setMidTick(true). Both are read at each step, so they may change between clicks.
 */
package au.com.bravitro.trademax.client.widget.orderpad.shared;

import au.com.bravitro.trademax.client.marketdata.data.Instrument;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.FormatHelper;

import java.math.BigDecimal;

import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

/**
 * A price field whose buttons step it by the instrument's tick (0.01 without one), or by half a tick
 * for mid-tick order types.
 */
public class PriceSpinner extends HBox {

    private final TextField numberField = new TextField();
    private Instrument instrument;
    private boolean midTick;

    public PriceSpinner() {
        getStyleClass().add("price-spinner");
        Button up = new Button("\u25B2");
        Button down = new Button("\u25BC");
        up.setOnAction(event -> stepUp());
        down.setOnAction(event -> stepDown());
        getChildren().addAll(numberField, up, down);
    }

    public TextField getNumberField() {
        return numberField;
    }

    public String getText() {
        return numberField.getText();
    }

    public void setText(String text) {
        numberField.setText(text);
    }

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
    }

    public void setMidTick(boolean midTick) {
        this.midTick = midTick;
    }

    public void stepUp() {
        // Unreadable text counts as zero, so stepping up from "abc" without an instrument gives
        // "0.01". Trailing zeros are stripped, so 1.09 steps up to "1.1".
        BigDecimal price = price();
        setText(FormatHelper.bigDecimalToString(price.add(tick(price))));
    }

    /** Steps by the tick just below the price (2.00 goes to 1.995 on ASX rules), never below zero. */
    public void stepDown() {
        BigDecimal price = price();
        // Both subtractions are floored at zero, so a price of 0 stays 0 instead of going to
        // -0.01.
        BigDecimal below = price.subtract(tick(price)).max(BigDecimal.ZERO);
        setText(FormatHelper.bigDecimalToString(price.subtract(tick(below)).max(BigDecimal.ZERO)));
    }

    private BigDecimal price() {
        BigDecimal price = FormatHelper.toBigDecimal(getText(), false);
        return price != null ? price : BigDecimal.ZERO;
    }

    private BigDecimal tick(BigDecimal price) {
        BigDecimal tick = instrument != null ? instrument.getTickSize(price) : new BigDecimal("0.01");
        // Dividing by two always terminates, so BigDecimal.divide without a rounding mode cannot
        // throw here; 0.01 halves to 0.005.
        return midTick ? tick.divide(BigDecimal.valueOf(2)) : tick;
    }
}
