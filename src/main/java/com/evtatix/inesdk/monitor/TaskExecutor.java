/*
 * Lazily builds one shared thread pool with no core threads, no thread limit and a 60-second idle
 * expiry. The SynchronousQueue holds no tasks, so each execute2 call runs at once on an idle or
 * new thread.
 */
package com.evtatix.inesdk.monitor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private static ExecutorService executor;

    private static Executor getExecutor(){
        if(executor == null){
            synchronized (TaskExecutor.class){
                if(executor == null){
                    executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L,
                            TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
                }
            }
        }
        return executor;
    }

    public static void execute2(Runnable command) {
        getExecutor().execute(command);
    }
}
