/*
 * Shows the user's runs grouped by month in a paged list with pull-to-refresh and load-more. Both
 * gestures set pageNo and call request_sports, which asks for 10 runs a page and merges the reply
 * into mData. A page whose first month matches the last loaded month is folded into that group, so
 * a month split across pages shows once. initAdapter builds the adapter over mData on the first
 * result and only notifies it after that. A failed request puts pageNo back so the next gesture
 * asks for the right page.
 */
package com.bm.ym.ui.main.activity;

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
import com.bm.ym.base.view.EmptyLayout;
import com.bm.ym.base.view.TitleBarView;
import com.bm.ym.bean.SportsBean;
import com.bm.ym.bean.SportsListBean;
import com.bm.ym.ui.base.BaseActivity;
import com.bm.ym.ui.main.adapter.MySportsAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySportsActivity extends BaseActivity {
    @BindView(R.id.tbv_title)
    TitleBarView tbvTitle;
    @BindView(R.id.no_data_ly)
    EmptyLayout noDataLy;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.pull_refresh_view)
    SmartRefreshLayout pullRefreshView;
    /**
     * One entry per month; edited in place (cleared, appended, merged) because the adapter is
     * built over this list.
     */
    private List<SportsListBean> mData = new ArrayList<>();
    /**
     * One-based page number; a refresh resets it to 1 and each load-more adds 1 before the
     * request.
     */
    private int pageNo = 1;
    private MySportsAdapter adapter;
    private LinearLayoutManager manager;

    @Override
    public String initBarTitle() {
        return "我的运动";
    }

    @Override
    public int initLayout() {
        return R.layout.ac_sports;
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
        pullRefreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageNo = 1;
                request_sports();
            }
        });
        pullRefreshView.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                pageNo += 1;
                request_sports();
            }
        });

        // Starts the first refresh, which loads page 1 through the refresh listener.
        pullRefreshView.autoRefresh();

    }

    private void initAdapter() {
        // The first call creates the layout manager and adapter; later calls only redraw from the
        // already changed mData.
        if (adapter == null) {
            manager=new LinearLayoutManager(this);
            rv.setLayoutManager(manager);
            adapter = new MySportsAdapter(this, R.layout.item_sports_time, mData);
            rv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    //获取列表
    private void request_sports() {
        showLoad();
        Map<String, String> map = new HashMap<>();
        // Page size is fixed at 10; the failed handler's page count relies on the same size.
        map.put("pageNO", String.valueOf(pageNo));
        map.put("pageSize", "10");
        map.put("memberId", AppUserInfo.getUser(this).getMemberId());
        HttpRequest.getInstance().post(this, AppApi.RUNING_LIST, map, SportsResponse.class, new ResultCallback() {
            @Override
            public void success(BaseResponse response) {
                // Hidden on any successful reply and shown again below only when nothing is
                // listed.
                noDataLy.setVisibility(View.GONE);
                SportsResponse sportsResponse = (SportsResponse) response;
                // An empty page shows "到底了" if something is still listed (an empty page 1 clears
                // the list first), otherwise the empty layout.
                if (sportsResponse.data != null && sportsResponse.data.size() > 0) {
                    // Page 1 replaces the whole list, so a refresh never keeps old months.
                    if (pageNo == 1) {
                        mData.clear();
                    }else{
                        // same month as the last loaded group: merge into it
                        if (mData.get(mData.size()-1).month.equals(sportsResponse.data.get(0).month)){
                            for (SportsBean sportsBean:sportsResponse.data.get(0).runList){
                                mData.get(mData.size()-1).runList.add(sportsBean);
                            }
                            // Removing the merged month stops addAll below from adding it a second
                            // time.
                            sportsResponse.data.remove(0);
                        }
                    }
                    mData.addAll(sportsResponse.data);
                    initAdapter();
                } else {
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
                // Both are finished on every reply, since the same request serves refresh and
                // load-more.
                pullRefreshView.finishRefresh();
                pullRefreshView.finishLoadmore();
            }

            @Override
            public void failed(BaseResponse response) {
                // A failed load-more steps back, so the next load-more asks for the same page
                // again.
                if (pageNo > 1) {
                    pageNo -= 1;
                } else {
                    // A failed refresh keeps the runs shown: back to the pages they fill (10 a page)
                    int runs = 0;
                    for (SportsListBean month : mData) {
                        runs += month.runList.size();
                    }
                    // Rounds up to whole pages: 23 shown runs give (23 + 9) / 10 = 3, so the next
                    // load-more asks for page 4; with no runs it gives 0, so the next load-more
                    // asks for page 1.
                    pageNo = (runs + 9) / 10;
                }
                showToast(response.msg);
                closeLoad();
                pullRefreshView.finishRefresh();
                pullRefreshView.finishLoadmore();
            }
        });
    }

    /**
     * Binds the reply's data field to a list of month groups.
     */
    class SportsResponse extends ArrayResponse<SportsListBean> {
    }
}
