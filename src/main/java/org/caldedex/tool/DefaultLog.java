/*
 * Runs one process-wide logger that formats messages and writes them from its own background loop.
 * The lazily created instance reads its switch, level, output mode, folder and System.out redirect
 * flag from the "params_util" settings, and starts itself in the constructor. log filters by
 * level, then builds a header with a label, a timestamp and the caller found by walking the stack,
 * and hands the text to the inherited append. run keeps taking items from getFirst and prints them
 * to the console or, in "file" mode, to a per-day file that initPrintStream opens and rolls over.
 */
package org.caldedex.tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.caldedex.lang.HKFLog;
import org.caldedex.util.runnable.AbstractQueueRunnable;

/**
 * 这是一个默认日志实现，日志是单线程的。他内部持有一个队列，当调用log方法时，会将日志内容放在队列的末尾。自身消费。<br>
 * 
 */
public final class DefaultLog extends AbstractQueueRunnable<String> implements HKFLog
{
    /**
     * Checked together with logLevel in log; forceLog bypasses both.
     */
    private boolean logSwitch;// 日志默认开关
    /**
     * Highest level number still written; lower numbers are more severe, so the default 3 keeps
     * ERROR, EXCEPTION and IMPORTANT.
     */
    private int logLevel;// 日志级别

    /**
     * Only the exact string "file" selects file output in run; any other value prints to
     * System.out.
     */
    private String logWay;// 日志输出方式
    private String logFilePath;// 日志文件路径

    /**
     * Name of the file ps currently writes to, compared with today's name to decide when to
     * reopen; reset to null after an open failure so the next message retries.
     */
    private String fileName;// 当前日志文件名

    private static DefaultLog instance = null;// 单例的实例

    private PrintStream ps = null;
    private Object outLock = new Object();

    /**
     * When true, each newly opened file stream also replaces System.out and System.err.
     */
    private boolean setSysOut = false;

    /**
     * 取得对象
     * 
     * @return 对象
     */
    public static synchronized DefaultLog getInstance()
    {
        // Synchronized so that concurrent first calls construct, and therefore start, only one
        // logger.
        if (instance == null)
        {
            instance = new DefaultLog();
        }
        return instance;
    }

    /**
     * 创建对象
     */
    private DefaultLog()
    {
        super(200);

        // Settings are read once here; afterwards only the switch and level can change, through
        // their setters.
        logSwitch = ParamsTool.getBoolean("params_util", "log_switch");
        logLevel = ParamsTool.getInt("params_util", "log_level", 3);
        logWay = ParamsTool.getString("params_util", "log_way", "console");
        logFilePath = ParamsTool.getString("params_util", "log_file_path", "resources/log/");

        setSysOut = ParamsTool.getBoolean("params_util", "log_sys_out");

        // 开始
        this.start();
    }

    /**
     * 强制打印日志
     * 
     * @param content
     */
    public void forceLog(String content)
    {
        // Skips the switch and level checks and the header, and queues the text exactly as given.
        this.append(content);
    }

    /**
     * 打印日志
     * 
     * @param content 日志内容
     */
    @Override
    public void log(String content, int level)
    {
        // A message passes only if the switch is on and its level is at most logLevel; e.g. with
        // logLevel 3, MESSAGE (4) is dropped and ERROR (1) is kept.
        if (!((logLevel >= level) && logSwitch))
        {
            return;
        }

        // 取得堆栈
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();

        StackTraceElement lastSTE = null;
        // 遍历ste，先找到本类或LogTool的调用代码，
        // 之后第一个既不是本类也不是LogTool的栈元素即为调用者，取其行号，方法名，类即可
        boolean flag = false;
        // Example with frames getStackTrace, DefaultLog.log, LogTool.log, Foo.bar: the two logger
        // frames set flag, and Foo.bar, the first later frame from neither file, becomes lastSTE;
        // Thread's own frame comes before any logger frame, so it is skipped while flag is still
        // false.
        for (int i = 0; i < ste.length; i++)
        {
            // 不为本类的，且不为LogTool
            if (!("LogTool.java".equals(ste[i].getFileName()) || "DefaultLog.java".equals(ste[i].getFileName())))
            {
                if (flag && !"LogTool.java".equals(ste[i].getFileName()))
                {// 前面已经有过LogTool或本类
                    lastSTE = ste[i];
                    break;
                }
                continue;
            }
            // 这里只是将调用DefaultLog放到flag中
            flag = true;
        }

        // 添加前缀标签
        sb.append(getMessageLevel(level));

        // 添加日志时间
        sb.append(CalendarTool.getString(null) + "\t");
        // 找到调用者时添加调用位置
        if (lastSTE != null)
        {
            // Left out when no caller frame was found, which leaves an empty location line.
            sb.append(lastSTE.getClassName() + " " + lastSTE.getMethodName() + " " + lastSTE.getLineNumber());
        }
        sb.append("\r\n");

        // 添加内容
        sb.append(content + "\r\n");
        this.forceLog(sb.toString());
    }

