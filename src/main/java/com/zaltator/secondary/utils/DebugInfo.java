package com.zaltator.secondary.utils;

public class DebugInfo {
    /**
     * 返回代码所在行号
     *
     * @return 所在行号
     */
    public static int line() {
        // Index 3 skips the stack frames above the caller to reach the code calling line on
        // Android; adding a wrapper shifts this.
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        if (ste == null || ste.length < 4)
            return -1;
        StackTraceElement s = ste[3];
        return s.getLineNumber();
    }

    /**
     * 返回代码所在函数
     *
     * @return 所在函数名
     */
    public static String fun() {
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        if (ste == null || ste.length < 4)
            return "";
        // Index 3 skips the stack frames above the caller to reach the code calling fun on
        // Android; adding a wrapper shifts this.
        StackTraceElement s = ste[3];
        return s.getMethodName() + " ：";
    }

    @Override
    public String toString() {
        return this.line() + "|" + this.fun() + "|";
    }
}
