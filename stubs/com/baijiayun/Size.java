// Stand-in for the WebRTC fork's Size (com.baijiayun).
package com.baijiayun;

/**
 * No equals or hashCode here, unlike WebRTC's Size.
 */
public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
