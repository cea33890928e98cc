/*
 * Runs background work on one shared thread pool whose queue orders tasks by priority, higher
 * first. Tasks go in directly, after a delay posted through UiHandler, or through a serial
 * executor that hands the pool one task at a time and starts the next only when the previous one
 * ends. All tasks enter the pool wrapped in PriorityRunnable so the priority queue can compare
 * them.
 */
package com.tencent.common.util;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步任务和定时任务
 */

public class TaskExecutor {

    //线程池
    private Executor threadPool;

    static volatile TaskExecutor instance;

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public TaskExecutor() {
        int cpuCount = Runtime.getRuntime().availableProcessors();
        // At least 5 core threads: 2 cores give 5, 8 cores give 9 with a maximum of 17; threads
        // above core size idle out after 300 seconds.
        final int CORE_POOL_SIZE = Math.max(cpuCount + 1, 5);
        final TimeUnit KEEP_ALIVE = TimeUnit.SECONDS;
        final ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "Consumer #" + counter.getAndIncrement());
            }
		};

		// A PriorityBlockingQueue gives no order among equal priorities, so tasks of the same
		// priority may run out of submission order.
		final BlockingQueue<Runnable> concurrentQueue = new PriorityBlockingQueue<>();
        threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE + cpuCount, 300, KEEP_ALIVE, concurrentQueue, threadFactory);

        serialExecutor = new SerialExecutor(threadPool);
    }

    public void execute(Runnable runnable) {
        executeDelayed(runnable, 0L);
    }

    public void executeDelayed(final Runnable task, long delyMillis) {
        // A zero or negative delay submits at once; either way the task runs at priority 1.
        if (delyMillis > 0) {
            UiHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    executeWithPriority(task, 1);
                }
            }, delyMillis);
        } else {
            executeWithPriority(task, 1);
        }
    }

    public void executeWithPriority(Runnable command, int priority) {
        threadPool.execute(new PriorityRunnable(command, priority));
    }

    /**
     * The null initializer runs before the constructor body, so the executor set in the
     * constructor is kept.
     */
    private Executor serialExecutor = null;

    /**
     * Runs the task on the serial executor: after every task given here before it.
     */
    public void executeSerially(Runnable runnable) {
        // The order holds only per TaskExecutor instance, since each has its own serial executor.
        serialExecutor.execute(runnable);
    }

    public static class SerialExecutor implements Executor {
        private final ArrayDeque<PriorityRunnable> taskQueue;
        private Executor delegate;
        private PriorityRunnable currentTask;

        public SerialExecutor(Executor executor) {
            if (executor == null) {
                throw new IllegalArgumentException("executor null !");
            }
            this.delegate = executor;
            this.taskQueue = new ArrayDeque<PriorityRunnable>();
        }

        @Override
        public synchronized void execute(Runnable r) {
            // The wrapper schedules the next task in finally, so a throwing task still lets the
            // queue move on.
            taskQueue.offer(new PriorityRunnable(r, 1) {
                @Override
                public void run() {
                    try {
                        super.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // A null current task means nothing is running, so this call starts the chain.
            if (currentTask == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            // When the queue is empty, currentTask becomes null, which lets the next execute
            // restart the chain.
            if ((currentTask = taskQueue.poll()) != null) {
                delegate.execute(currentTask);
            }
        }
    }

    private static class PriorityRunnable implements Comparable, Runnable {
        private int priority;
        private Runnable task;

        @Override
        public int compareTo(Object another) {
            return comparePriority((PriorityRunnable) another);
        }

        public PriorityRunnable(Runnable task, int priority) {
            this.task = task;
            this.priority = priority;
        }

        @Override
        public void run() {
            task.run();
        }

        public int comparePriority(PriorityRunnable another) {
            // Sorts higher priority first: this at 1 against another at 5 gives 4, placing this
            // after it.
            return another.priority - this.priority;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            PriorityRunnable that = (PriorityRunnable) o;
            if (priority != that.priority)
                return false;
            return task != null ? task.equals(that.task) : that.task == null;
        }

        @Override
        public int hashCode() {
            int result = task != null ? task.hashCode() : 0;
            result = 31 * result + priority;
            return result;
        }
    }
}
