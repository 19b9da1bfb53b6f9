package com.taltanix.main;

/**
 * Posted 300 ms after the exchange switch opens its fields.
 */
class CarAdViewMail$10$1
  implements Runnable
{
  public final CarAdViewMail$10 parent;

  public CarAdViewMail$10$1(CarAdViewMail$10 parent)
  {
    this.parent = parent;
  }

  /**
   * The delay lets the newly shown rows be laid out first, so the scroll reaches the real bottom.
   */
  @Override
  public final void run()
  {
    // 130 == View.FOCUS_DOWN: scroll to the bottom of the form
    parent.activity.scrollView.fullScroll(130);
  }
}
