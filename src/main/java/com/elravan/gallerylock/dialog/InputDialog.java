package com.elravan.gallerylock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.smart.tools.gallerylock.R;

/**
 * A dialog that asks for one line: its layout holds dialog_input and the button dialog_ok, which
 * hands the trimmed text on and closes the dialog. The layout may be set before or after show().
 */
abstract class InputDialog extends Dialog {

    InputDialog(Context context) {
        super(context);
    }

    protected abstract void onInput(String text);

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        final EditText input = (EditText) findViewById(R.id.dialog_input);
        findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onInput(input.getText().toString().trim());
            }
        });
    }
}
