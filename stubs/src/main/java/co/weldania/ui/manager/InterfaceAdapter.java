// Stand-in for the interface adapter of the chat library's UI, which can't be had: opens the
// chat screen for a thread.
package co.weldania.ui.manager;

import android.content.Context;
import android.content.Intent;

import co.weldania.ui.chat.ChatActivity;

public class InterfaceAdapter {

    /**
     * Opens the chat screen of the thread with this entity id. The caller may pass an application
     * context, so the screen starts in a new task.
     */
    public void startChatActivityForIDWithTrueTrackerParams(Context context, String threadEntityID, String secretKey, String receiverUserId) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(ChatActivity.THREAD_ENTITY_ID, threadEntityID);
        intent.putExtra(ChatActivity.SECRET_KEY, secretKey);
        intent.putExtra(ChatActivity.RECEIVER_USER_ID, receiverUserId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
