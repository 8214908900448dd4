// Stand-in for the cloud sync SDK's account hook callback.
package syncaccount;

public interface AccountInfoCallback {
    void onAccountInfo(AccountInfo info);
}
