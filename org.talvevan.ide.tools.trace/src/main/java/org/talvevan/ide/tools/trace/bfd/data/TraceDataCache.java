/*
 * Keeps trace records in Ehcache caches, one cache per project and core pair, keyed by integer
 * line number, with a separate per-pair total count. A single shared instance owns one started
 * CacheManager. The put methods create caches lazily through a synchronized get-or-create step and
 * record them in a concurrent registry, while the read methods only consult that registry and
 * never create anything. A new cache takes its pool sizes from a replaceable configuration, so
 * configureForDataSize must run before the first put for a pair to affect that pair's cache. Page
 * counts and labels come from the stored total, not from the cache contents.
 */
package org.talvevan.ide.tools.trace.bfd.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
 * Trace record data cache manager based on ehcache.
 * Uses cache name built from project name and core identifier.
 */
public class TraceDataCache {

	/** Singleton instance */
	private static final TraceDataCache INSTANCE = new TraceDataCache();

	/** Ehcache manager instance */
	private final CacheManager cacheManager;

	/** Cache registry: cacheName -> Cache instance */
	private final Map<String, Cache<Integer, TraceRecord>> cacheRegistry = new ConcurrentHashMap<>();

	/** Current cache configuration builder */
	private volatile CacheConfigurationBuilder<Integer, TraceRecord> cacheConfigurationBuilder;

	/** Total record count storage: key = projectName_coreId, value = totalLineCount */
	private final Map<String, Integer> olineCounts = new ConcurrentHashMap<>();

	/** Minimum off-heap size for size-based configuration (MB) */
	private static final int MIN_OFFHEAP_MB = 64;

	/**
	 * Constructor with default cache configuration.
	 */
	private TraceDataCache() {
		// Initialize ehcache manager
		this.cacheManager = CacheManagerBuilder.newCacheManagerBuilder().withClassLoader(TraceRecord.class.getClassLoader()).build(true);

		// Initialize default cache configuration builder (20M entries heap, 1500 MB off-heap)
		this.cacheConfigurationBuilder = createDefaultConfig();
	}

	/**
	 * Create the default cache configuration (20 M entries heap + 1500 MB off-heap).
	 */
	private CacheConfigurationBuilder<Integer, TraceRecord> createDefaultConfig() {
		// Sizes the heap tier by entry count and the off-heap tier by memory; this configuration
		// stays in force until setCacheConfigurationBuilder replaces it.
		return CacheConfigurationBuilder.newCacheConfigurationBuilder(Integer.class, TraceRecord.class,
				ResourcePoolsBuilder.newResourcePoolsBuilder()
						.heap(20_000_000, EntryUnit.ENTRIES)
						.offheap(1500, MemoryUnit.MB));
	}

	/**
	 * Get singleton instance.
	 *
	 * @return TraceDataCache instance
	 */
	public static TraceDataCache getInstance() {
		// The instance is built during class initialisation, so its CacheManager is already
		// created and initialised when any caller reaches it.
		return INSTANCE;
	}

	/**
	 * Heap-only fallback configuration (no off-heap). Used when creating a cache
	 * with the current off-heap configuration fails.
	 */
	private static final CacheConfigurationBuilder<Integer, TraceRecord> FALLBACK_CONFIG =
			CacheConfigurationBuilder.newCacheConfigurationBuilder(Integer.class, TraceRecord.class,
					ResourcePoolsBuilder.newResourcePoolsBuilder()
							.heap(20_000_000, EntryUnit.ENTRIES));

