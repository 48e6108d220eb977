package unnamed;

/**
 * The main screen as MainPresenter reports to it.
 */
public interface MainViewListener extends BaseView {

    /**
     * An empty title means the declaration could not be loaded.
     */
    void showDeclaration(String title, String content);

    /**
     * @param response the new app version, or null when the app is up to date
     */
    void onUserResponse(UserResponse response);
}
