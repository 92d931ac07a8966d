package au.com.bravitro.trademax.client.widget.orderpad.shared;

import au.com.bravitro.trademax.client.marketdata.data.Instrument;
import au.com.bravitro.trademax.client.widget.orderpad.shared.helper.FormatHelper;

import java.math.BigDecimal;

import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * A price field with up and down buttons (and the up/down arrow keys) that step the price by the
 * instrument's tick, or by half a tick for mid-tick order types.
 */
public class PriceSpinner extends HBox {

    /** The step used while no instrument is set. */
    private static final BigDecimal DEFAULT_TICK = new BigDecimal("0.01");
    private static final BigDecimal TWO = BigDecimal.valueOf(2);

    private final TextField numberField = new TextField();
    private final Button upButton = new Button("\u25B2");
    private final Button downButton = new Button("\u25BC");

    private Instrument instrument;
    private boolean midTick;

    public PriceSpinner() {
        getStyleClass().add("price-spinner");
        HBox.setHgrow(numberField, Priority.ALWAYS);
        numberField.setMaxWidth(Double.MAX_VALUE);
        upButton.setFocusTraversable(false);
        downButton.setFocusTraversable(false);
        upButton.setOnAction(event -> stepUp());
        downButton.setOnAction(event -> stepDown());
        numberField.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            switch (event.getCode()) {
                case UP:
                    stepUp();
                    event.consume();
                    break;
                case DOWN:
                    stepDown();
                    event.consume();
                    break;
                default:
                    break;
            }
        });
        getChildren().addAll(numberField, upButton, downButton);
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

    /**
     * An empty field starts at one step above zero.
     */
    public void stepUp() {
        BigDecimal price = currentPrice();
        setPrice(price.add(tickAt(price)));
    }

    /**
     * Steps with the tick that applies just below the current price, so 2.00 goes to 1.995 on
     * ASX rules. The price never goes below zero.
     */
    public void stepDown() {
        BigDecimal price = currentPrice();
        if (price.signum() <= 0) {
            return;
        }
        BigDecimal tick = tickAt(price.subtract(tickAt(price).min(price)).max(BigDecimal.ZERO));
        BigDecimal next = price.subtract(tick);
        setPrice(next.signum() < 0 ? BigDecimal.ZERO : next);
    }

    private BigDecimal currentPrice() {
        BigDecimal price = FormatHelper.toBigDecimal(numberField.getText(), false);
        return price != null ? price : BigDecimal.ZERO;
    }

    private BigDecimal tickAt(BigDecimal price) {
        BigDecimal tick = instrument != null ? instrument.getTickSize(price) : null;
        if (tick == null) {
            tick = DEFAULT_TICK;
        }
        return midTick ? tick.divide(TWO) : tick;
    }

    private void setPrice(BigDecimal price) {
        numberField.setText(FormatHelper.bigDecimalToString(price));
        numberField.positionCaret(numberField.getText().length());
    }
}
