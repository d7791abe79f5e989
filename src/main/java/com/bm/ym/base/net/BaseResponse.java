/*
 * Shared response fields: a numeric status code and a message, inherited by typed envelopes.
 */
package com.bm.ym.base.net;

/**
 * 基础数据结构，返回值：status:状态；msg
 */
public class BaseResponse {

	public int status;
	public String msg;
}
