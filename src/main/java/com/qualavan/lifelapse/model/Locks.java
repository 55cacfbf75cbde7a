/*
 * Exposes one static reentrant lock, named for MediaCodec, for callers to share.
 */
package com.qualavan.lifelapse.model;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Locks {
    public static Lock mediaCodecLock = new ReentrantLock();
}
