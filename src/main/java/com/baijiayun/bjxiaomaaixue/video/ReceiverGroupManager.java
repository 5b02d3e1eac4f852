/*
 * Builds a new receiver group on each call, holding a controller cover and then an error cover.
 * The singleton keeps no state, so two players never share covers or views.
 */
package com.baijiayun.bjxiaomaaixue.video;

import android.content.Context;

import com.baijiayun.bjxiaomaaixue.video.cover.ControllerCover;
import com.baijiayun.bjxiaomaaixue.video.cover.ErrorCover;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;

/**
 * desc: 播放器的覆盖层组：控制层在下，错误层在上
 */
public class ReceiverGroupManager {
    private static final ReceiverGroupManager INSTANCE = new ReceiverGroupManager();

    public static ReceiverGroupManager get() {
        return INSTANCE;
    }

    public ReceiverGroup getReceiverGroup(Context context) {
        ReceiverGroup receiverGroup = new ReceiverGroup();
        receiverGroup.addReceiver(new ControllerCover(context));
        receiverGroup.addReceiver(new ErrorCover(context));
        return receiverGroup;
    }
}
