package unnamed;

/**
 * The login screen as LoginPresenter reports to it.
 */
public interface LoginView extends BaseView {

    void onLoginResult(String account, VersionResponse response);

    void onLoginError(String account, String errorMessage);
}
