/*
 * Sends a login request, by account and password or by token, through the shared API service and
 * reports the reply or error to the view on the main thread. Both public methods funnel into
 * login, which passes the account or token back with each callback so the view can tell which
 * attempt answered.
 */
package unnamed;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

/**
 * Logs in against the upgrade server and reports the reply or the failure to the login screen.
 */
public class LoginPresenter extends BasePresenter<LoginView, BaseApi> {

    public void loginByAccount(String account, String password, String lastLogin) {
        login(account, ApiClient.getInstance().getService().login(account, password, lastLogin));
    }

    public void loginByToken(String token, String lastLogin) {
        login(token, ApiClient.getInstance().getService().loginByToken(token, lastLogin));
    }

    private void login(String account, Observable<JsonObject> request) {
        request.observeOn(SchedulerProvider.mainThread())
                .compose(view.bindToDestroy())
                .subscribe(new ResultConsumer(response -> {
                    // The view can be detached before the reply arrives, so both callbacks skip
                    // the view call in that case.
                    if (isViewAttached()) {
                        view.onLoginResult(account, response);
                    }
                }), new ErrorHandler() {
                    @Override
                    public void onError(String error) {
                        if (isViewAttached()) {
                            view.onLoginError(account, error);
                        }
                    }
                });
    }
}
