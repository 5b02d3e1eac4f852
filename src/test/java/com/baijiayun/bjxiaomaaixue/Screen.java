/*
 * Renders a view tree as indented text and as a PNG, so the start command and tests can print or
 * search what a window shows. describe walks the tree depth first from a root such as a window's
 * decor view. save draws the tree at its current size, so it must be called after measure and
 * layout, or it only gets the 1×1 minimum.
 */
package com.baijiayun.bjxiaomaaixue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Start command and examples: what a window shows, as text and as a PNG. */
public final class Screen {

    /** The visible texts of a view tree, one line each, indented by depth. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, 0, out);
        return out.toString();
    }

    private static void describe(View view, int depth, StringBuilder out) {
        // A view that is INVISIBLE or GONE is dropped together with its whole subtree, so text
        // inside a hidden container never appears.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Every TextView subclass, such as a Button, gets its text in quotes after its class name.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName()).append(text).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), depth + 1, out);
            }
        }
    }

    /** Draws a laid-out view tree into a PNG file. */
    public static File save(View view, String name) throws IOException {
        // Bitmap.createBitmap rejects a width or height of zero, so a view that was never laid out
        // still gets a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and an earlier file of the same name is
        // overwritten.
        File file = new File("target/screenshots", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
