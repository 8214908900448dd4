// Stand-in for the account SDK's token holder: no account is signed in here, so the token is empty.
package token;

public class TokenManager {
    private static final TokenManager INSTANCE = new TokenManager();

    public static TokenManager getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return "";
    }
}
