/*
 * Shows the signed-in member's messages as a paged list, 10 to a page, with pull-to-refresh and
 * load-more. Both gestures change pageNo and call request_message. Its single callback merges the
 * page into mData, builds or refreshes the adapter and ends both gesture states. Tapping an item
 * opens MsgDetailActivity with that MessageBean.
 */
package com.bm.ym.ui.main.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.bm.ym.R;
import com.bm.ym.app.AppApi;
import com.bm.ym.app.AppUserInfo;
import com.bm.ym.base.net.ArrayResponse;
import com.bm.ym.base.net.BaseResponse;
import com.bm.ym.base.net.HttpRequest;
import com.bm.ym.base.net.ResultCallback;
import com.bm.ym.base.util.IntentUtil;
import com.bm.ym.base.view.EmptyLayout;
import com.bm.ym.base.view.TitleBarView;
import com.bm.ym.bean.MessageBean;
import com.bm.ym.listener.RecyclerViewClickListener;
import com.bm.ym.ui.base.BaseActivity;
import com.bm.ym.ui.main.adapter.MessageAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：消息
 */
public class MessageActivity extends BaseActivity {

    @BindView(R.id.tbv_title)
    TitleBarView tbvTitle;
    @BindView(R.id.no_data_ly)
    EmptyLayout noDataLy;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.pull_refresh_view)
    SmartRefreshLayout pullRefreshView;

    /**
     * The adapter is built over this list, and callbacks change it in place and then call
     * initAdapter to redraw.
     */
    private List<MessageBean> mData = new ArrayList<>();
    private MessageAdapter adapter;
    private LinearLayoutManager manager;
    /**
     * The 1-based page last requested, which also decides in the callback whether the list is
     * replaced or appended to.
     */
    private int pageNo = 1;

    @Override
    public String initBarTitle() {
        return "消息中心";
    }

    @Override
    public int initLayout() {
        return R.layout.ac_msg;
    }

    @Override
    public void initView() {
        tbvTitle.setTitle(initBarTitle());
        tbvTitle.getTitleLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //刷新
        pullRefreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh resets to page 1, and a page-1 answer replaces the list, empty or not.
                pageNo = 1;
                request_message();
            }
        });
        //加载更多
        pullRefreshView.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Advances before the request, and the failure callback steps it back.
                pageNo++;
                request_message();
            }
        });
        // Starts a refresh, which runs the refresh listener above and loads page 1 when the screen
        // opens.
        pullRefreshView.autoRefresh();
    }

    /**
     * The first call creates the layout manager and adapter, and later calls only notify the
     * adapter of changes. Each call sets a fresh click listener, which replaces the one before.
     */
    private void initAdapter() {
        if (adapter == null) {
            manager = new LinearLayoutManager(MessageActivity.this);
            rv.setLayoutManager(manager);
            adapter = new MessageAdapter(MessageActivity.this, R.layout.item_msg, mData);
            rv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        adapter.setListener(new RecyclerViewClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // position indexes mData directly, so the adapter's rows must match the list
                // order.
                Bundle bundle = new Bundle();
                // MsgDetailActivity reads this back under the "MSG" key, so MessageBean must stay
                // Serializable.
                bundle.putSerializable("MSG", mData.get(position));
                IntentUtil.startActivity(MessageActivity.this, MsgDetailActivity.class, bundle);
            }
        });

    }

    class MessageResponse extends ArrayResponse<MessageBean> {
    }

    /**
     * 消息列表
     */
    private void request_message() {
        showLoad();
        Map<String, String> map = new HashMap<>();
        map.put("pageNO", String.valueOf(pageNo));
        map.put("pageSize", "10");
        // getUser's result is used without a null check, so a stored user is required before this
        // screen opens.
        map.put("memberId", AppUserInfo.getUser(MessageActivity.this).getMemberId());

        HttpRequest.getInstance().post(MessageActivity.this, AppApi.MSG_LIST, map,
                MessageResponse.class, new ResultCallback() {
                    @Override
                    public void success(BaseResponse response) {
                        // Hidden first and shown again below only when the list ends up empty.
                        noDataLy.setVisibility(View.GONE);
                        MessageResponse resp = (MessageResponse) response;
                        // A non-empty page 1 replaces the list, and a non-empty later page is
                        // appended. For example, page 2 with 10 rows after page 1 leaves 20 items.
                        if (resp.data != null && resp.data.size() > 0) {
                            if (pageNo == 1)
                                mData.clear();
                            mData.addAll(resp.data);
                            //设置适配器
                            initAdapter();
                        } else {
                            // An empty page 1 clears the list, shows the empty layout and shows no
                            // toast. An empty later page keeps the list and toasts that the end
                            // was reached.
                            if (pageNo == 1) {
                                mData.clear();
                                initAdapter();
                            }
                            if (mData.size() > 0) {
                                showToast("到底了");
                            } else {
                                noDataLy.setVisibility(View.VISIBLE);
                            }
                        }
                        closeLoad();
                        // The same callback serves both gestures, so both are ended whichever one
                        // started the request.
                        pullRefreshView.finishRefresh();
                        pullRefreshView.finishLoadmore();
                    }

                    @Override
                    public void failed(BaseResponse response) {
                        // A failed load-more goes back one page. A failed refresh keeps the list
                        // shown, so the page number goes back to the pages it holds (10 a page).
                        if (pageNo > 1)
                            pageNo--;
                        else
                            pageNo = (mData.size() + 9) / 10;
                        showToast(response.msg);
                        closeLoad();
                        pullRefreshView.finishRefresh();
                        pullRefreshView.finishLoadmore();
                    }
                });
    }

}