    /**
     * The numbers match LogTool's constants; anything outside 1 to 6 is labelled INFO.
     */
    public String getMessageLevel(int level)
    {
        switch (level)
        {
        case 1:
            return "ERROR\t";
        case 2:
            return "EXCEPTION\t";
        case 3:
            return "IMPORTANT\t";
        case 4:
            return "MESSAGE\t";
        case 5:
            return "INFO\t";
        case 6:
            return "DEBUG\t";
        default:
            return "INFO\t";
        }
    }

    /**
     * 设置日志级别
     * 
     * @param logLevel 日志级别
     */
    @Override
    public final void setLogLevel(int logLevel)
    {
        this.logLevel = logLevel;
    }

    /**
     * 得到日志级别
     * 
     * @return 日志级别
     */
    @Override
    public final int getLogLevel()
    {
        return this.logLevel;
    }

    /**
     * 取得日志开关
     * 
     * @return 日志开关
     */
    public final boolean getLogSwitch()
    {
        return logSwitch;
    }

    /**
     * 设置日志开关
     * 
     * @param logSwitch 日志开关
     */
    public final void setLogSwitch(boolean logSwitch)
    {
        this.logSwitch = logSwitch;
    }

    /**
     * Override
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run()
    {
        // Consumer loop that never returns; a null from getFirst just starts the next pass.
        String content;
        while (true)
        {
            // 取得信息内容
            content = this.getFirst();
            if (content == null)
            {
                continue;
            }

            if ("file".equals(logWay))
            {
                // 日志输出
                synchronized (outLock)
                {
                    // Called for each message, so the output switches files at the first message
                    // after the date changes.
                    this.initPrintStream();
                    if (ps != null)
                    {
                        ps.print(content + "\r\n");
                    }
                    else
                    {
                        // Falls back to the console when no file stream has been opened.
                        System.out.println(content);
                    }
                }
            }
            else
            {
                System.out.println(content);
            }

        }
    }

    /**
     * 初始化Print Stream
     */
    private void initPrintStream()
    {
        // 文件更新检测
        String nowDayFileName = CalendarTool.getString("yyyyMMdd") + "_log.txt";
        // Nothing is reopened while the date part of the name stays the same.
        if (!nowDayFileName.equals(fileName))
        {
            fileName = nowDayFileName;
            // 创建日志文件
            File file = new File(logFilePath + fileName);
            // Creates missing folders, such as the default resources/log/, before opening the
            // file.
            if (!file.getParentFile().exists())
            {
                file.getParentFile().mkdirs();
            }

            try
            {
                // Opened in append mode, so a restart on the same day adds to the existing file;
                // the old stream is closed only after this open succeeds.
                FileOutputStream fos = new FileOutputStream(file, true);
                if (ps != null)
                {
                    ps.flush();
                    ps.close();
                }
                // Writes UTF-8 with autoflush on, and each printed message ends in a newline, so
                // it reaches the file without an explicit flush.
                ps = new PrintStream(fos, true, "UTF-8");
                if (setSysOut)
                {
                    System.setOut(ps);
                    System.setErr(ps);
                }
            }
            catch (Exception e)
            {
                // Clearing the name makes the next call try to open the file again instead of
                // treating today's file as done.
                fileName = null;
                e.printStackTrace();
            }
        }
    }
}
