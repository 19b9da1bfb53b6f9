/*
 * Deferred step that moves the dialog's choice list to row initialIndex - 1; for example, an
 * initialIndex of 4 selects row 3.
 */
package com.taltanix.main;

class AdNewPostActivity$SingleChoiRbtnDialog$AsyncTaskRunner$2 implements Runnable {
  public final AdNewPostActivity.SingleChoiRbtnDialog.AsyncTaskRunner runner;
  
  public AdNewPostActivity$SingleChoiRbtnDialog$AsyncTaskRunner$2(AdNewPostActivity.SingleChoiRbtnDialog.AsyncTaskRunner runner) {
    this.runner = runner;
  }
  
  @Override
  public final void run() {
    this.runner.dialog.choiceList.setSelection(this.runner.dialog.initialIndex - 1);
  }
}
