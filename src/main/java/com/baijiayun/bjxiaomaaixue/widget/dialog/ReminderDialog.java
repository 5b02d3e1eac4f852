/*
 * First-run consent dialog for the user agreement and privacy policy. Each show fetches the text
 * from the reminder base URL: loading first, then either an error whose retry fetches again, or
 * rich text whose links open in the in-app web page route. Both buttons save a privacy status
 * through ConfigManager and report agree or disagree to the callback.
 */
package com.baijiayun.bjxiaomaaixue.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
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
import com.zzhoujay.richtext.RichText;

import network.RetrofitManager;

/**
 * 首次的用户协议与隐私政策弹窗：文字来自服务器，同意记 3，不同意记 2，由回调决定后续
 */
public class ReminderDialog extends Dialog {
  /**
   * Optional; when it is null a button click still saves the status, and nothing else in this
   * class reacts.
   */
  private CallBack callBack;
  private final MultipleStatusView mMultipleStatusView;

  public ReminderDialog(@NonNull final Activity context) {
    super(context, R.style.BasicCommonDialog);
    setOwnerActivity(context);
    setContentView(R.layout.xmax_public_dialog_app_again_enter_reminder);
    ((TextView) findViewById(R.id.tv_title)).setText(R.string.module_reminder_title);
    mMultipleStatusView = findViewById(R.id.multiple_status_view);
    // Neither back nor a tap outside closes the dialog, so the user must pick a button.
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    findViewById(R.id.btn_cancel).setOnClickListener(view -> onResult(2, false));
    findViewById(R.id.btn_confirm).setOnClickListener(view -> onResult(3, true));
    mMultipleStatusView.setContentViewResId(R.layout.xmax_public_layout_textview);
    mMultipleStatusView.setOnRetryClickListener(view -> getReminder());
  }

  /**
   * The status is saved before the callback runs, so the callback already sees it.
   */
  private void onResult(int privacyStatus, boolean agree) {
    ConfigManager.getInstance().setAppPrivacyStatus(privacyStatus);
    if (callBack != null) {
      callBack.agree(agree);
    }
  }

  private void getReminder() {
    mMultipleStatusView.showLoading();
    RetrofitManager.getInstance()
        .withBaseUrl(ConstBaseUrl.getAppReminderApiUrl())
        .create(PublicService.class)
        .getAppReminder()
        .compose(RxJavaHelper.subscribeOnIoObserveOnMain())
        .subscribe(new BaseSimpleObserver<PublicContractResponse>() {
          @Override
          public void onFail(Exception e) {
            mMultipleStatusView.showError();
          }

          @Override
          public void onSuccess(PublicContractResponse response) {
            // The response can arrive after dismissal, so content is filled only while the dialog
            // is still showing.
            if (isShowing()) {
              mMultipleStatusView.showContent();
              TextView textView = findViewById(R.id.tv_content);
              RichText.from(response.getData().getAppReminder())
                  .linkFix(holder -> holder.setColor(ContextCompat.getColor(getContext(), R.color.common_main_color)))
                  .urlClick(link -> {
                    ARouter.getInstance().build("/public/native_web_view").withString("url", link).navigation();
                    // Returning true marks the click as handled, so RichText does not open the
                    // link itself.
                    return true;
                  }).into(textView);
              // Long presses on links are left to the text view, while short taps still reach
              // urlClick.
              textView.setMovementMethod(new UrlLongClickableLinkMovementMethod());
            }
          }
        });
  }

  public ReminderDialog setCallBack(CallBack callBack) {
    this.callBack = callBack;
    return this;
  }

  public interface CallBack {
    void agree(boolean isAgree);
  }

  @Override
  public void show() {
    super.show();
    // Fetches on every show, so showing the dialog again reloads the text.
    getReminder();
  }
}
