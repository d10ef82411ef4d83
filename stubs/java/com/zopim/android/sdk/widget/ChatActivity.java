// Stand-in for the chat SDK's chat screen (the SDK is not served): the running chat's log, a message box, send and end.
package com.zopim.android.sdk.widget;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zopim.android.sdk.api.Chat;
import com.zopim.android.sdk.api.ZopimChat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * A plain screen built in code rather than the SDK's own layout: each chat log row becomes one
 * text line, shown as name and message, or the message alone when the name is empty.
 */
public class ChatActivity extends Activity {
    private Disposable rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Chat chat = ZopimChat.start(this);
        LinearLayout root = new LinearLayout(this), log = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        log.setOrientation(LinearLayout.VERTICAL);
        log.setTag("chat_log");
        ScrollView scroll = new ScrollView(this);
        scroll.addView(log);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        EditText input = new EditText(this);
        input.setTag("chat_input");
        root.addView(input);
        Button send = new Button(this), end = new Button(this);
        send.setText("Send");
        send.setTag("chat_send");
        send.setOnClickListener(v -> {
            chat.send(input.getText().toString());
            input.setText("");
        });
        end.setText("End chat");
        end.setTag("chat_end");
        end.setOnClickListener(v -> chat.endChat());
        root.addView(send);
        root.addView(end);
        setContentView(root);
        rows = chat.chatLog().observeOn(AndroidSchedulers.mainThread()).subscribe(row -> {
            TextView view = new TextView(this);
            view.setText(row.getDisplayName().isEmpty() ? row.getMessage() : row.getDisplayName() + ": " + row.getMessage());
            log.addView(view);
        });
    }

    @Override
    protected void onDestroy() {
        rows.dispose();
        super.onDestroy();
    }
}
