// Stand-in for the WebRTC fork's HardwareVideoEncoderFactory (com.baijiayun): the models kept off the H264 hardware encoder.
package com.baijiayun;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HardwareVideoEncoderFactory {
    public static final List<String> H264_HW_EXCEPTION_MODELS = new CopyOnWriteArrayList<>();
}
