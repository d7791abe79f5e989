/*
 * Response envelope whose data field holds a single object of type T.
 */
package com.bm.ym.base.net;

/**
 * "status","msg","data":{ }
 */
public class OBJResponse<T> extends BaseResponse {
	public T data;
}