	/**
	 * Set cache configuration builder based on expected data size.
	 * Heap entries = lineCount; offheap MB = max(64, lineCount * 600 / 10000000).
	 *
	 * @param lineCount expected number of records
	 */
	public void setCacheConfigurationBuilder(int lineCount) {
		// Counts of zero or less are raised to 1, so the heap pool always has room for at least
		// one entry.
		int entries = Math.max(lineCount, 1);
		// Off-heap grows by 600 MB per 10,000,000 records, with a 64 MB floor, and the long cast
		// keeps entries * 600 from overflowing int. For 10,000,000 records this gives 10,000,000 *
		// 600 / 10,000,000 = 600 MB; for 1,000,000 records it gives 60, which is raised to 64.
		int size = (int) Math.max(MIN_OFFHEAP_MB, (long) entries * 600 / 10_000_000L);
		// Replacing the volatile field affects only caches created later; caches already in the
		// registry keep the pools they were built with.
		cacheConfigurationBuilder = CacheConfigurationBuilder
				.newCacheConfigurationBuilder(Integer.class, TraceRecord.class,
						ResourcePoolsBuilder.newResourcePoolsBuilder()
								.heap(entries, EntryUnit.ENTRIES)
								.offheap(size, MemoryUnit.MB));
	}

	/**
	 * Create a cache using the current offheap configuration, falling back to a
	 * heap-only configuration if the creation fails.
	 */
	private Cache<Integer, TraceRecord> createCacheWithFallback(String cacheName) {
		try {
			// Any runtime exception from this creation, including one caused by the off-heap pool,
			// leads to a second attempt with the heap-only pool.
			return cacheManager.createCache(cacheName, cacheConfigurationBuilder);
		} catch (RuntimeException e) {
			Logging.sys("[TraceDataCache] createCache " + cacheName + " failed: " + e.getMessage()
					+ " - retrying with a heap-only pool (20M entries, no off-heap). Records are kept on the"
					+ " JVM heap. For off-heap storage (lower JVM heap pressure) increase"
					+ " -XX:MaxDirectMemorySize.");
			// An exception from this second attempt is not caught and passes up through
			// getOrCreateCache to the put method that called it.
			return cacheManager.createCache(cacheName, FALLBACK_CONFIG);
		}
	}

	/**
	 * Build cache key from project name and core identifier.
	 *
	 * @param projectName project name
	 * @param coreId      core identifier
	 * @return cache key string, or null if either argument is null
	 */
	private String buildKey(String projectName, String coreId) {
		// Null names give no key, which the read, count and clear methods treat as nothing stored.
		if (projectName == null || coreId == null) {
			return null;
		}
		// For example, project "demo" and core "0" give "demo_0"; the count map uses this key,
		// while the caches are named by buildCacheName.
		return projectName + "_" + coreId;
	}

	/**
	 * Build cache name from project name and core identifier.
	 * Format: trace_cache_{projectName}_{coreId}
	 *
	 * @param projectName project name
	 * @param coreId      core identifier
	 * @return cache name
	 */
	private String buildCacheName(String projectName, String coreId) {
		// Unlike buildKey, this does not reject null, so a null part appears in the name as the
		// text "null".
		return "trace_cache_" + projectName + "_" + coreId;
	}

	/**
	 * Get or create cache for given project and core.
	 *
	 * @param projectName project name
	 * @param coreId      core identifier
	 * @return Cache instance
	 */
	private synchronized Cache<Integer, TraceRecord> getOrCreateCache(String projectName, String coreId) {
		// The method is synchronized, so two threads making the first put for the same pair cannot
		// both reach createCache for one name; the registry lookup first skips the manager for
		// caches that are already known.
		String cacheName = buildCacheName(projectName, coreId);

		// Check if cache already exists in registry
		Cache<Integer, TraceRecord> cache = cacheRegistry.get(cacheName);
		if (cache != null) {
			return cache;
		}

		// Try to get from ehcache manager
		cache = cacheManager.getCache(cacheName, Integer.class, TraceRecord.class);
		// A cache the manager already holds under this name is reused and registered rather than
		// created again.
		if (cache == null) {
			// Create new cache with current configuration (heap-only fallback on failure)
			cache = createCacheWithFallback(cacheName);
		}

		cacheRegistry.put(cacheName, cache);
		return cache;
	}

	/**
	 * Put a trace record into cache.
	 *
	 * @param projectName project name
	 * @param coreId      core identifier
	 * @param line        record line number (cache key)
	 * @param record      trace record to store
	 */
	public void putTraceRecord(String projectName, String coreId, int line, TraceRecord record) {
		// Null records are dropped silently, and no cache is created for the pair.
		if (record == null) {
			return;
		}

		// The first put for a pair creates its cache with whatever configuration is current at
		// that moment.
		Cache<Integer, TraceRecord> cache = getOrCreateCache(projectName, coreId);
		// An existing record at the same line number is replaced.
		cache.put(line, record);
	}

