/*
 * Reads one page of decoded TraceRecords back from TraceDataCache for a project and core, where
 * they were stored by line number during decoding.
 */
package org.talvevan.ide.tools.trace.bfd.data;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.talvevan.ide.tools.logging.Logging;

public class LoadTraceFromEhcache {
	
	/**
     * 
     * @param start :start
     * @param pageSize :max count
     * @param projectName : Eclipse create project name
     * @param coreId : core id for multicore cpu
     * @return trace records found for the requested keys
     */
    public static List<TraceRecord> getTraceTableByEhcache(int start, int pageSize, String projectName, String coreId) {
        Set<Integer> keys = new LinkedHashSet<>();
        for (int j = start; j < start + pageSize; j++) {
            keys.add(j);
        }
        Map<Integer, TraceRecord> elements = TraceDataCache.getInstance().getTraceRecords(projectName, coreId, keys);
        List<TraceRecord> traceRecordList = new ArrayList<>();
        // Only TraceRecord values are returned; anything else is logged and skipped.
        elements.values().forEach(value -> {
            if (value instanceof TraceRecord) {
                traceRecordList.add(value);
            } else {
                Logging.logInfo("[LOG] " + value, "");
            }
        });
        return traceRecordList;
    }

}
