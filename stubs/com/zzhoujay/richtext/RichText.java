// Stand-in for the RichText library: renders HTML through android.text.Html into a TextView; each link gets the fixed colour and the click handler.
package com.zzhoujay.richtext;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

public class RichText {

    public interface LinkFixCallback {
        void fix(LinkHolder holder);
    }

    /** Returns true when it handled the click; otherwise the link opens as a plain URL. */
    public interface OnUrlClickListener {
        boolean urlClicked(String url);
    }

    private final String source;
    private LinkFixCallback linkFixCallback;
    private OnUrlClickListener onUrlClickListener;

    private RichText(String source) {
        this.source = source;
    }

    public static RichText from(String source) {
        return new RichText(source);
    }

    public RichText linkFix(LinkFixCallback callback) {
        linkFixCallback = callback;
        return this;
    }

    public RichText urlClick(OnUrlClickListener listener) {
        onUrlClickListener = listener;
        return this;
    }

    public void into(TextView textView) {
        // Images in the HTML are not loaded in this stub, unlike RichText, which fetches and shows
        // them.
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(source));
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            LinkHolder holder = new LinkHolder(span.getURL());
            if (linkFixCallback != null) {
                linkFixCallback.fix(holder);
            }
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (onUrlClickListener == null || !onUrlClickListener.urlClicked(holder.getUrl())) {
                        span.onClick(widget);
                    }
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    super.updateDrawState(paint);
                    if (holder.getColor() != null) {
                        paint.setColor(holder.getColor());
                    }
                }
            }, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
    }
}
