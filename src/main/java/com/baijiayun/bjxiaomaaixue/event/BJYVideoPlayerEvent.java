/*
 * Immutable event value that carries one boolean flag, set once and read through isPlay.
 */
package com.baijiayun.bjxiaomaaixue.event;

public class BJYVideoPlayerEvent {

    private boolean isPlay;

    public BJYVideoPlayerEvent(boolean isPlay) {
        this.isPlay = isPlay;
    }

    public boolean isPlay() {
        return isPlay;
    }
}
