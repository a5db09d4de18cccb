package com.fennelin.locker.data;

/**
 * 注册、验证码等接口返回。
 */
public class ResponseRegister extends ResponseResult {
}