	/**
	 * Get a trace record from cache.
	 *
	 * @param projectName project name
	 * @param coreId      core identifier
	 * @param line        record line number
	 * @return TraceRecord or null if not found
	 */
	public TraceRecord getTraceRecord(String projectName, String coreId, int line) {
		String key = buildKey(projectName, coreId);
		if (key == null) {
			return null;
		}

		// Only the registry is consulted, so reading a pair that was never written returns null
		// and creates no cache.
		Cache<Integer, TraceRecord> cache = cacheRegistry.get(buildCacheName(projectName, coreId));
		if (cache == null) {
			return null;
		}

		return cache.get(line);
	}

	/**
	 * Get trace records from cache (paginated).
	 *
	 * @param projectName project name
	 * @param coreId      core identifier
	 * @param page        page index (0-based)
	 * @param pageSize    records per page
	 * @return List of TraceRecord
	 */
	public List<TraceRecord> getTraceRecords(String projectName, String coreId, int page, int pageSize) {
		List<TraceRecord> result = new ArrayList<>();

		Cache<Integer, TraceRecord> cache = cacheRegistry.get(buildCacheName(projectName, coreId));
		if (cache == null) {
			return result;
		}

		// Line keys are read from 1 upward: with pageSize 100, page 0 reads keys 1 to 100 and page
		// 2 reads keys 201 to 300.
		int start = page * pageSize + 1;
		int end = start + pageSize;

		// Each key is fetched on its own and missing keys are skipped, so a partial last page or
		// gaps give a shorter list rather than nulls.
		for (int i = start; i < end; i++) {
			TraceRecord record = cache.get(i);
			if (record != null) {
				result.add(record);
			}
		}

		return result;
	}

	/**
	 * Get all trace records from cache as Map.
	 *
	 * @param projectName project name
	 * @param coreId      core identifier
	 * @return Map of line number to TraceRecord
	 */
	public Map<Integer, TraceRecord> getTraceRecordMap(String projectName, String coreId) {
		// Returns null, not an empty map, when the pair has no cache; an existing but empty cache
		// gives an empty map.
		Cache<Integer, TraceRecord> cache = cacheRegistry.get(buildCacheName(projectName, coreId));
		if (cache == null) {
			return null;
		}

		Map<Integer, TraceRecord> map = new HashMap<>();
		// Every entry is copied into a new HashMap, so the result is a snapshot of the whole
		// cache, not one page of it.
		Iterator<Cache.Entry<Integer, TraceRecord>> iterator = cache.iterator();
		while (iterator.hasNext()) {
			Cache.Entry<Integer, TraceRecord> entry = iterator.next();
			map.put(entry.getKey(), entry.getValue());
		}
		return map;
	}

	/**
	 * Put all trace records into cache from Map.
	 *
	 * @param projectName project name
	 * @param coreId      core identifier
	 * @param records     Map of line number to TraceRecord
	 */
	public void putAllTraceRecords(String projectName, String coreId, Map<Integer, TraceRecord> records) {
		// A null or empty map is ignored, so it never creates a cache for the pair.
		if (records == null || records.isEmpty()) {
			return;
		}

		Cache<Integer, TraceRecord> cache = getOrCreateCache(projectName, coreId);
		// putAll replaces existing entries that have the same line numbers.
		cache.putAll(records);
	}

	/**
	 * Get trace records by keys from cache.
	 *
	 * @param projectName project name
	 * @param coreId      core identifier
	 * @param keys        set of line numbers
	 * @return Map of line number to TraceRecord (only found entries)
	 */
	public Map<Integer, TraceRecord> getTraceRecords(String projectName, String coreId, Set<Integer> keys) {
		Map<Integer, TraceRecord> result = new HashMap<>();
		if (keys == null || keys.isEmpty()) {
			return result;
		}

		for (Integer key : keys) {
			// Each key goes through getTraceRecord, so null names or an unknown pair give an empty
			// result, and absent lines are left out rather than mapped to null.
			TraceRecord record = getTraceRecord(projectName, coreId, key);
			if (record != null) {
				result.put(key, record);
			}
		}

		return result;
	}

