/*
 * Authenticates with one login request per attempt. The token's username, password, optional
 * two-factor code and the client version go to the server over the client session, and the calling
 * thread blocks up to 30 seconds for the answer. On success the permission strings the server
 * returns are kept per principal in a map, and the authorization lookup later reads them back from
 * it. A version refusal and any other failure become different authentication exceptions.
 */
package au.com.bravitro.trademax.client.security;

import au.com.bravitro.trademax.client.connect.ClientSession;

import com.dionglobal.trademax.client.protocol.TCLoginRequest;
import com.dionglobal.trademax.client.protocol.TCMessage;
import com.dionglobal.trademax.common.version.Version;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.credential.AllowAllCredentialsMatcher;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;

/**
 * Logs in at the server over the ClientSession: the server checks the credentials, the two-factor
 * code and the client's version, and answers with the user's permissions. Blocks, so it runs off the
 * FX thread.
 */
@Singleton
public class ClientRealm extends AuthorizingRealm {

    private final ClientSession clientSession;
    /**
     * Filled only by a successful login and read by doGetAuthorizationInfo; a later login under
     * the same username overwrites its entry, and nothing here removes entries.
     */
    private final Map<Object, SimpleAuthorizationInfo> permissions = new ConcurrentHashMap<>();

    @Inject
    public ClientRealm(ClientSession clientSession) {
        // No credentials are compared locally: the matcher accepts anything, so only the server's
        // SUCCESS answer lets a login through.
        super(new AllowAllCredentialsMatcher());
        this.clientSession = clientSession;
        // Limits this realm to ClientSecurityToken, so the cast in doGetAuthenticationInfo holds
        // for any token Shiro hands it.
        setAuthenticationTokenClass(ClientSecurityToken.class);
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authenticationToken) {
        ClientSecurityToken token = (ClientSecurityToken) authenticationToken;
        TCLoginRequest.Builder login = TCLoginRequest.newBuilder().setUsername((String) token.getPrincipal())
                .setPassword((String) token.getCredentials()).setClientVersion(Version.getVersion());
        // A null code leaves the MFA field unset in the request.
        if (token.getMfaVerificationCode() != null) {
            login.setMfaCode(token.getMfaVerificationCode());
        }
        CompletableFuture<TCMessage> answer = new CompletableFuture<>();
        // The response callback completes the future, which turns the asynchronous send into the
        // blocking wait below.
        clientSession.sendRequest(clientSession.prepareMessage(TCMessage.MessageType.LOGIN_REQUEST)
                .setLoginRequest(login).build(), answer::complete);
        TCMessage response;
        try {
            // A timeout, an interruption or a failed future all end as an AuthenticationException,
            // so a silent server fails the login after 30 seconds instead of hanging.
            response = answer.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AuthenticationException("No answer from the server", e);
        }
        switch (response.getResponseStatus()) {
            case SUCCESS:
                SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
                info.addStringPermissions(response.getLoginResponse().getPermissionsList());
                // Stored before returning, so the permissions are in place when Shiro next asks
                // about this principal.
                permissions.put(token.getPrincipal(), info);
                return new SimpleAuthenticationInfo(token.getPrincipal(), token.getCredentials(), getName());
            case VERSION_INCOMPATIBLE:
                // A subclass of AuthenticationException, so callers can tell a version refusal
                // apart from other login failures.
                throw new ClientVersionIncompatibleException(response.getFailureReason());
            default:
                throw new AuthenticationException(response.getFailureReason());
        }
    }

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        // Null for a principal with no stored successful login.
        return permissions.get(principals.getPrimaryPrincipal());
    }
}
