/*
 * Single no-argument action that every ad handler performs.
 */
package com.fennelin.locker.ad;

/**
 * 广告处理器
 */
public interface AdHandler {
    void handle();
}
