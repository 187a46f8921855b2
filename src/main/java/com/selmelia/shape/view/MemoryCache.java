/*
 * Least-recently-used image cache capped at an eighth of the maximum heap, counted in bytes: a 256
 * MB heap gives 32 MB.
 */
package com.selmelia.shape.view;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

/**
 * Memory cache of the loaded images, keyed by URL, holding up to an eighth of the heap
 */
public class MemoryCache extends LruMemoryCache {

	public MemoryCache() {
		super((int) (Runtime.getRuntime().maxMemory() / 8));
	}
}
