/*
 * Runs background work on the application's shared thread pools while keeping the usual
 * pre-execute, background, progress, post-execute and cancelled hooks. execute wraps the work in a
 * FutureTask and picks a pool by subclass type. Every hook except doInBackground is posted to the
 * application's main handler. An atomic flag set by cancel decides whether onPostExecute or
 * onCancelled follows doInBackground.
 */
package com.talnebex.manmamanam.content.android;

import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.model.UserConfig;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CAsyncTask<Params, Progress, Result> {
    private ThreadPoolExecutor commandThreadPool;
    private ThreadPoolExecutor downloadThreadPool;
    private ThreadPoolExecutor uploadThreadPool;

    /**
     * Reads the pools from the ApplicationContext singleton, which must exist before any task is
     * built.
     */
    public CAsyncTask() {
        commandThreadPool = ApplicationContext.getInstance().getApplicationCommandThreadPool();
        downloadThreadPool = ApplicationContext.getInstance().getApplicationDownloadThreadPool();
        uploadThreadPool = ApplicationContext.getInstance().getApplicationUploadThreadPool();
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... progress)
    {

    }

    protected void onPostExecute(Result result)
    {

    }

    protected void onPreExecute()
    {

    }

    protected void onCancelled()
    {

    }

    /**
     * Posts rather than calls, so each update joins the handler queue ahead of a later
     * onPostExecute.
     */
    protected final void publishProgress(final Progress... values)
    {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }

    private FutureTask<Result> futureTask;
    @SafeVarargs
    public final CAsyncTask<Params, Progress, Result> execute(final Params... params) {
        // Clears an earlier cancel so the task can run again.
        mCancelled.set(false);
        final Callable<Result> callable = new Callable<Result>() {
            @Override
            public Result call() throws Exception {

                // Blocks the worker until onPreExecute has run on the main thread; an interrupt
                // during the wait is ignored and the work goes on.
                final CountDownLatch preExecuteLatch = new CountDownLatch(1);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        onPreExecute();
                        preExecuteLatch.countDown();
                    }
                });
                try {
                    preExecuteLatch.await();
                } catch (InterruptedException e) {
                }
                Result res = null;
                try {
                    res = doInBackground(params);

                    // The flag is checked only after doInBackground returns, so a cancel does not
                    // stop the work unless the work checks the flag itself or reacts to an
                    // interrupt.
                    if(isCancelled()) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                onCancelled();
                            }
                        });
                    }
                    else {
                        final Result result = res;

                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                onPostExecute(result);
                            }
                        });
                    }
                }
                catch (final Exception ex) {
                    // In debug mode the exception is rethrown on the main thread and the worker
                    // returns null; otherwise FutureTask stores it, and since this class never
                    // calls get, no hook runs.
                    Log.e(this.getClass().getSimpleName(), "An unhandled exception occurred in doInBackground" + ex.getClass().getSimpleName() + ". " + ex.getLocalizedMessage());
                    // we terminate the app if we are in debug
                    if (UserConfig.DEBUG_MODE) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    throw ex;
                                } catch (Throwable throwable) {
                                    throw CAsyncTask.<RuntimeException>sneakyThrow(throwable);
                                }
                            }
                        });
                        res = null;
                    } else {
                        throw ex;
                    }
                }
                return res;
            }
        };
        futureTask = new FutureTask<>(callable);

        // UploadTask is tested before DownloadTask; anything else goes to the command pool.
        if(this instanceof  UploadTask){
            uploadThreadPool.execute(futureTask);
        } else if(this instanceof  DownloadTask) {
            downloadThreadPool.execute(futureTask);
        } else {
            commandThreadPool.execute(futureTask);
        }


        return this;
    }

    // Rethrows the original throwable unchanged, without wrapping checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so a checked Throwable gets past the
        // compiler.
        throw (T) thrown;
    }

    private final AtomicBoolean mCancelled = new AtomicBoolean();

    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
        // Returns true if execute never ran, and otherwise FutureTask.cancel's result, which is
        // false once the work has finished; the flag is set either way.
        boolean canceled = futureTask == null || futureTask.cancel(mayInterruptIfRunning);
        return canceled;
    }

    /**
     * Returns <tt>true</tt> if this task was cancelled before it completed
     * normally.
     *
     * @return <tt>true</tt> if this task was cancelled before it completed
     *
     * @see #cancel(boolean)
     */
    public final boolean isCancelled() {
        return mCancelled.get();
    }

    private void runOnUIThread(Runnable runnable) {
        ApplicationContext.applicationHandler.post(runnable);
    }
}
