package com.company.product.services.core.progress;

/** Progress of an operation in percent, and whether it was asked to stop; a span maps 0 to 100 onto part of its parent. */
public class ProgressListener implements StopListener {

    private final ProgressListener parent;
    private final int from;
    private final int to;
    private volatile int progress;
    private volatile boolean stopped;

    public ProgressListener() {
        this(null, 0, 100);
    }

    private ProgressListener(ProgressListener parent, int from, int to) {
        this.parent = parent;
        this.from = from;
        this.to = to;
    }

    public ProgressListener withSpan(int from, int to) {
        return new ProgressListener(this, from, to);
    }

    public void report(int percent) {
        progress = percent;
        if (parent != null) {
            parent.report(from + percent * (to - from) / 100);
        }
    }

    public void stop() {
        stopped = true;
    }

    @Override
    public boolean isStopped() {
        return stopped || parent != null && parent.isStopped();
    }
}
