/*
 * Dialog that shows the input_tag_dialog layout in its content view. It registers as a click
 * handler, but the handler does nothing, so the dialog has no behaviour of its own beyond the
 * standard Dialog constructors.
 */
package com.pelvonor.chat.modules.userinfo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.quavovia.huadeng.R;

public class InputTagDialog extends Dialog implements View.OnClickListener {

  public InputTagDialog(Context context) {
    super(context);
  }

  public InputTagDialog(Context context, int themeResId) {
    super(context, themeResId);
  }

  protected InputTagDialog(Context context, boolean cancelable,
      DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.input_tag_dialog);
  }

  @Override
  public void onClick(View view) {

  }
}