	/**
	 * Get total record count for given project and core.
	 *
	 * @param projectName project name
	 * @param coreId      core identifier
	 * @return total record count
	 */
	public int getOline(String projectName, String coreId) {
		// The count is whatever setOline last stored; it is not derived from the number of cached
		// records, and an unknown pair or a null name gives 0.
		String key = buildKey(projectName, coreId);
		if (key == null) {
			return 0;
		}
		Integer count = olineCounts.get(key);
		return count != null ? count : 0;
	}

	/**
	 * Set total record count for given project and core.
	 *
	 * @param projectName project name
	 * @param coreId      core identifier
	 * @param count       total record count
	 */
	public void setOline(String projectName, String coreId, int count) {
		String key = buildKey(projectName, coreId);
		if (key == null) {
			return;
		}
		// Overwrites any earlier count for the pair; negative values are stored as given and make
		// the page methods return empty results.
		olineCounts.put(key, count);
	}

	/**
	 * Clear cache for given project and core.
	 *
	 * @param projectName project name
	 * @param coreId      core identifier
	 */
	public void clear(String projectName, String coreId) {
		String key = buildKey(projectName, coreId);
		if (key == null) {
			return;
		}

		String cacheName = buildCacheName(projectName, coreId);

		// Remove from registry and cache manager
		if (cacheRegistry.remove(cacheName) != null || cacheManager.getCache(cacheName, Integer.class, TraceRecord.class) != null) {
			cacheManager.removeCache(cacheName);
		}

		// Reset total count
		olineCounts.put(key, 0);
	}

	/**
	 * Clear all caches.
	 */
	public void clearAll() {
		// Iterates over a copy of the registry keys and removes only the caches the registry knows
		// about; the counts for all pairs are then dropped entirely rather than set to 0.
		for (String cacheName : new ArrayList<>(cacheRegistry.keySet())) {
			cacheManager.removeCache(cacheName);
		}
		cacheRegistry.clear();
		olineCounts.clear();
	}

	/**
	 * Get page list based on total count and page size.
	 *
	 * @param projectName project name
	 * @param coreId      core identifier
	 * @param pageSize    records per page
	 * @return String array of page labels
	 */
	public String[] getPageList(String projectName, String coreId, int pageSize) {
		int oline = getOline(projectName, coreId);
		if (oline <= 0 || pageSize <= 0) {
			return new String[0];
		}
		// For example, 25 records with pageSize 10 give ceil(2.5) = 3 labels, "Page 1" to "Page
		// 3".
		int allpage = (int) Math.ceil((double) oline / pageSize);
		String[] pageList = new String[allpage];
		for (int i = 0; i < allpage; i++) {
			pageList[i] = "Page " + (i + 1);
		}
		return pageList;
	}

	/**
	 * Get total number of pages based on total count and page size.
	 *
	 * @param projectName project name
	 * @param coreId      core identifier
	 * @param pageSize    records per page
	 * @return total number of pages
	 */
	public int getTotalPages(String projectName, String coreId, int pageSize) {
		int oline = getOline(projectName, coreId);
		if (oline <= 0 || pageSize <= 0) {
			return 0;
		}
		// Uses the same rounding as getPageList, so this equals the length of the array that
		// method returns for the same inputs.
		return (int) Math.ceil((double) oline / pageSize);
	}

	/**
	 * Get total number of records.
	 *
	 * @param projectName project name
	 * @param coreId      core identifier
	 * @return total number of records
	 */
	public int getTotalRecords(String projectName, String coreId) {
		return getOline(projectName, coreId);
	}

	/**
	 * Configure cache for expected data size.
	 * Affects caches created after this call.
	 *
	 * @param expectedRecords expected number of records to cache
	 */
	public void configureForDataSize(int expectedRecords) {
		// Only caches created after this call use the new sizes; calling clear for a pair first
		// makes its next put rebuild its cache with them.
		setCacheConfigurationBuilder(expectedRecords);
	}
}
