/*
 * Defines an Animation subclass that declares it changes the animated view's bounds.
 */
package com.taltanix.main;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ShowAnim
  extends Animation
{
  @Override
  public void applyTransformation(float interpolatedTime, Transformation animT)
  {
    throw null;
  }
  
  @Override
  public boolean willChangeBounds()
  {
    return true;
  }
}
