// Stand-in for Fresco's memory-type-native module (native code): the native chunk pool that Fresco
// loads by name, kept in Java heap buffers as memory-type-java's pool does.
package com.facebook.imagepipeline.memory;

import com.facebook.common.memory.MemoryTrimmableRegistry;

public class NativeMemoryChunkPool extends BufferMemoryChunkPool {
    public NativeMemoryChunkPool(MemoryTrimmableRegistry registry, PoolParams params, PoolStatsTracker tracker) {
        super(registry, params, tracker);
    }
}
