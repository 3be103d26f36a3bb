/*
 * Holds every Ehcache cache that the trace table uses, all created by one lazily built
 * CacheManager. Trace records are stored in one cache per project and core, named
 * "trace_table_cache_<project>_<coreId>"; the count cache stores the line total under that same
 * name, and the index cache holds string metadata. Trace caches are remembered in traceCacheMap so
 * that later lookups return the same instance. setCacheConfigurationBuilder only shapes trace
 * caches created after it is called, so it has to run before the first getTraceCache for a name.
 * Clearing removes a trace cache entirely, so the next lookup builds a fresh cache with the
 * current configuration.
 */
package org.talvevan.ide.tools.trace.bfd.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.CacheManagerBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.config.units.EntryUnit;
import org.ehcache.config.units.MemoryUnit;
import org.talvevan.ide.tools.logging.Logging;

/**
 * Singleton class to manage cache instances for storing trace data and statistics.
 * 
 * <p><b>Memory model:</b> trace records live in an on-heap + off-heap Ehcache pool — a plain
 * in-memory cache (no disk store). If the trace cache cannot be created with these pools, it falls
 * back to a heap-only pool.
 * </p>
 *
 * <p>This class maintains:
 *   <ul>
 *     <li>A trace cache for storing actual trace records (in-memory).</li>
 *     <li>An index cache to hold index-related metadata.</li>
 *     <li>A count cache to store the total number of trace lines for each cache entry.</li>
 *   </ul>
 * </p>
 */
public class CacheManagerSingleton {
    // Cache sizing constants
    private static final int INDEX_HEAP_ENTRIES = 1_000_000;
    /**
     * Index and count caches keep their first entries on heap and spill to a fixed off-heap pool
     * of this many megabytes.
     */
    private static final int INDEX_OFFHEAP_MB = 100;
    
    private static final int COUNT_HEAP_ENTRIES = 1_000;
    private static final int COUNT_OFFHEAP_MB = 20;
    
    /**
     * Default and fallback heap capacity for trace records when setCacheConfigurationBuilder has
     * not been called.
     */
    private static final int TRACE_HEAP_ENTRIES = 20_000_000;
    private static final int TRACE_OFFHEAP_MB = 1500;
    
    /**
     * Together with MB_MULTIPLIER this sizes off-heap storage at 600 MB per ten million lines,
     * i.e. 60 bytes per line.
     */
    private static final int LINES_PER_MB = 10_000_000;
    private static final int MB_MULTIPLIER = 600;
    
    /**
     * Floor for the computed off-heap pool, so small traces still get 64 MB.
     */
    private static final int MIN_OFFHEAP_MB = 64;

    /**
     * Singleton holder holding the configured cache manager.
     *
     */
    private static volatile CacheManager cacheManager;

    /**
     * Maps a cache name to its Cache; computeIfAbsent on this concurrent map keeps one instance
     * per name even when threads race.
     */
    private static final Map<String, Cache<Integer, TraceRecord>> traceCacheMap = new ConcurrentHashMap<>();

    /**
     * 
     * Index cache indexCache, using double-checked locking.
     * 
     */
    private static volatile Cache<String, String> indexCache;

    /**
     * Count cache countCache, using double-checked locking.
     * 
     */
    private static volatile Cache<String, Integer> countCache;

    /**
     * Pre-built cache configurations (compiled once, reused)
     * They are specifically used to read index and count.
     */
    private static final CacheConfigurationBuilder<String, String> INDEX_CACHE_CONFIG = CacheConfigurationBuilder.newCacheConfigurationBuilder(
            String.class, String.class,
            ResourcePoolsBuilder.newResourcePoolsBuilder()
                .heap(INDEX_HEAP_ENTRIES, EntryUnit.ENTRIES)
                .offheap(INDEX_OFFHEAP_MB, MemoryUnit.MB));

    /**
     * The count cache maps a trace cache name to its total line count, as read by getOline and
     * getOlineMap.
     */
    private static final CacheConfigurationBuilder<String, Integer> COUNT_CACHE_CONFIG = CacheConfigurationBuilder.newCacheConfigurationBuilder(
            String.class, Integer.class,
            ResourcePoolsBuilder.newResourcePoolsBuilder()
                .heap(COUNT_HEAP_ENTRIES, EntryUnit.ENTRIES)
                .offheap(COUNT_OFFHEAP_MB, MemoryUnit.MB));

    /**
     * Default cache configuration for traces.
     * Heap memory is set to store up to TRACE_HEAP_ENTRIES entries; off-heap is set to TRACE_OFFHEAP_MB MB.
     * Note: depending on the size of the cache, you may need to adjust the memory settings.
     */
    private static CacheConfigurationBuilder<Integer, TraceRecord> traceCacheConfig = CacheConfigurationBuilder.newCacheConfigurationBuilder(
            Integer.class, TraceRecord.class,
            ResourcePoolsBuilder.newResourcePoolsBuilder()
                .heap(TRACE_HEAP_ENTRIES, EntryUnit.ENTRIES)
                .offheap(TRACE_OFFHEAP_MB, MemoryUnit.MB));

