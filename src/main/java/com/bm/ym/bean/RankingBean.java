package com.bm.ym.bean;

/**
 * Every value is kept as a String, including mileage and ranking, so parse before comparing
 * numerically.
 */
public class RankingBean extends BaseBean {
	public String mileage;    //训练里程
	public String memberName ;//名字
	public String ranking ;//名次
	public String memberPortrait;//头像
	public String memberId ;//成员ID

	

}
