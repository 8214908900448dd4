// Stand-in for the account SDK's app extension: whether the app is in front and may show the sign-in page.
package extension;

public interface AccountExtension {
    boolean isForeground();

    boolean isShowAcPage();
}
