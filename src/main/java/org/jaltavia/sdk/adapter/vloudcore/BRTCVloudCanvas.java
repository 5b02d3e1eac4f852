/*
 * Renders a stream as an ImageView that BRTCVloudStream adds to the engine stream as a VideoSink.
 * apply sets its look on the main thread, setViewContainer places the view in the application's
 * layout, and each frame's size goes to the render listener the stream set.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCVideoView;
import org.jaltavia.sdk.adapter.InternalConstant;
import org.jaltavia.webrtc.sdk.VloudStream;

/**
 * The SDK's renderer inside an application's canvas: it takes a stream's frames and shows them with the fill mode,
 * mirror and rotation of the stream.
 */
public class BRTCVloudCanvas extends BRTCVideoView implements VloudStream.VideoSink {
    /**
     * Shared by all canvases, so view changes asked from worker threads are queued on the main
     * thread in the order they were asked.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final ImageView view;
    private boolean isPreview;
    private volatile FirstRenderListener renderListener;

    public BRTCVloudCanvas(Context context) {
        super(context);
        view = new ImageView(context);
    }

    @Override
    public View getView() {
        return view;
    }

    public void setIsPreview(boolean isPreview) {
        this.isPreview = isPreview;
    }

    /** Shows this canvas inside the application's view, in place of an earlier one. */
    public void setViewContainer(View container) {
        // The container must be a ViewGroup or the cast throws; its children are removed first, so
        // only this canvas shows in it.
        ViewGroup group = (ViewGroup) container;
        group.removeAllViews();
        group.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setRenderListener(FirstRenderListener listener) {
        renderListener = listener;
    }

    void apply(BRTCDef.BRTCVideoFillMode fillMode, InternalConstant.BRTC_VIDEO_MIRROR_MODE mirror, int rotation) {
        onMain(() -> {
            // Every mode other than Fit, including Fill, crops to fill the view.
            view.setScaleType(fillMode == BRTCDef.BRTCVideoFillMode.BRTCVideoFillMode_Fit ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
            boolean horizontal = mirror == InternalConstant.BRTC_VIDEO_MIRROR_MODE.HORIZONTAL || mirror == InternalConstant.BRTC_VIDEO_MIRROR_MODE.HORIZONTAL_VERTICAL;
            boolean vertical = mirror == InternalConstant.BRTC_VIDEO_MIRROR_MODE.VERTICAL || mirror == InternalConstant.BRTC_VIDEO_MIRROR_MODE.HORIZONTAL_VERTICAL;
            // A scale of -1 flips the view on that axis; HORIZONTAL_VERTICAL sets both to -1,
            // which looks the same as a half turn.
            view.setScaleX(horizontal ? -1 : 1);
            view.setScaleY(vertical ? -1 : 1);
            // Taken as degrees, as View.setRotation does; a value of 90 turns the view a quarter
            // turn clockwise.
            view.setRotation(rotation);
        });
    }

    @Override
    public void onFrame(int width, int height) {
        FirstRenderListener listener = renderListener;
        if (listener != null) listener.onFrame(width, height);
    }

    @Override
    public String toString() {
        return super.toString() + (isPreview ? " preview" : "");
    }

    private static void onMain(Runnable task) {
        // On the main thread the change is made before apply returns; any other thread only posts
        // it and returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else MAIN.post(task);
    }
}
