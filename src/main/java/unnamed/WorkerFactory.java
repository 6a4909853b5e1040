package unnamed;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Logger;
import androidx.work.WorkerParameters;

import java.lang.reflect.Constructor;

/**
 * Creates {@link ListenableWorker} instances, falling back to reflection when
 * {@link #createWorker(Context, String, WorkerParameters)} returns null.
 */
public abstract class WorkerFactory {
    public static final String TAG = Logger.tagWithPrefix("WorkerFactory");

    /**
     * Override this method to return an instance of your {@link ListenableWorker}.
     *
     * @param appContext   The context.
     * @param workerClassName  The fully-qualified class name of the worker.
     * @param workerParameters The parameters for the worker.
     * @return An instance of the {@link ListenableWorker} or null if the worker cannot be
     * instantiated.
     */
    public abstract ListenableWorker createWorker(
            Context appContext,
            String workerClassName,
            WorkerParameters workerParameters);

    /**
     * @return An instance of a {@link ListenableWorker} created by this {@link WorkerFactory}.
     */
    public final ListenableWorker createWorkerWithReflection(
            Context appContext,
            String workerClassName,
            WorkerParameters workerParameters) {
        ListenableWorker instance = createWorker(appContext, workerClassName, workerParameters);
        if (instance != null) {
            return instance;
        }

        Class<? extends ListenableWorker> clazz;
        try {
            clazz = Class
                    .forName(workerClassName)
                    .asSubclass(ListenableWorker.class);
        } catch (ClassNotFoundException e) {
            Logger
                    .get()
                    .error(TAG, "Class not found: " + workerClassName);
            return null;
        }

        try {
            Constructor<? extends ListenableWorker> constructor =
                    clazz.getDeclaredConstructor(Context.class, WorkerParameters.class);
            instance = constructor.newInstance(appContext, workerParameters);
        } catch (Exception e) {
            Logger
                    .get()
                    .error(TAG, "Could not instantiate " + workerClassName, e);
        }

        return instance;
    }

    /**
     * Creates a no-op {@link WorkerFactory} that relies only on {@link
     * WorkerFactory#createWorkerWithReflection(Context, String, WorkerParameters)}
     */
    public static WorkerFactory createNoOpFactory() {
        return new WorkerFactory() {
            @Override
            public ListenableWorker createWorker(
                    Context appContext,
                    String workerClassName,
                    WorkerParameters workerParameters) {
                return null;
            }
        };
    }
}
