/*
 * Holds the dialog that a subclass builds, plus an optional hide callback; hide closes the dialog
 * when one is present and then notifies the callback.
 */
package com.bravatix.bravatix.dialogs;

import android.app.Dialog;

public class BaseDialog {
  protected Dialog dialog;
  protected OnHideListener onHideListener;

  /**
   * Returns this so the call can be chained right after construction.
   */
  public BaseDialog setOnHideListener(OnHideListener onHideListener) {
    this.onHideListener = onHideListener;
    return this;
  }

  public interface OnHideListener {
    void onHide();
  }

  public void hide() {
    if (dialog != null) {
      dialog.hide();
    }
    if (onHideListener != null) {
      onHideListener.onHide();
    }
  }
}
