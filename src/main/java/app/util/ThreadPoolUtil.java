/*
 * Lazily builds shared static thread pools, one per kind of work (log, metadata, file, network,
 * stats and two single-thread schedulers), and offers execute helpers that feed them. Each init
 * method uses double-checked locking on the class monitor with a volatile field, so the first
 * caller creates the pool and later callers reuse it. Most helpers wrap the task so that
 * TaskTracker.markTask records its priority on the worker thread right before the task runs.
 * Refused tasks go to a handler that does not throw and lets a task implementing RejectCallback
 * react.
 */
package app.util;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import logging.LogUtil;
import task.TaskTracker;

/**
 * @desc: 线程池工具类
 */
public class ThreadPoolUtil {
    /**
     * Tasks implementing this are told which pool refused them; both reject handlers below check
     * for it.
     */
    public interface RejectCallback {
        void onRejected(ThreadPoolExecutor executor);
    }

    /**
     * Created only by initLogExecutor; volatile so the double-checked read outside the lock sees a
     * fully built pool.
     */
    public static volatile ExecutorService logExecutor = null;

    public static volatile ThreadPoolExecutor metaDataExecutor = null;
    public static volatile ThreadPoolExecutor fileExecutor = null;
    public static volatile ThreadPoolExecutor netExecutor = null;

    /**
     * Single-thread pools, so tasks given to one of them run one at a time in submission order.
     */
    public static volatile ExecutorService ioSchedulerExecutor = null;
    public static volatile ExecutorService metaDataSchedulerExecutor = null;

    public static volatile ThreadPoolExecutor statExecutor = null;

    /**
     * The one-argument constructor marks the task as priority; markTask runs on the worker thread
     * just before the wrapped task.
     */
    public static final class PriorityRunnable implements Runnable {
        public Runnable runnable;
        public boolean priority;

        public PriorityRunnable(Runnable runnable) {
            this(true, runnable);
        }

        public PriorityRunnable(boolean priority, Runnable runnable) {
            this.priority = priority;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            TaskTracker.getInstance().markTask(priority);
            this.runnable.run();
        }
    }

    /**
     * Like PriorityRunnable but always reports no priority to TaskTracker.
     */
    public static final class NonPriorityRunnable implements Runnable {
        public Runnable runnable;

        public NonPriorityRunnable(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            TaskTracker.getInstance().markTask(false);
            this.runnable.run();
        }
    }

    /**
     * Callable counterpart used by submit; the priority is recorded on the thread that executes
     * call().
     */
    public static class PriorityCallable<T> implements Callable<T> {
        public boolean priority;
        public final Callable<T> callable;

        public PriorityCallable(boolean priority, Callable<T> callable) {
            this.priority = priority;
            this.callable = callable;
        }

        @Override
        public T call() throws Exception {
            TaskTracker.getInstance().markTask(priority);
            return this.callable.call();
        }
    }

