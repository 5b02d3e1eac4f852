/*
 * Sets the order of setup for its dialogs. onCreateView inflates getLayoutId unattached, points $
 * at the new view and then calls init with the saved state and arguments, so subclasses wire their
 * views in init. onStart, when the dialog's window exists, passes the window's attributes to
 * setWindowParams and writes them back.
 */
package com.baijiayun.liveuibase.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog that inflates {@link #getLayoutId()}, gives its views through the {@code $} query and
 * lets a subclass set the window's layout params.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /** Queries the dialog's views; ready before {@link #init(Bundle, Bundle)}. */
    protected ViewQuery $;

    public abstract int getLayoutId();

    public abstract void init(Bundle savedInstanceState, Bundle arguments);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        $ = new ViewQuery(view);
        init(savedInstanceState, getArguments());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = requireDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        setWindowParams(params);
        // Edits to the attributes take effect only once they are set back on the window.
        window.setAttributes(params);
    }

    /** Makes the window itself transparent, so only the layout's own background shows. */
    protected void hideBackground() {
        // requireDialog throws IllegalStateException before the dialog exists.
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Applied to the dialog's window when it starts; subclasses set size and gravity. */
    public void setWindowParams(WindowManager.LayoutParams windowParams) {
    }

    /**
     * A chained finder: id picks the view that later calls act on. An id not found under root
     * picks null, and clicked then throws NullPointerException.
     */
    public static class ViewQuery {
        private final View root;
        private View view;

        ViewQuery(View root) {
            this.root = root;
        }

        public ViewQuery id(int id) {
            view = root.findViewById(id);
            return this;
        }

        public View view() {
            return view;
        }

        public ViewQuery clicked(View.OnClickListener listener) {
            view.setOnClickListener(listener);
            return this;
        }
    }
}