    /**
     * Lazily initializes and returns the CacheManager instance.
     *
     * @return the singleton CacheManager instance.
     */
    public static CacheManager getCacheManager() {
        if (cacheManager == null) {
            synchronized (CacheManagerSingleton.class) {
                if (cacheManager == null) {
                    // build(true) initializes the manager right away, so createCache and getCache
                    // can be called on it without a separate init step.
                    cacheManager = CacheManagerBuilder.newCacheManagerBuilder().withClassLoader(TraceRecord.class.getClassLoader()).build(true);
                }
            }
        }
        return cacheManager;
    }

    /**
     * Lazily initializes and returns the index cache.
     * Uses double-checked locking to ensure thread safety.
     *
     * @return the index cache.
     */
    public static Cache<String, String> getIndexCache() {
        if (indexCache == null) {
            synchronized (CacheManagerSingleton.class) {
                if (indexCache == null) {
                    Cache<String, String> cache = getCacheManager().getCache("trace_table_index_cache", String.class,
                            String.class);
                    // A cache already registered under this name is reused but emptied, so index
                    // data from an earlier run is never handed out as current.
                    if (cache != null) {
                        cache.clear();
                    } else {
                        cache = getCacheManager().createCache("trace_table_index_cache", INDEX_CACHE_CONFIG);
                    }
                    indexCache = cache;
                }
            }
        }
        return indexCache;
    }

    /**
     * Lazily initializes and returns the count cache.
     * Uses double-checked locking for thread safety.
     *
     * @return the count cache.
     */
    public static Cache<String, Integer> getCountCache() {
        if (countCache == null) {
            synchronized (CacheManagerSingleton.class) {
                if (countCache == null) {
                    Cache<String, Integer> cache = getCacheManager().getCache("trace_table_count_cache", String.class,
                            Integer.class);
                    if (cache != null) {
                        cache.clear();
                    } else {
                        cache = getCacheManager().createCache("trace_table_count_cache", COUNT_CACHE_CONFIG);
                    }
                    countCache = cache;
                }
            }
        }
        return countCache;
    }

    /**
     * Retrieves the trace cache from the cache manager.
     * If the cache with the specified name does not exist, it creates a new one using the current configuration.
     *
     * @param project The project name.
     * @param coreId The core id attached to the project.
     * @return the trace cache, or null if the cache name cannot be built.
     */
    public static Cache<Integer, TraceRecord> getTraceCache(String project, String coreId) {
        // Only null is defaulted; an empty core id passes through and makes getOlineCacheName
        // return null, so the result is then null.
        if (coreId == null) { // no core id given: use core 0
            coreId = "0";
        }
        String cacheName = getOlineCacheName(project, coreId);
        return (cacheName != null) ? getTraceCacheByKey(cacheName) : null;
    }

    /**
     * Retrieves the trace cache from the traceCacheMap.
     *
     * @param key
     *            The cache name.
     * @return the trace cache.
     */
    private static Cache<Integer, TraceRecord> getTraceCacheByKey(String key) {
        return traceCacheMap.computeIfAbsent(key, k -> {
            // A cache the manager already holds under this name is adopted rather than recreated,
            // so createCache is not called twice for the same name.
            Cache<Integer, TraceRecord> cache = getCacheManager().getCache(k, Integer.class, TraceRecord.class);
            if (cache != null) {
                Logging.sys("getTraceCacheByKey: cache " + k + " exists");
            } else {
                Logging.sys("getTraceCacheByKey: createCache " + k);
                cache = createTraceCache(k); // createCache
            }
            return cache;
        });
    }

    /**
     * Fallback trace-cache pool used when creating the trace cache with the configured pools fails,
     * keeping entries on the JVM heap only.
     */
    private static final CacheConfigurationBuilder<Integer, TraceRecord> TRACE_CACHE_FALLBACK_CONFIG =
            CacheConfigurationBuilder.newCacheConfigurationBuilder(
                    Integer.class, TraceRecord.class,
                    ResourcePoolsBuilder.newResourcePoolsBuilder()
                        .heap(TRACE_HEAP_ENTRIES, EntryUnit.ENTRIES));

