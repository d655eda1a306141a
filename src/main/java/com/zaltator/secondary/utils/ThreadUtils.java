/*
 * Holds one process-wide ThreadPoolExecutor, created eagerly by the static singleton. executeTask
 * submits work to it, while execute starts a new cached pool on each call.
 */
package com.zaltator.secondary.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 描述：统一管理线程池
 */
public class ThreadUtils {

    private ThreadPoolExecutor mThreadPoolExecutor;
    private static ThreadUtils mInstance = new ThreadUtils();

    private ThreadUtils(){
        //获取当前机器cpu数,使用总数2倍+1的核心线程池来处理
        int corePoolSize = getCorePoolSize();
        //线程保持的最长时间,设置2秒,超过核心数目的线程，两秒内如果没有需要执行的事务就终止线程
        int keepAliveTime = 2;
        //创建线程池,最大线程数设置256
        mThreadPoolExecutor = new ThreadPoolExecutor(corePoolSize, 256, keepAliveTime
                , TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>()
                , Executors.defaultThreadFactory());
    }

    /**
     * 执行耗时任务
     * @param run 任务
     */
    public static void executeTask(Runnable run){
        // A null task is dropped silently.
        if (run != null && mInstance != null && mInstance.mThreadPoolExecutor != null) {
            mInstance.mThreadPoolExecutor.execute(run);
        }
    }

    public static void execute(Runnable runnable)
    {
        Executors.newCachedThreadPool().execute(runnable);
    }

    /**
     * 计算CPU数
     * @return int
     */
    private int getCorePoolSize(){
        //获取当前机器cpu数
        int cpuCount = Runtime.getRuntime().availableProcessors();
        // For example, 4 processors give 2 * 4 + 1 = 9 core threads.
        return 2 * cpuCount + 1;
    }
}
