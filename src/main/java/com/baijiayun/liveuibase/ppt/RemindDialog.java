/*
 * Shows a fixed-size, centered confirmation dialog before everything is erased. The confirm button
 * asks the caller's listener to erase all and then closes the dialog. The "do not remind" checkbox
 * reports each of its state changes to the same listener, whether the box itself or its label is
 * tapped.
 */
package com.baijiayun.liveuibase.ppt;

import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.base.BaseDialogFragment;
import com.baijiayun.liveuibase.utils.DisplayUtils;
import com.baijiayun.liveuibase.utils.ThemeDataUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

/**
 * 擦除所有时的弹窗提示
 */
public final class RemindDialog extends BaseDialogFragment {

  @NotNull
    private final RemindClickListener remindClickListener;

  /**
   * The listener is required up front: the check fails fast on null, so the click handlers set up
   * in init never run without one.
   */
  public RemindDialog(@NotNull RemindClickListener remindClickListener) {
        Intrinsics.checkNotNullParameter(remindClickListener, "remindClickListener");
        this.remindClickListener = remindClickListener;
    }

  @Override
  public int getLayoutId() {
        return R.layout.bjy_base_ppt_clear_all_dialog;
    }

  @Override
  public void init(@Nullable Bundle savedInstanceState,
                        @Nullable Bundle arguments) {
        hideBackground();
        TextView confirmTv = (TextView) $.id(R.id.dialog_confirm_tv).view();
        confirmTv.setBackground(ThemeDataUtil.getDrawableProductButtonBg(requireContext()));
        // Erasing happens before the dismiss, so the listener acts while the dialog is still
        // attached. dismissAllowingStateLoss avoids the exception a plain dismiss throws once the
        // host's state has been saved.
        confirmTv.setOnClickListener(v -> {
            remindClickListener.eraseAll();
            dismissAllowingStateLoss();
        });
        ((CheckBox) $.id(R.id.dialog_not_remind_cb).view())
            .setOnCheckedChangeListener((buttonView, isChecked) -> remindClickListener.check(isChecked));
        // Tapping the label flips the checkbox in code. setChecked fires the change listener set
        // just above, so check() is reported exactly as for a direct tap on the box.
        $.id(R.id.dialog_not_remind_tv).clicked(v -> {
            boolean isCheck = ((CheckBox) $.id(R.id.dialog_not_remind_cb).view()).isChecked();
            ((CheckBox) $.id(R.id.dialog_not_remind_cb).view()).setChecked(!isCheck);
        });
    }

  @Override
  public void setWindowParams(@Nullable WindowManager.LayoutParams windowParams) {
        super.setWindowParams(windowParams);
        // A null params object is passed on untouched. Width is 280dp in portrait and 420dp
        // otherwise, and height is 200dp, each converted to pixels for the screen density; at
        // density 2 that gives 560x400 px in portrait.
        if (null != windowParams) {
            windowParams.width = DisplayUtils.dip2px(requireContext(),
            DisplayUtils.isPortrait(requireContext()) ? 280 : 420);
            windowParams.height = DisplayUtils.dip2px(requireContext(), 200);
            windowParams.gravity = Gravity.CENTER;
        }
    }

  @Override
  public void onDestroyView() {
        super.onDestroyView();
    }

  /**
   * Callbacks the host implements: check() receives each checkbox change, and eraseAll() receives
   * the confirmed erase.
   */
  public interface RemindClickListener {
        /**
         * 监听CheckBox的点击
         */
        void check(boolean isChecked);

        /**
         * 擦除所有的连线
         */
        void eraseAll();
    }

}
