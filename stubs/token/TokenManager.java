// Stand-in for the account SDK's token holder: the token of the account signed in on the phone (the
// account SDK stand-in's answer, through the cloud layer's context); empty when nobody is signed in.
package token;

import com.heytap.usercenter.accountsdk.AccountAgent;
import com.heytap.usercenter.accountsdk.model.AccountEntity;

import config.CloudConfigHolder;

public class TokenManager {
    private static final TokenManager INSTANCE = new TokenManager();

    public static TokenManager getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        AccountEntity entity = AccountAgent.getAccountEntity(CloudConfigHolder.getContext(), null);
        return entity == null || entity.authToken == null ? "" : entity.authToken;
    }
}
