/*
 * A graph-shape menu that writes each selection straight into shared values on the router view
 * model, with color, shape and width each going to its own getter's setValue. The width popup
 * writes the same color and width values, so the most recent write from either window is what
 * remains stored. Construction publishes a starting shape as soon as the view model is stored.
 */
package com.baijiayun.liveuibase.ppt.popupwindow;

import android.content.Context;

import com.baijiayun.liveuibase.utils.DisplayUtils;
import com.baijiayun.liveuibase.viewmodel.RouterViewModel;
import com.baijiayun.liveuibase.widgets.toolbar.BaseGraphMenuWindow;
import com.baijiayun.liveuibase.widgets.toolbar.ColorSelectData;
import com.baijiayun.liveuibase.widgets.toolbar.WidthSelectData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class DrawGraphPopupWindow extends BaseGraphMenuWindow {

    @NotNull
    private final RouterViewModel routerViewModel;
    /**
     * Assigned only through initDefaultDrawable. It has no initializer, so any value stored during
     * super(context) survives; otherwise it is null.
     */
    @Nullable
    private OnShapeChangeModel defaultDrawable;

    public DrawGraphPopupWindow(@NotNull Context context, @NotNull RouterViewModel routerViewModel) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(routerViewModel, "routerViewModel");

        // The view model must be stored before onChangeShape, which writes through it. The default
        // shape, possibly null, is then pushed as the current shape.
        this.routerViewModel = routerViewModel;
        onChangeShape(defaultDrawable);
        if (DisplayUtils.isPad(context)) {
            setDirectionMode(1);
        }
    }

    @Override
    public void initDefaultDrawable(@Nullable OnShapeChangeModel onShapeChangeModel) {
        this.defaultDrawable = onShapeChangeModel;
    }

    @Override
    public void onChangeColor(@Nullable ColorSelectData colorSelectData) {
        routerViewModel.getDrawColorChange().setValue(colorSelectData);
    }

    @Override
    public void onChangeShape(@Nullable OnShapeChangeModel onShapeChangeModel) {
        routerViewModel.getDrawGraphChange().setValue(onShapeChangeModel);
    }

    @Override
    public void onChangeWidth(@NotNull WidthSelectData widthSelectData) {
        Intrinsics.checkNotNullParameter(widthSelectData, "widthSelectData");
        routerViewModel.getDrawWidthChange().setValue(widthSelectData);
    }

}
