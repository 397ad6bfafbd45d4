package com.jallatix.secure.msg.mininphoto.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs threads on a fixed pool, skipping any whose key is in the submitted key list.
 * The pool is created with the default size before the constructor runs.
 */
public class TaskExecutor {

    private List<String> submittedKeys;

    private int FIXED_THREAD_POOL_SIZE = 5;

    private ExecutorService executor = Executors.newFixedThreadPool(FIXED_THREAD_POOL_SIZE);
    
    public TaskExecutor(int size) {
        this.FIXED_THREAD_POOL_SIZE = size;
        submittedKeys = new ArrayList<String>();
    }


    /**
     * A key stays recorded for the life of this instance, so a later command with the same key is
     * dropped even after the first has finished.
     */
    public void executeOnce(Thread command, String key) {
        if (!submittedKeys.contains(key)) {
            submittedKeys.add(key);
            executor.execute(command);
        }
    }
}
