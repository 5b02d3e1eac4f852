/*
 * A text-setting popup that passes color choices and text-size changes to the router view model.
 * Text size has its own shared value, while color shares one with the graph and width popups.
 */
package com.baijiayun.liveuibase.ppt.popupwindow;

import android.content.Context;

import com.baijiayun.liveuibase.utils.DisplayUtils;
import com.baijiayun.liveuibase.viewmodel.RouterViewModel;
import com.baijiayun.liveuibase.widgets.toolbar.BaseDrawTextSettingWindow;
import com.baijiayun.liveuibase.widgets.toolbar.ColorSelectData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class DrawWordPopupWindow extends BaseDrawTextSettingWindow {

    @NotNull
    private final RouterViewModel routerViewModel;

    public DrawWordPopupWindow(@NotNull Context context,@NotNull RouterViewModel routerViewModel) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(routerViewModel, "routerViewModel");
        this.routerViewModel = routerViewModel;
        if (DisplayUtils.isPad(context)) {
            setDirectionMode(1);
        }
    }

    /**
     * There is no null check here, so a null color is stored as given.
     */
    @Override
    public void onChangeColor(@Nullable ColorSelectData colorSelectData) {
        routerViewModel.getDrawColorChange().setValue(colorSelectData);
    }

    @Override
    public void onChangeTextSize(int textSize) {
        routerViewModel.getDrawTextSizeChange().setValue(textSize);
    }
}
