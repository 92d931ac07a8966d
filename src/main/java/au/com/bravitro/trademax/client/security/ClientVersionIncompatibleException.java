package au.com.bravitro.trademax.client.security;

import org.apache.shiro.authc.AuthenticationException;

/**
 * The server refused the login because it does not accept this client's version.
 */
public class ClientVersionIncompatibleException extends AuthenticationException {

    public ClientVersionIncompatibleException(String message) {
        super(message);
    }
}