    /**
     * Replaces the pool's default policy, which would throw RejectedExecutionException from
     * execute: here execute returns normally, the refusal is logged, and the task is otherwise
     * dropped unless it is a RejectCallback.
     */
    public static class LoggingRejectHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            LogUtil.info("CloudThreadPoolUtil", "rejectedExecution Runnable:" + r + " executor:" + executor);
            if (r instanceof RejectCallback) {
                ((RejectCallback) r).onRejected(executor);
            }
        }
    }

    /**
     * Same as LoggingRejectHandler without the log line; a refused task that is not a
     * RejectCallback vanishes with no trace.
     */
    public static class CallbackRejectHandler implements RejectedExecutionHandler {
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            if (r instanceof RejectCallback) {
                ((RejectCallback) r).onRejected(executor);
            }
        }
    }

    /**
     * allowCoreThreadTimeOut lets even core threads exit after the keep-alive idle time, so an
     * unused pool falls to zero threads; the standard executor throws IllegalArgumentException
     * here if the keep-alive is not positive, and every caller shown passes 10.
     */
    public static final class CoreTimeoutExecutor extends ThreadPoolExecutor {
        public CoreTimeoutExecutor(int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler rejectedExecutionHandler) {
            super(corePoolSize, maxPoolSize, keepAliveTime, unit, workQueue, threadFactory, rejectedExecutionHandler);
            allowCoreThreadTimeOut(true);
        }
    }

    /**
     * Numbers threads per factory from 1, so the first net thread is named "NetCloudThreadPool
     * thread #1"; the counter is atomic because a pool may create threads from several callers at
     * once.
     */
    public static final class NamedThreadFactory implements ThreadFactory {
        public final AtomicInteger threadCounter = new AtomicInteger(1);
        public String namePrefix;

        public NamedThreadFactory(String namePrefix) {
            this.namePrefix = namePrefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            String threadName = namePrefix + "CloudThreadPool thread #" + this.threadCounter.getAndIncrement();
            return new Thread(r, threadName);
        }
    }

    /**
     * Keeps the callable or runnable it was built from; getRunnable returns null for a task built
     * from a Callable.
     */
    public static class TrackedFutureTask<V> extends FutureTask<V> {

        public Callable<V> target;
        public boolean priority;
        public Runnable runnable;

        public TrackedFutureTask(boolean priority, Callable<V> callable) {
            super(callable);
            this.priority = priority;
            this.target = callable;
        }

        public TrackedFutureTask(boolean priority, Runnable runnable, V result) {
            super(runnable, result);
            this.priority = priority;
            this.runnable = runnable;
        }

        public Runnable getRunnable() {
            return this.runnable;
        }

        @Override
        public void run() {
            // Priority is recorded before super.run so the tracker state is set while the task
            // body runs.
            TaskTracker.getInstance().markTask(priority);
            super.run();
            // get() returns at once because the task is already done. It only brings out a failure
            // that FutureTask stored instead of throwing, and its cause is passed on to the
            // default uncaught handler; a task cancelled before it ran is only logged.
            try {
                this.get();
            } catch (ExecutionException e) {
                LogUtil.error("CloudThreadPoolUtil","CloudFutureTask ExecutionException exception " + e.getMessage());
                if (Thread.getDefaultUncaughtExceptionHandler() != null && e.getCause() != null) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e.getCause());
                }
            } catch (InterruptedException e) {
                LogUtil.error("CloudThreadPoolUtil", "CloudFutureTask InterruptedException " + e.getMessage());
            } catch (CancellationException e) {
                LogUtil.error("CloudThreadPoolUtil", "CloudFutureTask cancelled " + e.getMessage());
            }
        }
    }

    /**
     * ExecutorService.submit captures anything the callable throws in the returned Future, so
     * failures only surface through Future.get.
     */
    public static <T> Future<T> submit(ExecutorService es, boolean priority, Callable<T> callable) {
        return es.submit(new PriorityCallable<>(priority, callable));
    }

    public static void executeHighPriority(Runnable runnable) {
        executeRunnable(true, runnable);
    }

    /**
     * A null task is ignored; otherwise the scheduler is created on first use and the wrapped task
     * is queued behind any earlier ones.
     */
    public static void executeRunnable(boolean priority, Runnable runnable) {
        if (runnable == null) {
            return;
        }
        initIoScheduler();
        PriorityRunnable priorityRunnable = new PriorityRunnable(priority, runnable);
        ioSchedulerExecutor.execute(priorityRunnable);
    }

    /**
     * Core size and comparator take effect only on the first call, since initFileExecutor returns
     * early once the pool exists. The task is queued unwrapped, so the comparator sees the
     * caller's own runnables and removeFromFileQueue can find them by reference. Returns false
     * when the queue already holds maxQueueCount tasks: with a limit of 3 and 3 waiting, the task
     * is refused.
     */
    public static boolean executeBounded(Runnable runnable, int CORE_POOL_SIZE, int maxQueueCount, Comparator<? extends Runnable> comparator) {
        initFileExecutor(CORE_POOL_SIZE, (Comparator)comparator);
        // Kept only for the log message; the check below reads the size again.
        int currentQueueSize = fileExecutor.getQueue().size();

        if (maxQueueCount <= fileExecutor.getQueue().size()) {
            LogUtil.error("CloudThreadPoolUtil","executeIoRunnable maxQueueCount:" + maxQueueCount + "<= currentQueueSize:" + currentQueueSize);
            return false;
        } else {
            fileExecutor.execute(runnable);
            return true;
        }
    }

    /**
     * Single-thread pool with a 99-slot queue: when the thread is busy and 99 tasks wait, the next
     * one is refused by CallbackRejectHandler with no log entry.
     */
    public static void executeLog(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        initLogExecutor();
        NonPriorityRunnable nonPriorityRunnable = new NonPriorityRunnable(runnable);
        logExecutor.execute(nonPriorityRunnable);
    }

    /**
     * Wrapped as priority through the one-argument PriorityRunnable constructor; the same holds
     * for the scheduler, net and stat helpers below.
     */
    public static void executeMetaData(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        initMetaDataExecutor();
        PriorityRunnable priorityRunnable = new PriorityRunnable(runnable);
        metaDataExecutor.execute(priorityRunnable);

    }

    /**
     * Unlike executeMetaData, tasks here run one at a time in order on one thread.
     */
    public static void executeMetaDataScheduled(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        initMetaDataScheduler();
        PriorityRunnable priorityRunnable = new PriorityRunnable(runnable);
        metaDataSchedulerExecutor.execute(priorityRunnable);
    }

    public static void executeNet(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        initNetExecutor();
        PriorityRunnable priorityRunnable = new PriorityRunnable(runnable);
        netExecutor.execute(priorityRunnable);
    }

    public static void executeStat(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        initStatExecutor();
        PriorityRunnable priorityRunnable = new PriorityRunnable(runnable);
        statExecutor.execute(priorityRunnable);
    }

    /**
     * Builds a fresh pool on every call without storing it in any field; core and maximum are both
     * coreSize, the queue is unbounded, and idle threads exit after 10 seconds.
     */
    public static ThreadPoolExecutor createSliceExecutor(int coreSize) {
        return new CoreTimeoutExecutor(coreSize, coreSize, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new NamedThreadFactory("IOSliceTransfer"), new LoggingRejectHandler());
    }

    /**
     * The trailing space separates this prefix from the factory's suffix, giving names like
     * "CloudKitLogThread CloudThreadPool thread #1".
     */
    public static String logThreadName() {
        return "CloudKitLogThread ";
    }

    /**
     * The unlocked test skips the lock once the pool exists; the second test inside the lock stops
     * two racing first callers from each building a pool.
     */
    public static void initFileExecutor(int CORE_POOL_SIZE, Comparator<? super Runnable> comparator) {
        if (fileExecutor == null) {
            synchronized (ThreadPoolUtil.class) {
                if (fileExecutor == null) {
                    // Maximum equals core because ThreadPoolExecutor adds threads above core only
                    // when the queue refuses a task, and a PriorityBlockingQueue never does; 11 is
                    // only its starting capacity and it grows as needed.
                    int MAXIMUM_POOL_SIZE = CORE_POOL_SIZE;
                    long KEEP_ALIVE_TIME = 10L;
                    TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
                    PriorityBlockingQueue<Runnable> mWorkQueue = new PriorityBlockingQueue(11, comparator);
                    NamedThreadFactory mFileThreadFactory = new NamedThreadFactory("IOFile");
                    LoggingRejectHandler mFileLoggingRejectHandler = new LoggingRejectHandler();
                    fileExecutor = new CoreTimeoutExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mWorkQueue, mFileThreadFactory, mFileLoggingRejectHandler);
                }
            }
        }
    }

    public static void initIoScheduler() {
        if (ioSchedulerExecutor == null) {
            synchronized (ThreadPoolUtil.class) {
                if (ioSchedulerExecutor == null) {
                    NamedThreadFactory mIoSchedulerThreadFactory = new NamedThreadFactory("IOScheduler");
                    ioSchedulerExecutor = Executors.newSingleThreadExecutor(mIoSchedulerThreadFactory);
                }
            }
        }
    }

    public static void initLogExecutor() {
        if (logExecutor == null) {
            synchronized (ThreadPoolUtil.class) {
                if (logExecutor == null) {
                    int CORE_POOL_SIZE = 1;
                    int MAXIMUM_POOL_SIZE = 1;
                    long KEEP_ALIVE_TIME = 10L;
                    // With core threads allowed to time out, the only thread exits 10 ms after the
                    // queue empties and a new one is made for the next task.
                    TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.MILLISECONDS;
                    LinkedBlockingQueue mWorkQueue = new LinkedBlockingQueue(99);
                    NamedThreadFactory threadLogFactory = new NamedThreadFactory(logThreadName());
                    CallbackRejectHandler callbackRejectHandler = new CallbackRejectHandler();
                    logExecutor = new CoreTimeoutExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mWorkQueue, threadLogFactory, callbackRejectHandler);
                }
            }
        }
    }

    public static void initMetaDataExecutor() {
        if (metaDataExecutor == null) {
            synchronized(ThreadPoolUtil.class) {
                if (metaDataExecutor == null) {
                    // Per ThreadPoolExecutor rules, a new task starts a thread while fewer than 5
                    // exist, then waits in the 99-slot queue, and only when the queue is full
                    // starts extra threads up to 100; so at most 199 tasks (100 running, 99
                    // queued) are held before the 200th is refused and logged.
                    int CORE_POOL_SIZE = 5;
                    int MAXIMUM_POOL_SIZE = 100;
                    long KEEP_ALIVE_TIME = 10L;
                    TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.MILLISECONDS;
                    LinkedBlockingQueue mWorkQueue = new LinkedBlockingQueue(99);
                    NamedThreadFactory mMetaDataThreadFactory = new NamedThreadFactory("MetaData");
                    LoggingRejectHandler mMetaDataLoggingRejectHandler = new LoggingRejectHandler();
                    metaDataExecutor = new CoreTimeoutExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mWorkQueue, mMetaDataThreadFactory, mMetaDataLoggingRejectHandler);
                }
            }
        }
    }

    public static void initMetaDataScheduler() {
        if (metaDataSchedulerExecutor == null) {
            synchronized (ThreadPoolUtil.class) {
                if (metaDataSchedulerExecutor == null) {
                    NamedThreadFactory mIoSchedulerThreadFactory = new NamedThreadFactory("MetaDataScheduler");
                    metaDataSchedulerExecutor = Executors.newSingleThreadExecutor(mIoSchedulerThreadFactory);
                }
            }
        }
    }

    public static void initNetExecutor() {
        if (netExecutor == null) {
            synchronized(ThreadPoolUtil.class) {
                if (netExecutor == null) {
                    // Same sizing as the metadata pool: with all threads busy, a burst of 200
                    // tasks fills 5 core threads, 99 queue slots and 95 extra threads, and the
                    // last one is refused.
                    int CORE_POOL_SIZE = 5;
                    int MAXIMUM_POOL_SIZE = 100;
                    long KEEP_ALIVE_TIME = 10L;
                    TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.MILLISECONDS;
                    LinkedBlockingQueue mWorkQueue = new LinkedBlockingQueue(99);
                    NamedThreadFactory mNetThreadFactory = new NamedThreadFactory("Net");
                    LoggingRejectHandler mNetLoggingRejectHandler = new LoggingRejectHandler();
                    netExecutor = new CoreTimeoutExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mWorkQueue, mNetThreadFactory, mNetLoggingRejectHandler);
                }
            }
        }
    }

    public static void initStatExecutor() {
        if (statExecutor == null) {
            synchronized (ThreadPoolUtil.class) {
                if (statExecutor == null) {
                    int CORE_POOL_SIZE = 5;
                    int MAXIMUM_POOL_SIZE = 100;
                    long KEEP_ALIVE_TIME = 10L;
                    TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.MILLISECONDS;
                    // This queue has no bound, so the pool never grows past its 5 core threads and
                    // the maximum of 100 is not reached.
                    LinkedBlockingQueue mWorkQueue = new LinkedBlockingQueue();
                    NamedThreadFactory mStatThreadFactory = new NamedThreadFactory("Stat");
                    LoggingRejectHandler mStatLoggingRejectHandler = new LoggingRejectHandler();
                    statExecutor = new CoreTimeoutExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mWorkQueue, mStatThreadFactory, mStatLoggingRejectHandler);
                }
            }
        }
    }

    /**
     * ThreadPoolExecutor.remove only drops a task still waiting in the queue; it returns false for
     * a running or finished task, or when the file pool was never created.
     */
    public static boolean removeFromFileQueue(Runnable runnable) {
        if (fileExecutor == null) {
            return false;
        }
        return fileExecutor.remove(runnable);
    }

}
