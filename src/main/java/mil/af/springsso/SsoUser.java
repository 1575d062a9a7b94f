/*
 * Holds the user attributes read from an SSO token, one string field per attribute, and treats the
 * user ID alone as the user's identity. The token constructor fills every field, while the
 * no-argument constructor leaves them all null.
 */
package mil.af.springsso;

import com.ksign.ssoapi.SSOToken;

public class SsoUser {

    private String userId;
    private String sn;
    private String name;
    private String email;
    private String rankCode;
    private String rankName;
    private String ass;

    public SsoUser() {
    }

    public SsoUser(SSOToken token) {
        // Each token attribute key fills one field, and the keys are used as they stand; for
        // example, GUNBUN fills sn.
        setUserId(token.getAttribute("USERID"));
        setSn(token.getAttribute("GUNBUN"));
        setName(token.getAttribute("NAME"));
        setEmail(token.getAttribute("MAIL"));
        setRankCode(token.getAttribute("RANKCODE"));
        setRankName(token.getAttribute("RANKNAME"));
        setAss(token.getAttribute("ASS"));
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SsoUser))
            return false;
        SsoUser that = (SsoUser) obj;
        // Users with the same userId are equal even if their other attributes differ; this
        // requires a non-null userId on this instance.
        return this.getUserId().equals(that.getUserId());
    }

    public String getAss() {
        return ass;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getRankCode() {
        return rankCode;
    }

    public String getRankName() {
        return rankName;
    }

    public String getSn() {
        return sn;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public int hashCode() {
        // Hashes only userId to stay consistent with equals, so an instance whose userId is null
        // throws here.
        return getUserId().hashCode();
    }

    public void setAss(String ass) {
        this.ass = ass;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRankCode(String rankCode) {
        this.rankCode = rankCode;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
