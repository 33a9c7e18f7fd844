/*
 * Static front end that forwards each message to every registered HKFLog. DefaultLog's singleton
 * is registered when the class loads, so first use of this class also starts that logger's
 * background loop.
 */
package org.caldedex.tool;

import java.util.HashSet;
import java.util.Set;

import org.caldedex.lang.HKFLog;

/**
 * 日志类
 * 
 */
public class LogTool
{
    /**
     * The HashSet holds each logger once by equals, and log visits them in no fixed order.
     */
    private static Set<HKFLog> logToolSet = new HashSet<HKFLog>();

    private static HKFLog systemHKFLog = null;// 本日志

    public static int ERROR = 1;
    public static int EXCEPTION = 2;
    public static int MESSAGE = 4;
    public static int INFO = 5;
    public static int DEBUG = 6;
    public static int IMPORTANT = 3;

    /**
     * 初始化
     */
    static
    {
        systemHKFLog = DefaultLog.getInstance();
        logToolSet.add(systemHKFLog);
    }

    public static void log(String message, int level)
    {
        for (HKFLog hkfLog : logToolSet)
        {
            hkfLog.log(message, level);
        }
    }

    public static void add(HKFLog hkfLog)
    {
        logToolSet.add(hkfLog);
    }

    public static void remove(HKFLog hkfLog)
    {
        logToolSet.remove(hkfLog);
    }

    /**
     * 取得默认日志对象
     * 
     * @return 默认日志对象
     */
    public static HKFLog getDefaultHKFLog()
    {
        return systemHKFLog;
    }
}
