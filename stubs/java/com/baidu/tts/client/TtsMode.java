// Stand-in for the Baidu speech SDK: online synthesis or mixed online/offline.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE, MIX
}
