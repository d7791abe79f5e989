// Stand-in for the Baidu trace SDK: a fence answer the stand-in server never sends (only in OnFenceListener).
package com.baidu.trace.api.fence;

public class UpdateFenceResponse {
}
