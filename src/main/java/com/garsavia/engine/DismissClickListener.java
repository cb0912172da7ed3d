/*
 * Dialog button listener that dismisses the dialog on any click, whichever button index it
 * receives.
 */
package com.garsavia.engine;

import android.content.DialogInterface;

final class DismissClickListener
  implements DialogInterface.OnClickListener {

  private myCanvas canvas;
  DismissClickListener(myCanvas c) {
    this.canvas = c;
  }
  @Override
  public final void onClick(DialogInterface d, int i) {
    d.dismiss();
  }
}
