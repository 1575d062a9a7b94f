/*
 * Connects an SSO check to Spring Security, acting both as the pre-authentication filter and as a
 * provider that assigns roles. On each request, getPreAuthenticatedPrincipal asks the injected
 * SSOService to verify the request and builds an SsoUser from the returned token. An
 * authentication manager then passes the resulting PreAuthenticatedAuthenticationToken to
 * authenticate, which asks the subclass for roles and turns them into granted authorities.
 * setSsoService must be called before any request is filtered.
 */
package mil.af.springsso;

import com.ksign.ssoapi.SSORspData;
import com.ksign.ssoapi.SSOService;
import com.ksign.ssoapi.SSOToken;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.web.authentication.preauth.AbstractPreAuthenticatedProcessingFilter;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;

public abstract class AbstractAuthService extends AbstractPreAuthenticatedProcessingFilter implements
        AuthenticationProvider {

    final Logger logger = LoggerFactory.getLogger(AbstractAuthService.class);

    private SSOService ssoService;

    @Override
    public Authentication authenticate(Authentication authentication)
            throws AuthenticationException {
        assert (authentication instanceof PreAuthenticatedAuthenticationToken);
        Object principal = authentication.getPrincipal();
        SsoUser user;
        // A principal that is not an SsoUser still reaches the subclass, but as an empty SsoUser;
        // the returned token keeps the original principal object.
        if (principal instanceof SsoUser) {
            user = (SsoUser)principal;
        } else {
            user = new SsoUser();
        }
        List<Object> authorities = authenticate(user);
        
        List<GrantedAuthority> grantedAuths = new ArrayList<GrantedAuthority>(); 

        // Subclasses may return GrantedAuthority objects or plain values; any other value becomes
        // a SimpleGrantedAuthority named by its toString, for example the string "ROLE_ANONYMOUS".
        for (Object o : authorities) {
            if (o instanceof GrantedAuthority) {
                grantedAuths.add((GrantedAuthority) o);
            } else {
                grantedAuths.add(new SimpleGrantedAuthority(o.toString()));
            }
        }

        // The authenticated token carries null credentials.
        return new PreAuthenticatedAuthenticationToken(principal, null, grantedAuths);
    }

    public abstract List<Object> authenticate(SsoUser user);

    @Override
    protected Object getPreAuthenticatedCredentials(HttpServletRequest request) {
        return "";
    }

    @Override
    protected Object getPreAuthenticatedPrincipal(HttpServletRequest request) {
        SsoUser ssoUser = getUserByRequest(request);
        // The user is stored under "ssoUser" even when it is null; a null principal makes the
        // filter skip authentication for this request.
        request.setAttribute("ssoUser", ssoUser);
        return ssoUser;
    }
    
    private SsoUser getUserByRequest(HttpServletRequest request) {
        try {
            // If setSsoService was never called, the NullPointerException from this call is caught
            // below, so the request stays unauthenticated.
            SSORspData rsp = ssoService.ka_checkSSO(request, request.getRemoteAddr());
            logger.debug("SSO Check: {} {}", rsp.getResultCode(), rsp.getResultMessage());

            // Only result code 0 counts as a successful check; any other code yields no principal.
            if (rsp.getResultCode() != 0) {
                return null;
            }
            SSOToken token = rsp.getSSOToken();

            SsoUser user = new SsoUser(token);
            logger.debug("USERID = {}", user.getUserId());
 
            return user;
            
        } catch (NullPointerException e) {
            // treated as not authenticated
            return null;
        }
    }
    
    public void setSsoService(SSOService ssoService) {
        this.ssoService = ssoService;
    }

    @Override
    public boolean supports(Class<? extends Object> authentication) {
        // Returns true when the given class is PreAuthenticatedAuthenticationToken or one of its
        // supertypes, such as Authentication.
        return authentication.isAssignableFrom(PreAuthenticatedAuthenticationToken.class);
    }

}
