// Stand-in for the RTC engine's beauty filter manager (org.jaltavia.webrtc.sdk): no filters without media.
package org.jaltavia.webrtc.sdk;

public class VloudBeautyManager {
}
