// Stands in for the maker's shared InvocationFailure (not available): why a server call failed.
package com.dionglobal.trademax.shared;

import java.io.Serializable;

public class InvocationFailure implements Serializable {

    private final String message;

    public InvocationFailure(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
