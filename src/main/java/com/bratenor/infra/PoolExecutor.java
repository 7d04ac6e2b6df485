package com.bratenor.infra;

/**
 * The thread pools of the application (see WeFiThreadPool). A pool of one thread names its thread
 * after the pool, so ENGINE_CORE.name() is the engine core thread's name.
 */
public enum PoolExecutor {
    ENGINE_CORE(1),
    CROSS(1),
    // One thread, so the engine's events (EventsSender) reach their listeners in the order they
    // are sent.
    GLOBAL_TASKS(1),
    SDK_TASKS(1),
    HES_CLIENT(2),
    LOW_PRIORITY(1),
    LOOPER(1);

    private final int m_numberOfThreads;

    private PoolExecutor(int numberOfThreads) {
        m_numberOfThreads = numberOfThreads;
    }

    public int getNumberOfThreads() {
        return m_numberOfThreads;
    }
}
