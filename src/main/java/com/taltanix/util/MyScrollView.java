/*
 * Extends ScrollView with one public OnScrollStoppedListener slot, which each call to the setter
 * replaces; the listener interface itself declares no methods.
 */
package com.taltanix.util;

import android.widget.ScrollView;

/**
 * A ScrollView with a listener for when the user stops scrolling.
 */
public class MyScrollView extends ScrollView {

    public interface OnScrollStoppedListener{
    }

    public OnScrollStoppedListener onScrollStoppedListener;

  public void setOnScrollStoppedListener(OnScrollStoppedListener onScrollStoppedListener){
      this.onScrollStoppedListener = onScrollStoppedListener;
  }

  protected MyScrollView() {
      super(null);
  }

  private class ScrollRunnable implements Runnable{
    @Override
    public void run() {
      throw null;
    }
  }
}
