package com.evvilio.rtc;

/**
 * 事件回调
 * The caller implements this and hands it to BMediaKit.create; the engine keeps it in
 * BMediaNative.
 */
public interface IBMediaEventHandler {
}
