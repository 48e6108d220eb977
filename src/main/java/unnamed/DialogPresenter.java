package unnamed;

import android.app.Dialog;

/**
 * What a CenterDialog shows and how it acts: its layout, how its views are bound, whether back
 * or an outside tap closes it, and what happens once it is closed.
 */
public interface DialogPresenter {

    int getLayoutId();

    void bindDialog(Dialog dialog);

    boolean isCancelable();

    void onDismissed(Dialog dialog);
}
