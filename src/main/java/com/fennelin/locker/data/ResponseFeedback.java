package com.fennelin.locker.data;

/**
 * 意见反馈接口返回。
 */
public class ResponseFeedback extends ResponseResult {
}
