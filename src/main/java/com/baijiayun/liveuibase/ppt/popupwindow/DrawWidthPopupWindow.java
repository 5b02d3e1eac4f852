package com.baijiayun.liveuibase.ppt.popupwindow;

import android.content.Context;

import com.baijiayun.liveuibase.utils.DisplayUtils;
import com.baijiayun.liveuibase.viewmodel.RouterViewModel;
import com.baijiayun.liveuibase.widgets.toolbar.BaseDrawWidthSettingWindow;
import com.baijiayun.liveuibase.widgets.toolbar.ColorSelectData;
import com.baijiayun.liveuibase.widgets.toolbar.WidthSelectData;

import e10.d_2;

import zw.l0_2;

/**
 * Stores no selection itself. Each color or width change is handed straight to routerViewModel.
 */
public final class DrawWidthPopupWindow extends BaseDrawWidthSettingWindow {

    @d_2
    private final RouterViewModel routerViewModel;

    public DrawWidthPopupWindow(boolean showMarker, @d_2 Context context, @d_2 RouterViewModel routerViewModel) {
        super(showMarker, context);
        l0_2.p(context, "context");
        l0_2.p(routerViewModel, "routerViewModel");
        this.routerViewModel = routerViewModel;
        // Tablets only. Other devices keep the base class's direction mode.
        if (DisplayUtils.isPad(context)) {
            setDirectionMode(1);
        }
    }

    @Override
    public void onChangeColor(@d_2 ColorSelectData colorSelectData) {
        l0_2.p(colorSelectData, "colorSelectData");
        routerViewModel.getDrawColorChange().q(colorSelectData);
    }

    @Override
    public void onChangeWidth(@d_2 WidthSelectData widthSelectData) {
        l0_2.p(widthSelectData, "widthSelectData");
        routerViewModel.getDrawWidthChange().q(widthSelectData);
    }

}
