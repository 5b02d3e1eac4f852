/*
 * Creates a fragment reflectively and stores one string argument under EXTRA_KEY, which
 * MyDownloadedFragment reads back.
 */
package com.baijiayun.bjxiaomaaixue.helper;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * desc: 创建带一个字符串参数的 Fragment，参数在 arguments 的 EXTRA_KEY 下
 */
public class FragmentCreateHelper {

    public static final String EXTRA_KEY = "extra_key";

    public static <T extends Fragment> T newInstance(String extra, Class<T> fragmentClass) {
        try {
            // The fragment class needs an accessible no-argument constructor; any reflective
            // failure is rethrown as IllegalArgumentException.
            T fragment = fragmentClass.getDeclaredConstructor().newInstance();
            Bundle arguments = new Bundle();
            arguments.putString(EXTRA_KEY, extra);
            fragment.setArguments(arguments);
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
