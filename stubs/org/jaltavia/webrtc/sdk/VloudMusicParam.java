// Stand-in for the RTC engine's background music parameters (org.jaltavia.webrtc.sdk).
package org.jaltavia.webrtc.sdk;

public class VloudMusicParam {
    public int id;
    public String path;
    public int loopCount = 1;
    public boolean publish;
}
