/*
 * Runs delayed tasks on one background thread. submit wraps a task with an absolute due time and
 * puts it in a DelayQueue. The worker loop, started in the constructor, polls that queue and runs
 * each item once its delay has expired. remove deletes queued entries that match a probe item.
 * shutDown clears the running flag so the loop exits after its current poll, and then its thread
 * ends.
 */
package com.talbeto.common.utils;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class EventLoop {
    private static final String TAG = "EventLoop";
    private static EventLoop instance = new EventLoop();
    private ExecutorService executorService = null;
    private DelayQueue<EventItem> delayQueue = new DelayQueue<>();
    /**
     * Volatile so that the worker thread sees the write made by shutDown from another thread.
     */
    private volatile boolean running = false;

    public EventLoop() {
        executorService = Executors.newFixedThreadPool(1);
        running = true;
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                while (running)
                    try {
                        // Waits at most one second, so the loop rechecks running at least that
                        // often even when nothing is due.
                        EventItem item = delayQueue.poll(1, TimeUnit.SECONDS);
                        if(item != null){
                            if(item.getTask() != null)
                                item.getTask().run();
                        }
                    } catch (Exception e){
                        // An exception thrown by a task is printed here and the loop keeps going,
                        // so one failing task does not stop later ones.
                        e.printStackTrace();
                    }
            }
        });
    }

    public static EventLoop defaultInstance() {
        return instance;
    }

    public void shutDown() {
        Logger.trace(TAG, "eventloop shutdown");
        running = false;
        executorService.shutdown();
    }

    public void remove(Runnable task) {
        Logger.trace(TAG, "eventloop remove:" + task.toString());
        // The due time of 0 does not matter for this probe. contains and remove match entries by
        // EventItem.equals, and the loop removes every matching copy, counting them in num.
        EventItem item = new EventItem(0L, task);
        int num = 0;
        while (delayQueue.contains(item)) {
            delayQueue.remove(item);
            num += 1;
        }
        Logger.trace(TAG, "eventloop remove:"+task.toString()+"   total "+num +" instance");
    }

    public void submit(Runnable task, long tm) {
        Logger.trace(TAG, "eventloop submit:" + task.toString()+"    tm:"+tm);
        // Stores an absolute due time. For example, tm = 500 makes the task due about 500 ms after
        // this call.
        EventItem item = new EventItem(System.currentTimeMillis() + tm, task);
        delayQueue.put(item);
    }

    public static void main(String[] args){

    }
}
