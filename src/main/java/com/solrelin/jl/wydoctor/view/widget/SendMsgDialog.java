/*
 * Shows a dialog with a text field and cancel and send buttons, reporting the outcome through a
 * SendListener. onCreate inflates the layout and wires both buttons to onClick, which calls
 * onCancel directly and onSend only for non-empty text. The listener must be set before a button
 * is pressed, since onClick calls it unconditionally, and the dialog never dismisses itself.
 */
package com.solrelin.jl.wydoctor.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;

import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.utils.StringUtils;
import com.solrelin.jl.wydoctor.utils.ToastUtil;

public class SendMsgDialog extends Dialog implements View.OnClickListener {

    private SendListener sendListener;
    private EditText et;
    private Context context;

    public void setSendListener(SendListener sendListener) {
        this.sendListener = sendListener;
    }

    public SendMsgDialog(@NonNull Context context) {
        super(context, R.style.dialogBaseTheme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_msg);
        findViewById(R.id.cancelBt).setOnClickListener(this);
        findViewById(R.id.sendBt).setOnClickListener(this);
        et = (EditText) findViewById(R.id.editEt);
        // Outside touches no longer close the dialog.
        this.setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancelBt) {
            sendListener.onCancel();
        } else if (v.getId() == R.id.sendBt) {
            String msg = et.getText().toString();
            // Empty text only shows a toast and the listener is not called; otherwise the text is
            // passed as typed.
            if (StringUtils.isEmpty(msg)) {
                ToastUtil.toast(context, "请输入消息内容（不可超过100字）");
            } else {
                sendListener.onSend(msg);
            }
        }
    }

    public interface SendListener {
        void onCancel();

        void onSend(String msg);
    }
}
