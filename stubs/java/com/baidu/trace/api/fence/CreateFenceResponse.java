// Stand-in for the Baidu trace SDK: the created fence's name and id.
package com.baidu.trace.api.fence;

public class CreateFenceResponse {
    private final String fenceName;
    private final long fenceId;

    public CreateFenceResponse(String fenceName, long fenceId) {
        this.fenceName = fenceName;
        this.fenceId = fenceId;
    }

    public String getFenceName() {
        return fenceName;
    }

    public long getFenceId() {
        return fenceId;
    }
}