    /**
     * Set cache configuration builder for trace cache based on the line count.
     *
     * @param count The line count.
     */
    public static void setCacheConfigurationBuilder(int count) {
        // Example: 5,000,000 lines give 5,000,000 heap entries and 5,000,000 × 600 / 10,000,000 =
        // 300 MB off-heap, while 1,000,000 lines give 60, which is raised to 64. A count of zero
        // or less becomes one entry.
        int heapEntries = Math.max(count, 1); // At least one entry
        // The long cast keeps the product from overflowing int: 20,000,000 × 600 is
        // 12,000,000,000.
        int offHeapMB = (int) Math.max(MIN_OFFHEAP_MB, heapEntries * (long)MB_MULTIPLIER / LINES_PER_MB);
        // Replacing the builder leaves caches that already exist alone; only a cache created
        // afterwards by createTraceCache picks it up.
        traceCacheConfig = CacheConfigurationBuilder.newCacheConfigurationBuilder(
            Integer.class, TraceRecord.class,
            ResourcePoolsBuilder.newResourcePoolsBuilder()
                .heap(heapEntries, EntryUnit.ENTRIES)
                .offheap(offHeapMB, MemoryUnit.MB));
    }

    /**
     * Creates the trace cache. If creation with the configured pools fails, falls back to
     * a heap-only pool rather than failing.
     *
     * @param cacheName the cache name.
     * @return the created trace cache.
     */
    private static Cache<Integer, TraceRecord> createTraceCache(String cacheName) {
        try {
            // Any RuntimeException from creating the cache with off-heap pools leads to the retry
            // below.
            return getCacheManager().createCache(cacheName, traceCacheConfig);
        } catch (RuntimeException e) {
            Logging.sys("createTraceCache " + cacheName + " failed: " + e.getMessage()
                    + " - retrying with a heap-only pool (20M entries, no off-heap)."
                    + " Records are kept on the JVM heap. For off-heap storage (lower JVM heap pressure)"
                    + " increase -XX:MaxDirectMemorySize.");
            // If the heap-only attempt also throws, the exception propagates out of
            // computeIfAbsent and no mapping is stored, so the next lookup tries again.
            return getCacheManager().createCache(cacheName, TRACE_CACHE_FALLBACK_CONFIG);
        }
    }

    /**
     * Clears the cache content and resets the counts by project name and core id.
     *
     * @param project The project name.
     * @param coreId The core id attached to the project.
     */
    public static void clearCacheByProjectCoreId(String project, String coreId) {
        // Unlike getTraceCache, a null core id is not defaulted to "0" here, so it makes this
        // method do nothing.
        String cacheName = getOlineCacheName(project, coreId);
        if (cacheName == null) {
            return;
        }
        // Remove the cache outright: drop our reference and evict the name from the manager.
        if (traceCacheMap.remove(cacheName) != null
                || getCacheManager().getCache(cacheName, Integer.class, TraceRecord.class) != null) {
            getCacheManager().removeCache(cacheName);
        }
        // Reset the recorded count for this cache (the cache itself no longer exists).
        Cache<String, Integer> countCacheInstance = getCountCache();
        // A count is reset to 0 only if one was recorded, so clearing an unknown name adds no
        // entry.
        if (countCacheInstance.get(cacheName) != null) {
            countCacheInstance.put(cacheName, 0);
        }
    }

    /**
     * Clears all caches and resets their states.
     */
    public static void clearAll() {
        // Drop the trace caches and their references outright, as in clearCacheByProjectCoreId.
        for (String key : new ArrayList<>(traceCacheMap.keySet())) {
            traceCacheMap.remove(key);
            getCacheManager().removeCache(key);
        }

        // Reset the recorded counts and the index metadata.
        getCountCache().clear();
        getIndexCache().clear();
    }

    /**
     * Generates the cache name based on project name and core id.
     *
     * @param project The project name.
     * @param coreId  The core id attached to the project.
     * @return the generated cache name, or null if any parameter is missing.
     */
    public static String getOlineCacheName(String project, String coreId) {
        if (project != null && !project.isEmpty() && coreId != null && !coreId.isEmpty()
                && getCountCache() != null) {
            // Example: project "demo" with core "1" gives "trace_table_cache_demo_1", the same key
            // the count cache uses for that trace.
            return "trace_table_cache_" + project + "_" + coreId;
        }
        return null;
    }

    /**
     * Retrieves the total line count for the specified project and core id.
     *
     * @param project The project name.
     * @param coreId The core id attached to the project.
     * @return the total number of trace lines, or 0 if not found.
     */
    public static int getOline(String project, String coreId) {
        String cacheName = getOlineCacheName(project, coreId);
        if (cacheName == null) {
            return 0;
        }
        Cache<String, Integer> countCacheInstance = getCountCache();
        if (countCacheInstance == null) {
            return 0;
        }
        Integer value = countCacheInstance.get(cacheName);
        // A missing count reads as 0, the same as an unknown name, so callers cannot tell an empty
        // trace from one never counted.
        return value != null ? value : 0;
    }

    /**
     * Retrieves all cache keys and their corresponding total counts.
     *
     * @return a map containing cache keys and their values.
     */
    public static Map<String, Integer> getOlineMap() {
        // The result is a copied snapshot; later changes to the count cache are not reflected in
        // it.
        Map<String, Integer> result = new HashMap<>();
        getCountCache().forEach(entry -> result.put(entry.getKey(), entry.getValue()));
        return result;
    }
}
