/*
 * Asks the upgrade server whether a newer app version exists, sending the saved token and
 * "android" as the platform. The answer reaches the attached about screen on the main thread; a
 * failure is only logged.
 */
package unnamed;

import com.zentalix.kyupgrade.entity.User;

/**
 * Asks the upgrade server whether a newer app version exists.
 */
public class AboutPresenter extends BasePresenter<AboutView, RemoteDataSource> {

    @Override
    public RemoteDataSource createModel() {
        return new RemoteDataSource();
    }

    public void checkUpgrade(String version) {
        model.checkAppUpdate(User.SELF.getToken(), "android", version)
                .observeOn(SchedulerProvider.mainThread())
                .compose(view.bindToDestroy())
                .subscribe(new DataConsumer(response -> {
                    // The reply can arrive after detachView has cleared the view, so this check
                    // keeps the call off a null view.
                    if (isViewAttached()) {
                        view.onUpgradeResult(response);
                    }
                }), new ErrorHandler() {
                    @Override
                    public void onError(String error) {
                        OtaLogger.log("AboutPresenter", "网络异常::" + error);
                    }
                });
    }
}
