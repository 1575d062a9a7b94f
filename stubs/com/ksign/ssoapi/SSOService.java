// Stand-in for the SSO agent API: reads the token from the SSO_TOKEN cookie, whose value holds the
// user's attributes as URL-encoded KEY=value pairs joined by '&'.
package com.ksign.ssoapi;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class SSOService {

    public SSORspData ka_checkSSO(HttpServletRequest request, String clientIp) {
        Cookie[] cookies = request.getCookies();
        for (int i = 0; cookies != null && i < cookies.length; i++) {
            if (!"SSO_TOKEN".equals(cookies[i].getName())) {
                continue;
            }
            Map<String, String> attributes = new HashMap<String, String>();
            for (String pair : cookies[i].getValue().split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2) {
                    attributes.put(decode(keyValue[0]), decode(keyValue[1]));
                }
            }
            if (attributes.get("USERID") == null) {
                return new SSORspData(2, "SSO token has no USERID", null);
            }
            return new SSORspData(0, "SSO session from " + clientIp, new SSOToken(attributes));
        }
        return new SSORspData(1, "no SSO_TOKEN cookie", null);
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
