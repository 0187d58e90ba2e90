package com.raizlabs.android.dbflow.sql.queriable;

// Stand-in for DBFlow 4's AsyncQuery: here the work runs at once on the calling thread.

public class AsyncQuery {

    private final Runnable work;

    public AsyncQuery(Runnable work) {
        this.work = work;
    }

    public void execute() {
        work.run();
    }
}
