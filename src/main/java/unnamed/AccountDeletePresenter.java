/*
 * Deletes an account on the upgrade server and tells the attached screen whether it worked, along
 * with the server's or the failure's message. createModel is not overridden, so model stays null
 * and the call goes straight to ApiClient.
 */
package unnamed;

import com.zentalix.kyupgrade.account.AccountDeleteActivity;

/**
 * Deletes the account of a token on the upgrade server; code 200 is success, otherwise the
 * server's message is reported.
 */
public class AccountDeletePresenter extends BasePresenter<AccountDeleteActivity, BaseApi> {

    public void deleteAccount(String token) {
        ApiClient.getInstance().getService().deleteAccount(token)
                .observeOn(SchedulerProvider.mainThread())
                .compose(view.bindToDestroy())
                .subscribe(new ResultConsumer(response -> {
                    if (isViewAttached()) {
                        view.onDeleteResult(response.getCode() == 200, response.getMessage());
                    }
                }), new ErrorHandler() {
                    @Override
                    public void onError(String error) {
                        // A network or parse failure counts as a failed deletion. The view is
                        // checked again because the reply may outlive the screen.
                        if (isViewAttached()) {
                            view.onDeleteResult(false, error);
                        }
                    }
                });
    }
}
