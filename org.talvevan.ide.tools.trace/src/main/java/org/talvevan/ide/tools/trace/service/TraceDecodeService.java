/*
 * Exposes trace decoding, cache loading and paged reading through one shared instance. Every call
 * goes straight to the static methods of TraceFileOperate, and the service keeps no state of its
 * own. A caller first decodes a trace, either from a LocalTrace or from a project and thread ID,
 * or reloads it from the cache. It then reads page counts, page labels and single pages, keyed by
 * project name and core ID. Only hasTraceData reads CacheManagerSingleton directly, using its line
 * count to tell whether anything is available.
 */
package org.talvevan.ide.tools.trace.service;

import java.util.List;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talvevan.ide.tools.trace.bfd.data.CacheManagerSingleton;
import org.talvevan.ide.tools.trace.bfd.data.TraceEntity;
import org.talvevan.ide.tools.trace.gdb.setting.LocalTrace;
import org.talvevan.ide.tools.trace.operate.TraceFileOperate;

/**
 * Trace 文件解码相关的 Service 类
 * 将解码、缓存读取和分页查询委托给 TraceFileOperate
 */
public class TraceDecodeService {

    // 单例模式
    private static final TraceDecodeService INSTANCE = new TraceDecodeService();

    /**
     * Private so that getInstance, which returns the eagerly created static field, is the only way
     * to obtain the service.
     */
    private TraceDecodeService() {
    }

    public static TraceDecodeService getInstance() {
        return INSTANCE;
    }

    /**
     * 解码本地 Trace 文件
     * @param localTrace LocalTrace 对象
     * @param monitor 进度监视器
     * @return 是否成功
     */
    public boolean decodeLocalTrace(LocalTrace localTrace, IProgressMonitor monitor) {
        // The boolean from TraceFileOperate is returned unchanged, and the monitor is passed
        // through, so any cancellation handling happens in that call.
        return TraceFileOperate.decodeTraceFile(localTrace, monitor);
    }

    /**
     * 解码项目的 Trace 文件
     * @param project IProject 对象
     * @param projectThreadID 项目线程 ID
     * @param monitor 进度监视器
     * @return 是否成功
     */
    public boolean decodeTraceFile(IProject project, String projectThreadID, IProgressMonitor monitor) {
        return TraceFileOperate.decodeTraceFile(project, projectThreadID, monitor);
    }

    /**
     * 从缓存中获取 Trace 数据
     * @param project IProject 对象
     * @param projectThreadID 项目线程 ID
     * @param monitor 进度监视器
     * @return 是否成功
     */
    public boolean getTraceFromCache(IProject project, String projectThreadID, IProgressMonitor monitor) {
        return TraceFileOperate.getTraceFromCache(project, projectThreadID, monitor);
    }

    /**
     * 按页获取 Trace 数据
     * @param projectName 项目名称
     * @param binary IBinaryObject 对象
     * @param coreId 核心 ID
     * @param page 页码
     * @return Trace 实体列表
     */
    public List<TraceEntity> getTracePage(String projectName, IBinaryParser.IBinaryObject binary, String coreId, int page) {
        // The page index goes unchanged to TraceFileOperate.getTraceListByPage, along with the
        // binary object; the returned list is handed back as is.
        return TraceFileOperate.getTraceListByPage(projectName, binary, coreId, page);
    }

    /**
     * 获取总页数
     * @param projectName 项目名称
     * @param coreId 核心 ID
     * @return 总页数
     */
    public int getTotalPages(String projectName, String coreId) {
        return TraceFileOperate.getTraceTotalPage(projectName, coreId);
    }

    /**
     * 获取总记录数
     * @param projectName 项目名称
     * @param coreId 核心 ID
     * @return 总记录数
     */
    public int getTotalRecords(String projectName, String coreId) {
        return TraceFileOperate.getTraceTotalRecords(projectName, coreId);
    }

    /**
     * 获取分页列表
     * @param projectName 项目名称
     * @param coreId 核心 ID
     * @return 分页信息数组
     */
    public String[] getPageList(String projectName, String coreId) {
        return TraceFileOperate.getTracePageList(projectName, coreId);
    }

    /**
     * 判断是否有 Trace 数据可显示
     * @param projectName 项目名称
     * @param coreId 核心 ID
     * @return 是否有数据
     */
    public boolean hasTraceData(String projectName, String coreId) {
        // getOline gives the cached record count for this project and core. Zero or a negative
        // count means there is nothing to show, so only a positive count returns true.
        if (CacheManagerSingleton.getOline(projectName, coreId) > 0) {
            return true;
        }
        return false;
    }
}
