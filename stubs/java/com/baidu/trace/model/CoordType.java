// Stand-in for the Baidu trace SDK: coordinate system of the points given (the stand-in does no conversion).
package com.baidu.trace.model;

public enum CoordType {
    bd09ll
}
