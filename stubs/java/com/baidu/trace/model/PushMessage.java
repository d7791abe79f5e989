// Stand-in for the Baidu trace SDK: a server push (the stand-in server sends none).
package com.baidu.trace.model;

public class PushMessage {
}
