/*
 * Receives the size of a canvas's first frame, which FirstRenderListener passes once.
 */
package org.jaltavia.sdk.adapter.vloudcore;

import org.jaltavia.sdk.adapter.BRTCAdaptCanvas;

public interface RenderCallback {
    void onFrameSize(int width, int height, BRTCAdaptCanvas canvas);
}
