// Part of the Umeng feedback stand-in (see FeedbackAgent): the feedback screen, built in code. It
// lists the messages sent so far; sending keeps the typed message on the device (shared
// preferences, the stand-in of the feedback server) and shows it; an empty message is not sent.
package com.umeng.fb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;

public class ConversationActivity extends Activity implements View.OnClickListener {
    private SharedPreferences store;
    private JSONArray sent;
    private ArrayAdapter<String> adapter;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        store = getSharedPreferences("umeng_feedback", MODE_PRIVATE);
        try {
            sent = new JSONArray(store.getString("sent", "[]"));
        } catch (JSONException e) {
            sent = new JSONArray();
        }
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        // Only messages typed on this device are listed. Replies from the other side, which the
        // Umeng feedback conversation shows among them, never arrive in this stub.
        for (int i = 0; i < sent.length(); i++) {
            adapter.add(sent.optString(i));
        }

        TextView title = new TextView(this);
        title.setText("意见反馈");
        title.setTextSize(18);
        title.setPadding(24, 24, 24, 24);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(adapter);
        input = new EditText(this);
        input.setId(android.R.id.edit);
        input.setHint("请输入您的意见或建议");
        Button send = new Button(this);
        send.setId(android.R.id.button1);
        send.setText("发送");
        send.setOnClickListener(this);

        LinearLayout bar = new LinearLayout(this);
        bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(title);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        String text = input.getText().toString().trim();
        if (text.length() == 0) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        sent.put(text);
        store.edit().putString("sent", sent.toString()).apply();
        adapter.add(text);
        input.setText("");
    }
}
