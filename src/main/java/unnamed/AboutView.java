package unnamed;

/**
 * The about screen as AboutPresenter reports to it.
 */
public interface AboutView extends BaseView {

    /**
     * @param userResponse the new app version, or null when the app is up to date
     */
    void onUpgradeResult(UserResponse userResponse);
}
