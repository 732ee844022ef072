/*
 * Shows the comments on one work in a pull-to-refresh list and lets the user post a comment or a
 * reply. The intent extras supply the work id and its owner's id. loadData pages through comments
 * with a minId cursor, and notifyAdapter either replaces or extends the adapter's own list.
 * Tapping an item puts a reply prefix in the edit box and retargets toUserId. Sending strips that
 * prefix, posts the text through ProductManager, then reloads from the first page.
 */
package com.minenix.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.minenix.R;
import com.minenix.adapter.ProductCommentAdapter;
import com.minenix.base.BaseActivity;
import com.minenix.manager.CommentManager;
import com.minenix.manager.ProductManager;
import com.minenix.model.Comment;
import com.minenix.utils.common.InputMethodUtils;
import com.minenix.widget.PullToRefreshRecyclerView;

import java.util.List;

/**
 * 作品评论页面
 */

public class ProductCommentActivity extends BaseActivity {

    //评论发送按钮
    private TextView tv_send;
    //评论内容
    private EditText et_comment;
    //评论列表
    private PullToRefreshRecyclerView ptrrv_content;
    /**
     * Owns the list shown on screen; totalList below is that same list, taken from getList.
     */
    private ProductCommentAdapter adapter;
    //列表接收提交的评论列表
    private List<Comment> totalList;
    //返回按钮
    private LinearLayout ll_back;
    //点击列表获得的opusId
    private long opusId;
    //点击时获得的作品所有人的userId,在后边发送数据中有用
    private long opusUserId;
    //评论要发送给的对象,默认发送给作品所有人,若进入列表点击item，即发送为其对象ID
    private long toUserId;
    //当要回复某人评论时给出的回复开头
    private String commentContentStart;
    /**
     * Paging cursor returned by the last fetch; while it is "-1", a pull-up sends no request and
     * shows the end-of-list toast instead.
     */
    private String minId = "-1";
    /**
     * Inner RecyclerView of ptrrv_content, obtained in initView.
     */
    private RecyclerView rv_comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_comment);
        // The order matters: initView needs ptrrv_content from findView, initData needs rv_comment
        // from initView, and addListener needs the adapter created in initData.
        findView();
        initView();
        initData();
        addListener();
    }

    protected void findView() {
        tv_send = (TextView) findViewById(R.id.tv_productComment_send);
        ptrrv_content = (PullToRefreshRecyclerView) findViewById(R.id.ptrrv_productComment_content);
        et_comment = (EditText) findViewById(R.id.et_productComment_commnetContent);
        ll_back = (LinearLayout) findViewById(R.id.linearLayout_back_base);
    }

    protected void initView() {
        rv_comment = ptrrv_content.getRefreshableView();
        rv_comment.setLayoutManager(new LinearLayoutManager(this));
        // BOTH enables pull-down, which reloads the first page, and pull-up, which fetches the
        // next page; addListener handles both.
        ptrrv_content.setMode(PullToRefreshBase.Mode.BOTH);
    }

    protected void initData() {
        // Requires the intent to carry extras, since the bundle is read without a check.
        Bundle bundle = getIntent().getExtras();
        opusId = bundle.getLong("opusId");
        opusUserId = bundle.getLong("opusUserId");
        toUserId = opusId;
        adapter = new ProductCommentAdapter(this);
        // Because this is the adapter's own list, notifyAdapter can edit it directly and then call
        // notifyDataSetChanged.
        totalList = adapter.getList();
        rv_comment.setAdapter(adapter);
        // The dialog is dismissed by loadingComplete in both the success and the error callback of
        // loadData.
        showLoadingDialog();
        loadData(true);
    }

    protected void addListener() {
        ptrrv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadData(false);
            }
        });
        adapter.setListener(new ProductCommentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Comment info, View view) {
                et_comment.setFocusable(true);
                et_comment.requestFocus();
                // For example, tapping a comment by Tom gives the prefix "回复 Tom："; the cursor is
                // then moved to the end of it and the reply goes to that comment's author.
                commentContentStart = "回复 " + info.getFromNickName() + "：";
                et_comment.setText(commentContentStart);
                InputMethodUtils.showIme(ProductCommentActivity.this, et_comment);
                et_comment.setSelection(et_comment.getText().length());
                toUserId = info.getFromUserId();

            }
        });
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = et_comment.getText().toString();
                if (content != null) {
                    // For a reply only the text after the reply prefix is sent, e.g. "回复 Tom：hi"
                    // sends "hi"; otherwise the whole text is sent. A body of only spaces counts
                    // as empty.
                    String commentBody = (commentContentStart != null && content.startsWith(commentContentStart))
                            ? content.substring(commentContentStart.length()) : content;
                    if (commentBody.trim().equals(""))
                        Toast.makeText(ProductCommentActivity.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                    else {
                        //编辑框没有冒号，或toUserId等于opusUserId，或不以"回复…："字符串开头，则发送给作品所有人
                        if (content.indexOf("：") == -1 || toUserId == opusUserId
                                || commentContentStart == null || !content.startsWith(commentContentStart)) {
                            toUserId = opusUserId;
                        }
                        // The dialog is closed in both onSuccess and onFailed.
                        showLoadingDialog();
                        ProductManager.sendComment(opusId, toUserId, commentBody,
                                new ProductManager.OnGetSucceedListener() {
                                    @Override
                                    public void onSuccess() {
                                        // On success the box is cleared, the keyboard is hidden
                                        // and the list is reloaded from the first page, so the new
                                        // comment appears.
                                        loadingComplete();
                                        et_comment.setText("");
                                        InputMethodUtils.hideIme(ProductCommentActivity.this);
                                        //提示评论成功
                                        Toast.makeText(ProductCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                                        //重新获取评论列表
                                        loadData(true);
                                    }

                                    @Override
                                    public void onFailed() {
                                        loadingComplete();
                                        Toast.makeText(ProductCommentActivity.this, "评论失败，请稍后再试", Toast.LENGTH_SHORT).show();

                                    }
                                }
                        );
                    }
                }

            }
        });
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadData(final boolean isFirst) {
        // A load-more with no cursor left ends the pull animation at once, without a network call.
        if (!isFirst && "-1".equals(minId)) {
            ptrrv_content.onRefreshComplete();
            Toast.makeText(ProductCommentActivity.this, "以上是全部内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // A refresh always sends "-1", ignoring the stored cursor, so the list starts over from
        // the newest page.
        CommentManager.getCommentList(opusId, isFirst ? "-1" : minId, new CommentManager.OnGetCommentListListener() {
            @Override
            public void onGetComment(List<Comment> list, String newMinId) {
                // Both callbacks end the pull animation and the dialog; on error, minId and the
                // list stay as they were.
                ptrrv_content.onRefreshComplete();
                loadingComplete();
                minId = newMinId;
                notifyAdapter(isFirst, list);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ptrrv_content.onRefreshComplete();
                loadingComplete();
            }
        });
    }


    private void notifyAdapter(boolean isFirst, List<Comment> list) {
        // The first page replaces the list; later pages append after what is already shown.
        if (isFirst) {
            totalList.clear();
        }
        totalList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the soft keyboard when the screen stops being visible, for example after a reply
        // opened it.
        InputMethodUtils.hideIme(this);
    }

}
