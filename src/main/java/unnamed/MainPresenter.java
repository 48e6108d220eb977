/*
 * Presenter for the main screen that fetches update information and a declaration from
 * RemoteDataSource using the current user's token. It delivers results on the main thread and ties
 * each subscription to the view's lifetime through bindToDestroy. Every result and error handler
 * checks isViewAttached before touching the view, so responses arriving after detach are dropped.
 */
package unnamed;

import com.zentalix.kyupgrade.entity.User;
import com.zentalix.kyupgrade.view.MainActivity;

public class MainPresenter extends BasePresenter<MainActivity, RemoteDataSource> implements MainContract {

    /**
     * Supplies the data source that checkAppUpdate and loadDeclaration reach through the model
     * field.
     */
    @Override
    public RemoteDataSource createModel() {
        return new RemoteDataSource();
    }

    public void checkAppUpdate(String channel) {
        // Sends the token, a fixed platform value and the channel; a successful response goes
        // unchanged to onUserLoaded, while an error is only logged.
        model.checkAppUpdate(User.SELF.getToken(), "android", channel)
                .observeOn(SchedulerProvider.mainThread())
                .compose(view.bindToDestroy())
                .subscribe(new DataConsumer(response -> onUserLoaded(response)), new ErrorHandler() {
                    @Override
                    public void onError(String error) {
                        if (!isViewAttached()) {
                            return;
                        }
                        OtaLogger.log("MainPresenter", "handleError--->>> " + error);
                    }
                });
    }

    public void loadDeclaration() {
        // The response is passed to onVersionLoaded, which reads the software and firmware
        // versions from it.
        model.getDeclaration(User.SELF.getToken())
                .observeOn(SchedulerProvider.mainThread())
                .compose(view.bindToDestroy())
                .subscribe(new ResultConsumer(response -> onVersionLoaded(response)), new ErrorHandler() {
                    @Override
                    public void onError(String error) {
                        if (!isViewAttached()) {
                            return;
                        }
                        OtaLogger.log("MainPresenter", "网络异常::" + error);

                        // On an error the view still gets two empty version strings, the same as a
                        // non-200 reply.
                        view.showDeclaration("", "");
                    }
                });
    }

    private void onVersionLoaded(VersionResponse response) {
        if (!isViewAttached()) {
            return;
        }

        // Only code 200 shows the versions; for example, a 500 reply is logged and the view gets
        // two empty strings.
        if (response.getCode() == 200) {
            VersionInfo versionInfo = response.getVersionInfo();
            String softwareVersion = versionInfo.getSoftwareVersion();
            String firmwareVersion = versionInfo.getFirmwareVersion();
            view.showDeclaration(softwareVersion, firmwareVersion);
        } else {
            OtaLogger.log("MainPresenter", "请求失败::" + response.getCode());
            view.showDeclaration("", "");
        }
    }

    private void onUserLoaded(UserResponse response) {
        if (!isViewAttached()) {
            return;
        }
        // Hands the update response to the view only while it is still attached.
        view.onUserResponse(response);
    }

}
