// Stand-in for the chat screen of the chat library's UI, which can't be had: shows one thread's
// users and messages, and sends a typed message into that thread.
package co.weldania.ui.chat;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import co.weldania.core.dao.Thread;
import co.weldania.core.dao.User;
import co.weldania.core.session.NM;

public class ChatActivity extends Activity {

    public static final String THREAD_ENTITY_ID = "THREAD_ENTITY_ID";
    public static final String SECRET_KEY = "SECRET_KEY";
    public static final String RECEIVER_USER_ID = "RECEIVER_USER_ID";

    private Thread thread;
    private TextView messagesView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thread = NM.thread().getThread(getIntent().getStringExtra(THREAD_ENTITY_ID));
        if (thread == null) {
            finish();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setTextSize(20);
        title.setPadding(24, 24, 24, 24);
        title.setText(otherUsers());
        root.addView(title);

        ScrollView scroll = new ScrollView(this);
        messagesView = new TextView(this);
        messagesView.setPadding(24, 0, 24, 0);
        scroll.addView(messagesView);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputRow = new LinearLayout(this);
        final EditText input = new EditText(this);
        inputRow.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(v -> {
            User me = NM.currentUser();
            if (me != null && !TextUtils.isEmpty(input.getText())) {
                thread.addMessage(me, input.getText().toString());
                input.setText("");
                showMessages();
            }
        });
        inputRow.addView(send);
        root.addView(inputRow);

        setContentView(root);
        showMessages();
    }

    private String otherUsers() {
        List<String> names = new ArrayList<>();
        for (User u : thread.getUsers()) {
            if (u != NM.currentUser()) names.add(u.getName() != null ? u.getName() : u.getEmail());
        }
        return TextUtils.join(", ", names);
    }

    private void showMessages() {
        messagesView.setText(TextUtils.join("\n", thread.getMessages()));
    }
}
