/*
 * Keeps one table of ExceptionEntry objects keyed by an int, backed by a ConcurrentHashMap so
 * concurrent set, get and delete calls need no outside locking. Lookups return the stored object
 * itself, so callers share mutable entries with the table. getAllEntries gives a frozen snapshot
 * of the key set, and toMultiString and toString render every entry on its own line under its key
 * in hexadecimal.
 */
package org.talvevan.ide.tools.trace.bfd.data.exception;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages and operates on trace exception entries.
 * Provides thread-safe methods for managing multiple exception entries.
 * 
 * 管理所有异常条目(ExceptionEntry)，支持增删查改和多条字符串化输出。
 * 采用ConcurrentHashMap存储，支持多线程。
 */
public class TraceException {
    // Map to store exception entries with their keys
    private final Map<Integer, ExceptionEntry> entries;

    public TraceException() {
        this.entries = new ConcurrentHashMap<>();
    }

    /**
     * Sets an ExceptionEntry with the given key.
     * If the key already exists, its entry is replaced.
     * 
     * @param key The identifier for the entry
     * @param entry The ExceptionEntry to store
     */
    public void set(int key, ExceptionEntry entry) {
        // ConcurrentHashMap rejects null values, so a null entry throws NullPointerException
        // instead of being stored.
        entries.put(key, entry);
    }

    /**
     * Gets the ExceptionEntry for the given key.
     * Returns null if no entry exists for the key.
     * 
     * @param key The identifier for the entry
     * @return The ExceptionEntry or null if not found
     */
    public ExceptionEntry get(int key) {
        return entries.get(key);
    }

    /**
     * Deletes the ExceptionEntry for the given key.
     *
     * @param key The identifier for the entry to delete
     * @return The removed ExceptionEntry, or null if not found
     */
    public ExceptionEntry delete(int key) {
        return entries.remove(key);
    }

    /**
     * Gets all ExceptionEntry objects in the map.
     * Returns an unmodifiable copy of the map to prevent external modification.
     * 
     * @return Unmodifiable map containing all entries
     */
    public Map<Integer, ExceptionEntry> getAllEntries() {
        // The copy is taken at call time, so later set, delete or clear calls do not show in the
        // returned map, though the entry objects inside it are the same live instances.
        return Collections.unmodifiableMap(new HashMap<>(entries));
    }

    /**
     * Clears all entries from the map.
     */
    public void clear() {
        entries.clear();
    }

    /**
     * Gets a formatted string representation of all entries, one per line.
     * Each line is prefixed with its key in hexadecimal.
     * 
     * @return Multi-line string of all entries
     */
    public String toMultiString() {
        if (entries.isEmpty()) {
            return "<no exceptions>";
        }

        StringBuilder sb = new StringBuilder();
        // Iteration follows ConcurrentHashMap's own order, not key order, and is weakly
        // consistent, so concurrent changes do not throw but may or may not appear. Example: key
        // 26 renders as "[0x1A] record=...".
        for (Map.Entry<Integer, ExceptionEntry> entry : entries.entrySet()) {
            sb.append("[").append(String.format("0x%X", entry.getKey())).append("] ")
                    .append(entry.getValue().toFormattedString())
                    .append("\n");
        }
        return sb.toString();
    }

    /**
     * Gets a formatted string representation of the entire map.
     * 
     * @return Formatted string representation
     */
    @Override
    public String toString() {
        // The count and the lines are read separately, so under concurrent changes the count may
        // differ from the number of lines printed.
        return "TraceException{count=" + entries.size() + "}\n" + toMultiString();
    }

    /**
     * Gets the number of entries in the map.
     * 
     * @return The number of entries
     */
    public int size() {
        return entries.size();
    }

    /**
     * Checks if the map is empty.
     * 
     * @return true if the map is empty, false otherwise
     */
    public boolean isEmpty() {
        return entries.isEmpty();
    }
}
