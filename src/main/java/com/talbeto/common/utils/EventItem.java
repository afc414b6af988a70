/*
 * A task queued in EventLoop's DelayQueue: due at an absolute time in milliseconds since the
 * epoch. Ordering is by remaining delay; equality is by task alone, so EventLoop.remove can find
 * every queued copy of a task with a probe item whatever its due time.
 */
package com.talbeto.common.utils;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class EventItem implements Delayed {
    private final long dueMillis;
    private final Runnable task;

    public EventItem(long dueMillis, Runnable task) {
        this.dueMillis = dueMillis;
        this.task = task;
    }

    public Runnable getTask() {
        return task;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(dueMillis - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed o) {
        return Long.compare(getDelay(TimeUnit.MILLISECONDS), o.getDelay(TimeUnit.MILLISECONDS));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EventItem && (task == null ? ((EventItem) o).task == null : task.equals(((EventItem) o).task));
    }

    @Override
    public int hashCode() {
        return task == null ? 0 : task.hashCode();
    }
}
