// Stand-in for the SSO agent API: the attributes of the user that a token carries.
package com.ksign.ssoapi;

import java.util.Map;

public class SSOToken {

    private final Map<String, String> attributes;

    SSOToken(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }
}
