/*
 * Groups run records under a month; runList starts as an empty list rather than null.
 */
package com.bm.ym.bean;

import java.util.ArrayList;
import java.util.List;

public class SportsListBean extends BaseBean {
	public String month ;
	public List<SportsBean> runList = new ArrayList<>() ;

	

}
