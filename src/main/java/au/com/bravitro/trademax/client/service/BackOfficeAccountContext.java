package au.com.bravitro.trademax.client.service;

import au.com.bravitro.trademax.client.context.Request;
import au.com.bravitro.trademax.client.domain.AccountProxy;

import java.util.List;

public interface BackOfficeAccountContext {

    /** Accounts whose number or name matches the query, at most max of them. */
    Request<List<AccountProxy>> searchAccounts(String query, int max);
}
