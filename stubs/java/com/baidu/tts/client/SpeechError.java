// Stand-in for the Baidu speech SDK: a synthesis error.
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;
}
