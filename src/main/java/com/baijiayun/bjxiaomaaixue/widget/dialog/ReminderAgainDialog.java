/*
 * A modal dialog that asks the user again to agree to the app's terms, loading the reminder text
 * from a remote service each time it is shown. A MultipleStatusView switches between loading,
 * error with retry, and content, and the content is rendered as rich text whose links are
 * recolored and opened in an in-app web view. Each button stores a privacy status in
 * ConfigManager, 2 for disagree and 3 for agree, and reports the choice through the optional
 * CallBack set by the chained setCallBack.
 */
package com.baijiayun.bjxiaomaaixue.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baijiayun.bjxiaomaaixue.R;
import com.baijiayun.bjxiaomaaixue.api.service.PublicService;
import com.baijiayun.bjxiaomaaixue.base.BaseSimpleObserver;
import com.baijiayun.bjxiaomaaixue.bean.response.PublicContractResponse;
import com.baijiayun.bjxiaomaaixue.config.ConstBaseUrl;
import com.baijiayun.bjxiaomaaixue.helper.RxJavaHelper;
import com.baijiayun.bjxiaomaaixue.helper.config.ConfigManager;
import com.baijiayun.bjxiaomaaixue.view.UrlLongClickableLinkMovementMethod;
import com.nj.baijiayun.basic.widget.MultipleStatusView;
import com.zzhoujay.richtext.LinkHolder;
import com.zzhoujay.richtext.RichText;

import network.RetrofitManager;

public class ReminderAgainDialog extends Dialog {
  private CallBack callBack;
  private MultipleStatusView mMultipleStatusView;

  public ReminderAgainDialog(@NonNull final Activity context) {
    super(context, R.style.BasicCommonDialog);
    setOwnerActivity(context);
    setContentView(R.layout.xmax_public_dialog_app_again_enter_reminder);

    mMultipleStatusView = findViewById(R.id.multiple_status_view);

    Button btnCancel = findViewById(R.id.btn_cancel);
    Button btnConfirm = findViewById(R.id.btn_confirm);

    // Neither the back key nor a tap outside closes the dialog, and the button handlers do not
    // dismiss it either, so closing is left to whoever receives the callback.
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    btnCancel.setOnClickListener(view -> onDisagreeClick(view));
    btnConfirm.setOnClickListener(view -> onAgreeClick(view));

    // The status view inflates this layout as its content, and getContentView later finds
    // tv_content among its direct children.
    mMultipleStatusView.setContentViewResId(R.layout.xmax_public_layout_textview);
    mMultipleStatusView.setOnRetryClickListener(view -> onRetryClick(view));
  }

  private void onDisagreeClick(View view) {
    ConfigManager.getInstance().setAppPrivacyStatus(2);
    // The status is saved even when no callback has been set.
    if (callBack != null) {
      callBack.agree(false);
    }
  }

  private void onAgreeClick(View view) {
    ConfigManager.getInstance().setAppPrivacyStatus(3);
    if (callBack != null) {
      callBack.agree(true);
    }
  }

  private void onRetryClick(View view) {
    getReminder();
  }

  private TextView getContentView() {
    // Only direct children are searched, so this returns null if tv_content is nested deeper or
    // the content has not been inflated yet.
    for (int i = 0; i < mMultipleStatusView.getChildCount(); i++) {
      View view = mMultipleStatusView.getChildAt(i);
      if (view.getId() == R.id.tv_content) {
        return (TextView) view;
      }
    }
    return null;
  }

  private void getReminder() {
    // Loading is shown before every request, including the ones started by the retry button in the
    // error state.
    mMultipleStatusView.showLoading();
    RetrofitManager.getInstance()
        .withBaseUrl(ConstBaseUrl.getAppReminderApiUrl())
        .create(PublicService.class)
        .getAppReminderAgain()
        .compose(RxJavaHelper.subscribeOnIoObserveOnMain())
        .subscribe(new BaseSimpleObserver<PublicContractResponse>() {
          @Override
          public void onFail(Exception e) {
            mMultipleStatusView.showError();
          }

          @Override
          public void onPreRequest() {

          }

          @Override
          public void onSuccess(PublicContractResponse response) {
            // The response can arrive after the dialog was dismissed, so it is drawn only while
            // the dialog is still showing.
            if (isDialogShow()) {
              mMultipleStatusView.showContent();
              TextView textView = getContentView();
              RichText.from(response.getData().getTouristReminder())
                  .linkFix(holder -> setLinkColor(holder)).urlClick(link -> {
                ARouter.getInstance().build("/public/native_web_view").withString("url", link).navigation();
                // Returning true tells RichText the click was handled, so it does not apply its
                // own link handling.
                return true;
              }).into(textView);
              if (textView != null) {
                textView.setMovementMethod(new UrlLongClickableLinkMovementMethod());
              }
            }
          }

          private void setLinkColor(LinkHolder holder) {
            holder.setColor(ContextCompat.getColor(ReminderAgainDialog.this.getContext(), R.color.common_main_color));
          }

          @Override
          public void onComplete() {

          }
        });
  }

  private boolean isDialogShow() {
    return isShowing();
  }

  public ReminderAgainDialog setCallBack(CallBack callBack) {
    this.callBack = callBack;
    return this;
  }

  public interface CallBack {
    void agree(boolean isAgree);
  }

  @Override
  public void show() {
    // The dialog is shown before the request starts, so isDialogShow is already true when a
    // response comes back.
    super.show();
    getReminder();
  }
}
