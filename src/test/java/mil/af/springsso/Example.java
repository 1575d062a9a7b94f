/*
 * Starts an embedded Jetty server on localhost that runs every request through the same
 * FilterChainProxy wiring the tests use, with AnonymousAuthService backed by the cookie-reading
 * SSOService. A servlet at "/" then reports the Authentication left in the security context. The
 * port comes from the first argument, or 8080 if none is given.
 */
package mil.af.springsso;

import com.ksign.ssoapi.SSOService;

import java.io.IOException;
import java.net.InetSocketAddress;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.DefaultSecurityFilterChain;
import org.springframework.security.web.FilterChainProxy;
import org.springframework.security.web.util.matcher.AnyRequestMatcher;

// Serves on localhost who each request is signed in as.
public class Example {

    public static void main(String[] args) throws Exception {
        AnonymousAuthService service = new AnonymousAuthService();
        service.setSsoService(new SSOService());
        // The service acts as its own AuthenticationManager provider, as in the test helper.
        service.setAuthenticationManager(new ProviderManager(service));

        ServletContextHandler context = new ServletContextHandler();
        context.addFilter(new FilterHolder(new FilterChainProxy(
                new DefaultSecurityFilterChain(AnyRequestMatcher.INSTANCE, service))),
                "/*", null);
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response)
                    throws IOException {
                // This read works only while the request is still inside FilterChainProxy, which
                // clears the context afterwards.
                Authentication auth = SecurityContextHolder.getContext().getAuthentication();
                response.setContentType("text/plain");
                if (auth == null) {
                    response.getWriter().println("not signed in");
                } else {
                    // The cast relies on the filter putting an SsoUser as principal, as the tests
                    // assert.
                    SsoUser user = (SsoUser) auth.getPrincipal();
                    response.getWriter().println(user.getUserId() + " (" + user.getName()
                            + ") is signed in with " + auth.getAuthorities());
                }
            }
        }), "/");

        // Binding to "localhost" keeps the server off other interfaces. A non-numeric argument
        // makes Integer.parseInt throw NumberFormatException before startup.
        Server server = new Server(new InetSocketAddress("localhost",
                args.length > 0 ? Integer.parseInt(args[0]) : 8080));
        server.setHandler(context);
        server.start();
        // join blocks the main thread until the server stops.
        server.join();
    }
}
