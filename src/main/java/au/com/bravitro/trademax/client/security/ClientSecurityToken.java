/*
 * Carries the login dialog's username and password as Shiro's principal and credentials, plus an
 * optional two-factor code.
 */
package au.com.bravitro.trademax.client.security;

import org.apache.shiro.authc.AuthenticationToken;

/**
 * What the user typed into the login dialog.
 */
public class ClientSecurityToken implements AuthenticationToken {

    private final String username;
    private final String password;
    /**
     * Null when no code was entered; ClientRealm then sends none.
     */
    private final String mfaVerificationCode;

    public ClientSecurityToken(String username, String password, String mfaVerificationCode) {
        this.username = username;
        this.password = password;
        this.mfaVerificationCode = mfaVerificationCode;
    }

    @Override
    public Object getPrincipal() {
        return username;
    }

    @Override
    public Object getCredentials() {
        return password;
    }

    public String getMfaVerificationCode() {
        return mfaVerificationCode;
    }
}
