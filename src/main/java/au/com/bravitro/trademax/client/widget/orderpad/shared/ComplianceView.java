package au.com.bravitro.trademax.client.widget.orderpad.shared;

import au.com.bravitro.trademax.client.domain.UserProxy;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearchCategory;

import java.util.List;

import javafx.scene.control.TextField;

/**
 * The compliance fields of an order pad: who took the order and who placed it.
 */
public interface ComplianceView {

    void setTakenBy(UserProxy takenBy);

    TextField getPlacer();

    void setTakenBySearches(List<SuggestBoxSearchCategory<UserProxy>> searches);

    void setPlacerSearches(List<SuggestBoxSearchCategory<String>> searches);
}
