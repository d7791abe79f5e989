/*
 * Shows a paged leaderboard in two modes, today and all-time, with the signed-in member's own rank
 * row above it. A tab click sets the mode in type, empties mData and asks the pull-to-refresh view
 * to refresh. Pull-down resets pageNo to 1 and pull-up advances it, and both call request_ranking.
 * Its callback replaces or appends rows in mData, which is the same list the adapter was built
 * with, then notifies the adapter and fills or hides the own-rank row using pageNo as it stands
 * when the reply arrives.
 */
package com.bm.ym.ui.main.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bm.ym.R;
import com.bm.ym.app.AppApi;
import com.bm.ym.app.AppUserInfo;
import com.bm.ym.base.glide.GlideUtil;
import com.bm.ym.base.net.BaseResponse;
import com.bm.ym.base.net.HttpRequest;
import com.bm.ym.base.net.OBJResponse;
import com.bm.ym.base.net.ResultCallback;
import com.bm.ym.base.util.MathUtil;
import com.bm.ym.base.view.EmptyLayout;
import com.bm.ym.bean.RankingBean;
import com.bm.ym.bean.RankingListBean;
import com.bm.ym.ui.base.BaseFragment;
import com.bm.ym.ui.main.adapter.RankingAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//排名
public class RankingFragment extends BaseFragment {
    @BindView(R.id.tv_today_ranking)
    TextView tvTodayRanking;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.pull_refresh_view)
    SmartRefreshLayout pullRefreshView;
    @BindView(R.id.no_data_ly)
    EmptyLayout noDataLy;
    @BindView(R.id.tv_all_ranking)
    TextView tvAllRanking;
    @BindView(R.id.iv_tx)
    ImageView ivTx;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_mileage)
    TextView tvMileage;
    @BindView(R.id.iv_paiming)
    ImageView ivPaiming;
    @BindView(R.id.tv_paiming)
    TextView tvPaiming;
    @BindView(R.id.tv_no)
    TextView tvNo;

    /**
     * Built once by initAdapter over mData and reused; later list changes reach the screen only
     * through notifyDataSetChanged.
     */
    private RankingAdapter adapter;
    private LinearLayoutManager manager;
    /**
     * The adapter holds this exact list, so it is cleared and refilled in place and never
     * reassigned.
     */
    private List<RankingBean> mData = new ArrayList<>();
    /**
     * 1-based page sent as pageNO; reset to 1 on pull-down, raised on pull-up, and wound back in
     * failed.
     */
    private int pageNo = 1;
    /**
     * "0" is today's ranking and "1" the all-time ranking, set by the tab clicks and sent with
     * each request.
     */
    private String type = "0";

    @Override
    public int initLayout() {
        return R.layout.fg_ranking;
    }

    @Override
    public void initView() {

        // Runs the today-tab branch of onViewClicked, so the fragment opens on type "0" with the
        // adapter already attached.
        tvTodayRanking.performClick();

        pullRefreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull-down always restarts from page 1, and success then clears the old rows
                // before adding new ones.
                pageNo = 1;
                request_ranking();
            }
        });
        pullRefreshView.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                pageNo++;
                request_ranking();
            }
        });
        pullRefreshView.autoRefresh();
    }

    /**
     * Fills the member's own row; ranking and mileage must be numeric strings, as parseInt and
     * parseDouble throw otherwise.
     */
    private void myRanking(RankingBean memberRanking) {
        tvName.setText(memberRanking.memberName);
        tvMileage.setText(MathUtil.getRounded2To(Double.parseDouble(memberRanking.mileage)));//里程

        GlideUtil.loadCircleAvatarImg(AppApi.BASE_IMG_URL + memberRanking.memberPortrait, ivTx);

        // Ranks 1 to 3 show a medal icon and no text; any other rank shows text over a transparent
        // icon, so rank 57 shows "57" and rank 1500 shows "999+".
        int rank = Integer.parseInt(memberRanking.ranking);
        if (rank == 1) {
            tvPaiming.setText("");
            ivPaiming.setImageResource(R.mipmap.ranking_jin_icon);
        } else if (rank == 2) {
            tvPaiming.setText("");
            ivPaiming.setImageResource(R.mipmap.ranking_yin_icon);
        } else if (rank == 3) {
            tvPaiming.setText("");
            ivPaiming.setImageResource(R.mipmap.ranking_tong_icon);
        } else {
            if (rank < 1000) {
                tvPaiming.setText("" + memberRanking.ranking);
                ivPaiming.setImageResource(R.color.transparent);
            } else {
                tvPaiming.setText("999+");
                ivPaiming.setImageResource(R.color.transparent);
            }

        }

    }

    /**
     * Both tabs run the same steps and differ only in which tab is selected and in type. Clearing
     * mData and notifying the adapter drops the other tab's rows at once, and tvNo shows until a
     * reply carries a ranked member with mileage.
     */
    @OnClick({R.id.tv_all_ranking, R.id.tv_today_ranking})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_all_ranking:
                tvTodayRanking.setSelected(false);
                tvAllRanking.setSelected(true);
                type = "1";
                mData.clear();
                initAdapter();
                tvNo.setVisibility(View.VISIBLE);
                pullRefreshView.autoRefresh();
                break;
            case R.id.tv_today_ranking:
                tvTodayRanking.setSelected(true);
                tvAllRanking.setSelected(false);
                type = "0";
                mData.clear();
                initAdapter();
                tvNo.setVisibility(View.VISIBLE);
                pullRefreshView.autoRefresh();
                break;
        }
    }

    /**
     * The first call builds the layout manager and adapter and attaches them; later calls only
     * notify, which works because the adapter was given mData itself.
     */
    private void initAdapter() {
        if (adapter == null) {
            manager = new LinearLayoutManager(getActivity());
            rv.setLayoutManager(manager);
            adapter = new RankingAdapter(getActivity(), R.layout.item_ranking, mData);
            rv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void request_ranking() {
        // One request of 10 rows; both callbacks end refresh and load-more together, since one
        // request path serves both gestures.
        showLoad();
        Map<String, String> map = new HashMap<>();
        map.put("pageNO", String.valueOf(pageNo));
        map.put("pageSize", "10");
        map.put("memberId", AppUserInfo.getUser(getActivity()).getMemberId());
        map.put("type", type);
        HttpRequest.getInstance().post(getActivity(), AppApi.RANKING, map, RankingResponse.class, new ResultCallback() {
            @Override
            public void success(BaseResponse baseResponse) {
                noDataLy.setVisibility(View.GONE);
                RankingResponse rankingResponse = (RankingResponse) baseResponse;
                // An empty later page keeps the rows already shown and toasts "到底了"; an empty page 1
                // clears them, and with nothing loaded the empty layout appears.
                if (rankingResponse.data != null && rankingResponse.data.ranking.size() > 0) {
                    if (pageNo == 1) {
                        mData.clear();
                    }
                    mData.addAll(rankingResponse.data.ranking);
                    initAdapter();
                    noDataLy.setVisibility(View.GONE);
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
                // The own row is filled only when a member ranking comes back with mileage above
                // zero; otherwise tvNo stays in its place.
                if (rankingResponse.data != null && rankingResponse.data.memberRanking != null
                        && Double.parseDouble(rankingResponse.data.memberRanking.mileage) > 0) {
                    myRanking(rankingResponse.data.memberRanking);
                    tvNo.setVisibility(View.GONE);
                } else {
                    tvNo.setVisibility(View.VISIBLE);
                }
                closeLoad();
                pullRefreshView.finishRefresh();
                pullRefreshView.finishLoadmore();
            }

            @Override
            public void failed(BaseResponse baseResponse) {
                // A failed load-more steps the page back, so a retry asks for the same page again;
                // a failed page 1 keeps the rows shown and goes back to the pages they fill.
                if (pageNo > 1) {
                    pageNo--;
                } else {
                    // With 25 rows shown this gives (25 + 9) / 10 = 3, so the next pull-up asks
                    // for page 4; with no rows it gives 0 and the next pull-up asks for page 1.
                    pageNo = (mData.size() + 9) / 10;
                }
                showToast(baseResponse.msg);
                closeLoad();
                pullRefreshView.finishRefresh();
                pullRefreshView.finishLoadmore();
            }
        });
    }

    /**
     * Typed reply passed to HttpRequest.post so the body is read as a RankingListBean; the cast in
     * success relies on this class being passed.
     */
    class RankingResponse extends OBJResponse<RankingListBean> {
    }
}
