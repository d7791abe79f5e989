/*
 * Response envelope whose data field holds a JSON array as a list of T.
 */
package com.bm.ym.base.net;

import java.util.List;

/**
 * "status","msg","data":[ ]
 */
public class ArrayResponse<T> extends BaseResponse {
	public List<T> data;
}
