/*
 * Keeps a process-wide two-level lookup from group name to path name to class. One module
 * registers a class under a name, and another finds it by that name without depending on it
 * directly. Both methods lock on the class, so they may be called from any thread.
 */
package com.dorrinex.android.kidswatch;

import java.util.HashMap;
import java.util.Map;

/**
 * 组件路由表：各组件按 组名/路径名 登记自己的类，别的组件按名字找到它
 */
public class RecordPathManager {

    private static final Map<String, Map<String, Class<?>>> groupMap = new HashMap<>();

    /**
     * 登记到组
     *
     * @param groupName 组名，如 "app"
     * @param pathName  路径名，如 "ChatMsg"
     * @param clazz     类
     */
    public static synchronized void joinGroup(String groupName, String pathName, Class<?> clazz) {
        Map<String, Class<?>> paths = groupMap.get(groupName);
        if (paths == null) {
            paths = new HashMap<>();
            groupMap.put(groupName, paths);
        }
        // A second registration with the same group and path replaces the earlier class.
        paths.put(pathName, clazz);
    }

    /**
     * 按组名和路径名取登记的类，没有则返回 null
     */
    public static synchronized Class<?> getTargetClass(String groupName, String pathName) {
        Map<String, Class<?>> paths = groupMap.get(groupName);
        // Returns null both when the group is unknown and when the path is missing in a known
        // group.
        return paths == null ? null : paths.get(pathName);
    }
}
