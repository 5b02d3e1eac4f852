/*
 * A width-setting popup that forwards each chosen color and width to the router view model's
 * shared draw values, the same ones the graph popup writes. On tablets it switches to direction
 * mode 1 at construction; on other devices the base class setting is kept.
 */
package com.baijiayun.liveuibase.ppt.popupwindow;

import android.content.Context;

import com.baijiayun.liveuibase.utils.DisplayUtils;
import com.baijiayun.liveuibase.viewmodel.RouterViewModel;
import com.baijiayun.liveuibase.widgets.toolbar.BaseDrawWidthSettingWindow;
import com.baijiayun.liveuibase.widgets.toolbar.ColorSelectData;
import com.baijiayun.liveuibase.widgets.toolbar.WidthSelectData;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class DrawWidthPopupWindow extends BaseDrawWidthSettingWindow {

    @NotNull
    private final RouterViewModel routerViewModel;

    public DrawWidthPopupWindow(boolean showMarker, @NotNull Context context, @NotNull RouterViewModel routerViewModel) {
        // super runs before the null checks, so the base class receives the context unchecked;
        // showMarker is passed through as given.
        super(showMarker, context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(routerViewModel, "routerViewModel");
        this.routerViewModel = routerViewModel;
        if (DisplayUtils.isPad(context)) {
            setDirectionMode(1);
        }
    }

    @Override
    public void onChangeColor(@NotNull ColorSelectData colorSelectData) {
        // A null selection is rejected here. The graph popup's color handler, by contrast, passes
        // null on.
        Intrinsics.checkNotNullParameter(colorSelectData, "colorSelectData");
        routerViewModel.getDrawColorChange().setValue(colorSelectData);
    }

    @Override
    public void onChangeWidth(@NotNull WidthSelectData widthSelectData) {
        Intrinsics.checkNotNullParameter(widthSelectData, "widthSelectData");
        routerViewModel.getDrawWidthChange().setValue(widthSelectData);
    }

}
