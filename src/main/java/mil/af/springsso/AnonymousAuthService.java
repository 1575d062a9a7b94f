/*
 * Grants every user that reaches it the single role ROLE_ANONYMOUS, whatever the user's
 * attributes.
 */
package mil.af.springsso;

import java.util.ArrayList;
import java.util.List;

// login with ANONYMOUS only
public class AnonymousAuthService extends AbstractAuthService {

    @Override
    public List<Object> authenticate(SsoUser user) {
        List<Object> list = new ArrayList<Object>();
        list.add("ROLE_ANONYMOUS");
        return list;
    }


}
