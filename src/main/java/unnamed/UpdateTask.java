/*
 * Runnable that calls the starter, then update() on each pending task of its TaskRegistry in index
 * order.
 */
package unnamed;

public final class UpdateTask implements Runnable {
    public final TaskRegistry owner;
    public final Starter callback;

    public UpdateTask(TaskRegistry taskRegistry, Starter starter) {
        owner = taskRegistry;
        callback = starter;
    }

    @Override
    public final void run() {
        callback.start();
        // The count is read once, so tasks added during the loop are not updated.
        for (int i = 0, l = TaskRegistry.getPendingTasks(owner).size(); i < l; ++i)
            ((PendingTask)TaskRegistry.getPendingTasks(owner).valueAt(i)).update();
    }
}
