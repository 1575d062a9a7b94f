/*
 * Tests drive AnonymousAuthService through a real Spring Security FilterChainProxy with mock
 * requests, using the SSOService stub that reads users from an SSO_TOKEN cookie. The helper run
 * wires the service as both the filter and the only provider of its own AuthenticationManager. It
 * then records in seen and chainWentOn whether the request reached the end of the chain and what
 * Authentication the security context held there. The remaining tests call the AbstractAuthService
 * provider side directly and check SsoUser equality.
 */
package mil.af.springsso;

import static org.junit.jupiter.api.Assertions.*;

import com.ksign.ssoapi.SSOService;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.DefaultSecurityFilterChain;
import org.springframework.security.web.FilterChainProxy;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;
import org.springframework.security.web.util.matcher.AnyRequestMatcher;

public class AuthServiceTest {

    /**
     * Only the terminal lambda in run assigns this, so a value from an earlier run in the same
     * test stays if a later chain stops early. JUnit Jupiter's default per-method instance
     * lifecycle means each test starts with null.
     */
    private Authentication seen;
    private boolean chainWentOn;

    private MockHttpServletRequest run(SSOService ssoService, Cookie... cookies) throws Exception {
        AnonymousAuthService service = new AnonymousAuthService();
        service.setSsoService(ssoService);
        // ProviderManager takes the service itself as its provider, so the filter's authentication
        // request comes back to the same object's authenticate and supports.
        service.setAuthenticationManager(new ProviderManager(service));
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/");
        request.setCookies(cookies);
        chainWentOn = false;
        // AnyRequestMatcher makes the service filter run for every request. The context is read
        // inside the terminal chain because FilterChainProxy clears SecurityContextHolder once the
        // request finishes.
        new FilterChainProxy(new DefaultSecurityFilterChain(AnyRequestMatcher.INSTANCE, service))
                .doFilter(request, new MockHttpServletResponse(), (req, res) -> {
                    chainWentOn = true;
                    seen = SecurityContextHolder.getContext().getAuthentication();
                });
        return request;
    }

    @Test
    public void requestWithSsoSessionIsAuthenticated() throws Exception {
        // The test expects USERID, GUNBUN, NAME, MAIL, RANKCODE, RANKNAME and ASS to map to
        // userId, sn, name, email, rankCode, rankName and ass.
        MockHttpServletRequest request = run(new SSOService(), new Cookie("SSO_TOKEN",
                "USERID=kim01&GUNBUN=12&NAME=Kim&MAIL=m&RANKCODE=O3&RANKNAME=Capt&ASS=HQ"));
        SsoUser user = (SsoUser) seen.getPrincipal();
        assertEquals(Arrays.asList("kim01", "12", "Kim", "m", "O3", "Capt", "HQ"),
                Arrays.asList(user.getUserId(), user.getSn(), user.getName(), user.getEmail(),
                        user.getRankCode(), user.getRankName(), user.getAss()));
        // An authenticated SSO user still gets only ROLE_ANONYMOUS and no credentials, and the
        // same SsoUser instance is exposed as the "ssoUser" request attribute.
        assertEquals(Arrays.asList(new SimpleGrantedAuthority("ROLE_ANONYMOUS")), seen.getAuthorities());
        assertNull(seen.getCredentials());
        assertSame(user, request.getAttribute("ssoUser"));
    }

    @Test
    public void requestWithoutSsoSessionStaysUnauthenticated() throws Exception {
        // With no cookie the stub returns code 1, and the request must still pass through with no
        // authentication and no attribute.
        MockHttpServletRequest request = run(new SSOService());
        assertTrue(chainWentOn);
        assertNull(seen);
        assertNull(request.getAttribute("ssoUser"));
        // A null SSOService with a valid cookie must also let the request through unauthenticated
        // rather than fail it.
        run(null, new Cookie("SSO_TOKEN", "USERID=kim01"));
        assertTrue(chainWentOn);
        assertNull(seen);
    }

    @Test
    public void providerMapsHookRolesAndKeepsPrincipal() {
        GrantedAuthority admin = () -> "ROLE_ADMIN";
        // The hook returns a mixed list: a GrantedAuthority that is expected to be kept as is, and
        // a StringBuilder expected to become a SimpleGrantedAuthority of its text.
        AbstractAuthService service = new AbstractAuthService() {
            @Override
            public List<Object> authenticate(SsoUser user) {
                return Arrays.asList(admin, new StringBuilder("ROLE_").append(user.getUserId()));
            }
        };
        // The principal here is the String "kim01", not an SsoUser. The assertions show the hook
        // then sees an SsoUser with a null userId, giving "ROLE_null", while the result keeps the
        // original principal.
        Authentication result = service.authenticate(new PreAuthenticatedAuthenticationToken("kim01", ""));
        assertEquals("kim01", result.getPrincipal());
        assertEquals(Arrays.asList(admin, new SimpleGrantedAuthority("ROLE_null")), result.getAuthorities());
        assertTrue(service.supports(PreAuthenticatedAuthenticationToken.class));
        assertFalse(service.supports(UsernamePasswordAuthenticationToken.class));
    }

    @Test
    public void ssoUsersAreEqualByUserIdAlone() {
        // SsoUser equality and hashCode depend on userId alone: a differing name keeps a and b
        // equal, while a different userId does not.
        SsoUser a = new SsoUser();
        a.setUserId("kim01");
        SsoUser b = new SsoUser();
        b.setUserId("kim01");
        b.setName("Kim");
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        b.setUserId("lee02");
        assertNotEquals(a, b);
    }
}
