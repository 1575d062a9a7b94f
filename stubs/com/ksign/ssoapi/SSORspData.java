// Stand-in for the SSO agent API: the answer to an SSO check, code 0 when the request has a session.
package com.ksign.ssoapi;

public class SSORspData {

    private final int resultCode;
    private final String resultMessage;
    private final SSOToken token;

    SSORspData(int resultCode, String resultMessage, SSOToken token) {
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
        this.token = token;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public SSOToken getSSOToken() {
        return token;
    }
}
