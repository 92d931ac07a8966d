package au.com.bravitro.trademax.client.search;

import au.com.bravitro.trademax.client.domain.AccountProxy;
import au.com.bravitro.trademax.client.support.suggest.Suggestion;

/**
 * An account suggestion: listed as "ACCOUNT - NAME", replaced by the account number. A score of 1
 * (an exact match) makes it a top hit.
 */
public class BackOfficeAccountSuggestion implements Suggestion<AccountProxy> {

    private final AccountProxy account;
    private final float score;

    public BackOfficeAccountSuggestion(AccountProxy account, float score) {
        this.account = account;
        this.score = score;
    }

    @Override
    public String getSuggestionText() {
        String number = getReplacementText();
        String name = account != null ? account.getAccountName() : null;
        return name == null || name.isEmpty() ? number : number + " - " + name;
    }

    @Override
    public String getReplacementText() {
        String number = account != null && account.getAccountId() != null ? account.getAccountId().getAccountNumber() : null;
        return number != null ? number : "";
    }

    @Override
    public boolean isTopHit() {
        return score >= 1F;
    }

    @Override
    public AccountProxy getUnderlyingObject() {
        return account;
    }
}
