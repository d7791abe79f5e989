/*
 * Pairs a list of ranking entries with one further standalone ranking entry.
 */
package com.bm.ym.bean;

import java.util.ArrayList;

public class RankingListBean extends BaseBean {
	public ArrayList<RankingBean> ranking ;
	public RankingBean memberRanking;
}
