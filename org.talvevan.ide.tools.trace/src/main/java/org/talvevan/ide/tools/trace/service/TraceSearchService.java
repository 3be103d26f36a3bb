/*
 * Searches the rows currently loaded into a TableViewer by reading the TraceEntity attached to
 * each TableItem as its data; rows carrying any other data never match. Keyword searches compare
 * lower-cased text against the address, instruction, instruction code, file path and record
 * number. The exception and address searches each test a single field. Forward and backward
 * searches start next to the given row and wrap around once. Every search returns a table row
 * index or -1, and only rows already in the table are examined.
 */
package org.talvevan.ide.tools.trace.service;

import java.util.Map;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableItem;
import org.talvevan.ide.tools.trace.bfd.data.TraceEntity;

/**
 * Trace 数据搜索服务类
 * 在 TableViewer 当前显示的行中进行搜索
 */
public class TraceSearchService {
    private static final TraceSearchService INSTANCE = new TraceSearchService();

    private TraceSearchService() {
    }

    public static TraceSearchService getInstance() {
        return INSTANCE;
    }

    /**
     * 执行向下搜索
     * @param viewer TableViewer
     * @param keyword 搜索关键词
     * @param startRow 开始行
     * @return 找到的行索引，-1 表示未找到
     */
    public int searchForward(TableViewer viewer, String keyword, int startRow) {
        if (keyword == null || keyword.isEmpty()) {
            return -1;
        }

        // The keyword is lower-cased once here, so matchItem only has to lower-case each field it
        // compares.
        String lowerKeyword = keyword.toLowerCase();
        TableItem[] items = viewer.getTable().getItems();

        // 从 startRow 开始向下搜索
        for (int i = startRow + 1; i < items.length; i++) {
            if (matchItem(items[i], lowerKeyword)) {
                return i;
            }
        }

        // 如果没找到，从头开始搜索
        for (int i = 0; i <= startRow && i < items.length; i++) {
            // The wrap pass runs from row 0 up to and including startRow, so the starting row is
            // checked last; with 10 rows and startRow 7 the order is 8, 9, then 0 through 7.
            if (matchItem(items[i], lowerKeyword)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 执行向上搜索
     * @param viewer TableViewer
     * @param keyword 搜索关键词
     * @param startRow 开始行
     * @return 找到的行索引，-1 表示未找到
     */
    public int searchBackward(TableViewer viewer, String keyword, int startRow) {
        if (keyword == null || keyword.isEmpty()) {
            return -1;
        }

        String lowerKeyword = keyword.toLowerCase();
        TableItem[] items = viewer.getTable().getItems();

        // 从 startRow 开始向上搜索
        for (int i = startRow - 1; i >= 0; i--) {
            if (matchItem(items[i], lowerKeyword)) {
                return i;
            }
        }

        // 如果没找到，从尾开始搜索
        for (int i = items.length - 1; i >= startRow && i >= 0; i--) {
            // The wrap pass goes from the last row down to startRow inclusive; with 10 rows and
            // startRow 3 the order is 2, 1, 0, then 9 down to 3.
            if (matchItem(items[i], lowerKeyword)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 查找异常（中断）
     * @param viewer TableViewer
     * @param startRow 开始行
     * @return 找到的行索引，-1 表示未找到
     */
    public int searchException(TableViewer viewer, int startRow) {
        // There is no keyword here: a row matches when its TraceEntity reports an exception, and
        // rows are visited in the same forward-then-wrap order as searchForward.
        TableItem[] items = viewer.getTable().getItems();

        // 从 startRow 开始向下搜索异常
        for (int i = startRow + 1; i < items.length; i++) {
            Object data = items[i].getData();
            if (data instanceof TraceEntity) {
                TraceEntity entity = (TraceEntity) data;
                if (entity.getException()) {
                    return i;
                }
            }
        }

        // 如果没找到，从头开始搜索
        for (int i = 0; i <= startRow && i < items.length; i++) {
            Object data = items[i].getData();
            if (data instanceof TraceEntity) {
                TraceEntity entity = (TraceEntity) data;
                if (entity.getException()) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * 查找地址
     * @param viewer TableViewer
     * @param address 地址（可带 0x 前缀，按包含匹配）
     * @return 找到的行索引，-1 表示未找到
     */
    public int searchAddress(TableViewer viewer, String address) {
        if (address == null || address.isEmpty()) {
            return -1;
        }

        // Lower-cases and removes every "0x" from both the query and each row address, so "0x8000"
        // and "8000" both match a row whose address is "0x80001234" as a substring.
        String normalizedAddress = address.toLowerCase().replace("0x", "");
        TableItem[] items = viewer.getTable().getItems();

        // This scan ignores any current selection and returns the first matching row from the top.
        for (int i = 0; i < items.length; i++) {
            Object data = items[i].getData();
            if (data instanceof TraceEntity) {
                TraceEntity entity = (TraceEntity) data;
                String entityAddr = entity.getAddr().toLowerCase().replace("0x", "");
                if (entityAddr.contains(normalizedAddress)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * 处理搜索完成结果
     * @param searchResult 搜索结果 Map
     * @return 找到的行索引，-1 表示未找到
     */
    public int handleSearchFinish(Map<String, Object> searchResult) {
        if (searchResult == null) {
            return -1;
        }

        // Only an Integer stored under the key "row" is returned; a missing key, or a value of any
        // other type, yields -1.
        Object rowObj = searchResult.get("row");
        if (rowObj instanceof Integer) {
            return (Integer) rowObj;
        }

        return -1;
    }

    /**
     * 匹配表格项
     */
    private boolean matchItem(TableItem item, String keyword) {
        Object data = item.getData();
        if (!(data instanceof TraceEntity)) {
            return false;
        }

        // A hit in any one of the five fields is enough. The record number is converted with
        // String.valueOf, so a keyword such as "12" also hits record 120.
        TraceEntity entity = (TraceEntity) data;

        // 搜索地址、指令、指令码、文件路径和记录号
        if (!containsIgnoreCase(entity.getAddr(), keyword) &&
            !containsIgnoreCase(entity.getInstruction(), keyword) &&
            !containsIgnoreCase(entity.getInstructionCode(), keyword) &&
            !containsIgnoreCase(entity.getFilePath(), keyword) &&
            !containsIgnoreCase(String.valueOf(entity.getRecord()), keyword)) {
            return false;
        }

        return true;
    }

    private boolean containsIgnoreCase(String str, String search) {
        // A null field counts as no match. The search text must already be lower-case, since only
        // str is converted here.
        if (str == null) return false;
        return str.toLowerCase().contains(search);
    }
}
