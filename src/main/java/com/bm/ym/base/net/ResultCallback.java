/*
 * Callback pair that receives a BaseResponse, with one method for success and one for failure.
 */
package com.bm.ym.base.net;

public interface ResultCallback {

	void success(BaseResponse baseResponse);

	void failed(BaseResponse baseResponse);
}
