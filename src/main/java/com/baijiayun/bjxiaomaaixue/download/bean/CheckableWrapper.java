/*
 * Pairs any item with a mutable checked flag, so a list can track which rows are selected without
 * changing the item type. wrapper() always starts the item unchecked.
 */
package com.baijiayun.bjxiaomaaixue.download.bean;

import androidx.annotation.NonNull;

public class CheckableWrapper<T> {
  private boolean isChecked;
  private T item;

  @NonNull
  public static <T> CheckableWrapper<T> wrapper(T model) {
    CheckableWrapper<T> checkableWrapper = new CheckableWrapper<>();
    checkableWrapper.setChecked(false);
    checkableWrapper.setItem(model);
    return checkableWrapper;
  }

  public T getItem() {
    return item;
  }

  public boolean isChecked() {
    return isChecked;
  }

  public void setChecked(boolean checked) {
    isChecked = checked;
  }

  public void setItem(T item) {
    this.item = item;
  }
}
