package au.com.bravitro.trademax.client.search;

import au.com.bravitro.trademax.client.domain.AccountProxy;

/**
 * Listed as "NUMBER - NAME", replaced by the number; a score of 1 makes it the top hit.
 */
public class BackOfficeAccountSuggestion extends ServerSearch.Item<AccountProxy> {

    public BackOfficeAccountSuggestion(AccountProxy account, float score) {
        super(account, account == null || account.getAccountName() == null ? number(account)
                : number(account) + " - " + account.getAccountName(), number(account), score >= 1F);
    }

    static String number(AccountProxy account) {
        return account == null || account.getAccountId() == null ? "" : account.getAccountId().getAccountNumber();
    }
}
