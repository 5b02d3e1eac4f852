/*
 * Sets a download's title on a TextView. When the item has JSON extra info, the title is prefixed
 * with the show tag from that JSON, colored in the app's main color; otherwise only the file name
 * is shown.
 */
package com.baijiayun.bjxiaomaaixue.download.helper;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.baijiayun.bjxiaomaaixue.R;
import com.baijiayun.bjxiaomaaixue.bean.DownloadExtraInfoBean;
import com.baijiayun.bjxiaomaaixue.helper.GsonHelper;
import com.baijiayun.bjxiaomaaixue.helper.TextSpanHelper;

import androidx.core.content.ContextCompat;

import downloader.DownloadItem;

public class TextHelper {
  public static void handleTag(TextView textView, DownloadItem item) {
    ForegroundColorSpan colorSpan = TextSpanHelper.getTextColorSpan(ContextCompat.getColor(textView.getContext(), R.color.common_main_color));
    String extraJson = item.getExtraInfo();
    if (TextUtils.isEmpty(extraJson)) {
      textView.setText(item.getFileName());
    } else {
      DownloadExtraInfoBean downloadExtraInfoBean = GsonHelper.getGsonInstance().fromJson(extraJson, DownloadExtraInfoBean.class);
      // The tag comes first, so the span covers offsets 0 to the tag length. For example, a 4-char
      // tag before the name "abc" colors only the first 4 of 7 chars. EXCLUSIVE_EXCLUSIVE keeps
      // text inserted at either edge uncolored.
      SpannableString title = new SpannableString(downloadExtraInfoBean.getShowTag() + item.getFileName());
      title.setSpan(colorSpan, 0, downloadExtraInfoBean.getShowTag().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      textView.setText(title);
    }
  }
}
