package com.zenrania.commonclient.flow.listener;

/**
 * Callbacks for the stages of a running process.
 */
public interface ProcessListener {

    void onStart();

    void onStop();

    void onCancel();

    void onReset();

    void onError(String error);

    void onFinish();

    void onPause();

    void onResume();

    void onComplete();

    void onRetry();

    /**
     * Progress is reported as two counts, current and total, rather than as a fraction.
     */
    void onProgress(long current, long total);
}
