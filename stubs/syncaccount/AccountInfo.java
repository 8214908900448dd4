// Stand-in for the cloud sync SDK's account bean: the signed-in account as the app hands it over.
package syncaccount;

public class AccountInfo {
    private boolean login;
    private String token;
    private String resultCode;
    private String resultMsg;
    private String ssoid;
    private String accountName;
    private String avatarUrl;
    private String status;

    public boolean isLoggedIn() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getSsoid() {
        return ssoid;
    }

    public void setSsoid(String ssoid) {
        this.ssoid = ssoid;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
