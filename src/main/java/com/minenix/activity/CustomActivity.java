/*
 * Shows a feedback screen where the user adds a suggestion as a user reply to the feedback
 * library's default conversation, and the list is rebuilt from every reply in that conversation.
 * The TitleActivity hooks share the views, the adapter and the conversation, so initData and
 * addListener rely on findView having run first.
 */
package com.minenix.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.minenix.R;
import com.minenix.base.TitleActivity;
import com.minenix.utils.DialogUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

/**
 * 意见反馈：发送建议，显示已发送的内容
 */
public class CustomActivity extends TitleActivity {
    private ListView lvCustom;
    private EditText etCustom;
    private Button btnSend;
    private Conversation conversation;
    private ArrayAdapter<String> adapter;

    @Override
    protected void setContentView() {
        setView(R.layout.activity_custom);
    }

    @Override
    protected void findView() {
        lvCustom = (ListView) findViewById(R.id.lv_custom);
        etCustom = (EditText) findViewById(R.id.et_custom);
        btnSend = (Button) findViewById(R.id.btn_custom_send);
    }

    @Override
    protected void initView() {
        setTitle("意见反馈");
        setBack(true);
    }

    @Override
    protected void initData() {
        conversation = new FeedbackAgent(this).getDefaultConversation();
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        lvCustom.setAdapter(adapter);
        // Shows replies already stored in the conversation before anything is typed.
        showReplies();
    }

    @Override
    protected void addListener() {
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so it gets the warning
                // instead of becoming a blank reply.
                String content = etCustom.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    DialogUtils.showWarningTips("请输入您的建议");
                    return;
                }
                conversation.addUserReply(content);
                // The field is cleared only after the reply is added, so rejected input is never
                // cleared.
                etCustom.setText("");
                showReplies();
            }
        });
    }

    private void showReplies() {
        // The adapter is emptied first because the list is rebuilt in full after each send;
        // without this, every reply would be added again.
        adapter.clear();
        for (Reply reply : conversation.getReplyList()) {
            adapter.add(reply.content);
        }
    }
}
