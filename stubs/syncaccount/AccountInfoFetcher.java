// Stand-in for the cloud sync SDK's account hook: the app tells the SDK who is signed in.
package syncaccount;

public interface AccountInfoFetcher {
    void fetchAccountInfo(AccountInfoCallback callback);
}
