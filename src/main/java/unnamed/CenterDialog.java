/*
 * Centered dialog whose content and behaviour come from a DialogPresenter. The constructor applies
 * the CenterDialog style and runs initView, which inflates the presenter's layout, sizes it, lets
 * the presenter bind, and takes cancelability from the presenter. When the dialog is dismissed,
 * the presenter's onDismissed receives it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.thinkerride.service.R;

public class CenterDialog extends Dialog {
    public DialogPresenter presenter;
    public CenterDialog(@NonNull Context context, DialogPresenter presenter) {
        super(context, R.style.CenterDialog);
        // Must be assigned before initView runs, because initView reads the presenter.
        this.presenter = presenter;
        initView();
    }

    private void onDismiss(DialogInterface dialog) {
        presenter.onDismissed(this);
    }

    public final void initView(){
        View view = LayoutInflater.from(getContext()).inflate(presenter.getLayoutId(), null, false);
        setContentView(view);
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_margin_h);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Width is the screen width minus dialog_margin_h on each side, e.g. 1080 px minus 2 × 48
        // = 984 px.
        params.width = getContext().getResources().getDisplayMetrics().widthPixels - padding * 2;
        presenter.bindDialog(this);
        getWindow().setGravity(Gravity.CENTER);
        setCancelable(presenter.isCancelable());
        setOnDismissListener(this::onDismiss);
    }


    @Override
    public void show() {
        super.show();
        getWindow().setWindowAnimations(R.style.CenterDialog_Animation);
    }

}
