package com.baijiayun.liveuibase.ppt.popupwindow;

import android.content.Context;

import com.baijiayun.liveuibase.utils.DisplayUtils;
import com.baijiayun.liveuibase.viewmodel.RouterViewModel;
import com.baijiayun.liveuibase.widgets.toolbar.BaseGraphMenuWindow;
import com.baijiayun.liveuibase.widgets.toolbar.ColorSelectData;
import com.baijiayun.liveuibase.widgets.toolbar.WidthSelectData;

import e10.d_2;
import e10.e_2;

import zw.l0_2;

public final class DrawGraphPopupWindow extends BaseGraphMenuWindow {

    @d_2
    private final RouterViewModel routerViewModel;
    @e_2
    private OnShapeChangeModel defaultDrawable;

    public DrawGraphPopupWindow(@d_2 Context context, @d_2 RouterViewModel routerViewModel) {
        super(context);
        l0_2.p(context, "context");
        l0_2.p(routerViewModel, "routerViewModel");

        this.routerViewModel = routerViewModel;
        // defaultDrawable has no initializer, so a value stored through initDefaultDrawable before
        // this point, including during the base constructor, is kept. Otherwise null is sent as
        // the initial shape.
        onChangeShape(defaultDrawable);
        // Only tablets change the direction mode. Other devices keep what the base class set.
        if (DisplayUtils.isPad(context)) {
            setDirectionMode(1);
        }
    }

    @Override
    public void initDefaultDrawable(@e_2 OnShapeChangeModel onShapeChangeModel) {
        this.defaultDrawable = onShapeChangeModel;
    }

    @Override
    public void onChangeColor(@e_2 ColorSelectData colorSelectData) {
        routerViewModel.getDrawColorChange().q(colorSelectData);
    }

    @Override
    public void onChangeShape(@e_2 OnShapeChangeModel onShapeChangeModel) {
        routerViewModel.getDrawGraphChange().q(onShapeChangeModel);
    }

    @Override
    public void onChangeWidth(@d_2 WidthSelectData widthSelectData) {
        l0_2.p(widthSelectData, "widthSelectData");
        routerViewModel.getDrawWidthChange().q(widthSelectData);
    }

}
