// Stand-in for the Umeng feedback service (com.umeng.fb): opens a plain feedback screen
// (ConversationActivity) that lists the messages sent so far, with a text field and a send button.
// A sent message is kept on the device, in place of Umeng's feedback server.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        context.startActivity(new Intent(context, ConversationActivity.class));
    }
}
