/*
 * Copies the videoUrl and videoName string extras from the launching intent into a
 * VideoPlayActivity's public fields when ARouter injects that activity.
 */
package com.baijiayun.bjxiaomaaixue.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class VideoPlayActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    VideoPlayActivity substitute = (VideoPlayActivity) target;
    // getStringExtra returns null for an absent key, so either field can be left null.
    substitute.videoUrl = substitute.getIntent().getStringExtra("videoUrl");
    substitute.videoName = substitute.getIntent().getStringExtra("videoName");
  }
}
