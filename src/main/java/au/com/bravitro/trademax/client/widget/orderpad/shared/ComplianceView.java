/*
 * Lets shared code set the taking user, read the placer text field and supply the suggestion
 * categories each of those fields searches.
 */
package au.com.bravitro.trademax.client.widget.orderpad.shared;

import au.com.bravitro.trademax.client.domain.UserProxy;
import au.com.bravitro.trademax.client.support.suggest.SuggestBoxSearchCategory;

import java.util.List;

import javafx.scene.control.TextField;

/**
 * Who took and who placed the order.
 */
public interface ComplianceView {

    void setTakenBy(UserProxy takenBy);

    TextField getPlacer();

    void setTakenBySearches(List<SuggestBoxSearchCategory<UserProxy>> searches);

    void setPlacerSearches(List<SuggestBoxSearchCategory<String>> searches);
}
