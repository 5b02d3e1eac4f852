package com.baijiayun.liveuibase.ppt.popupwindow;

import android.content.Context;

import com.baijiayun.liveuibase.utils.DisplayUtils;
import com.baijiayun.liveuibase.viewmodel.RouterViewModel;
import com.baijiayun.liveuibase.widgets.toolbar.BaseDrawTextSettingWindow;
import com.baijiayun.liveuibase.widgets.toolbar.ColorSelectData;

import e10.d_2;
import e10.e_2;

import zw.l0_2;

/**
 * Text color and size picker with no state of its own. Both changes go straight to
 * routerViewModel.
 */
public final class DrawWordPopupWindow extends BaseDrawTextSettingWindow {

    @d_2
    private final RouterViewModel routerViewModel;

    public DrawWordPopupWindow(@d_2 Context context,@d_2 RouterViewModel routerViewModel) {
        super(context);
        l0_2.p(context, "context");
        l0_2.p(routerViewModel, "routerViewModel");
        this.routerViewModel = routerViewModel;
        // Tablets only. Other devices keep the base direction mode.
        if (DisplayUtils.isPad(context)) {
            setDirectionMode(1);
        }
    }

    @Override
    public void onChangeColor(@e_2 ColorSelectData colorSelectData) {
        routerViewModel.getDrawColorChange().q(colorSelectData);
    }

    @Override
    public void onChangeTextSize(int textSize) {
        // textSize is passed on as given, with no range check here.
        routerViewModel.getDrawTextSizeChange().q(textSize);
    }
}
