/*
 * Response bean for the verification-code request; it holds the code as a string.
 */
package com.bm.ym.bean;

/**
 * 获取验证码接口返回的数据，应用不读取。
 */
public class CodeBean extends BaseBean {
    public String code;//验证码
}
