/*
 * Adds pause and resume on top of Android's CountDownTimer, which can only be started or
 * cancelled. Pause cancels the timer, and resume builds a new one from the milliseconds reported
 * by the last tick. A one-time offset, 500 ms by default, is added to the first countdown built.
 * Callers learn of ticks, starts and the finish through TimerListener, with ticks floored to whole
 * seconds.
 */
package com.bravatix.bravatix.service.game;

import android.os.CountDownTimer;

class TimerHelper {
    private CountDownTimer timer;
    private TimerListener listener;
    /**
     * Updated only in onTick, so after a pause it holds the last tick's value, not the exact
     * moment of the pause.
     */
    private Long millisecondsleft;
    private boolean timerStarted = false;
    private boolean isPaused = true;
    private int firstOffset = 500;

    /**
     * Starts paused, and setupTimer here already uses the default offset: 30 s gives a 30500 ms
     * countdown.
     */
    TimerHelper(int secondsLeft, TimerListener listener) {
        this.millisecondsleft = secondsLeft * 1000L;
        this.listener = listener;
        timerStarted = false;
        isPaused = true;
        setupTimer();
    }

    /**
     * Starts the current CountDownTimer only when paused, but calls onStarted on every call.
     */
    void startOrContinue() {
        if (isPaused) {
            timer.start();
        }
        timerStarted = true;
        isPaused = false;
        listener.onStarted();
    }

    void pause() {
        timer.cancel();
        isPaused = true;
    }

    /**
     * Unlike startOrContinue, this does not call onStarted.
     */
    void resume() {
        setupTimer();
        start();
    }

    /**
     * The constructor has already built the first countdown, so a value set here applies at the
     * next setupTimer, which is the next resume.
     */
    public void setFirstOffset(int offset) {
        this.firstOffset = offset;
    }


    private void start() {
        timer.start();
        timerStarted = true;
        isPaused = false;
    }

    boolean hasTimerStarted() {
        return timerStarted;
    }

    boolean isPaused() {
        return isPaused;
    }

    interface TimerListener {
        void onTick(int newSeconds);

        void onStarted();

        void onFinish();
    }

    public int secondsLeft() {
        // Floors to whole seconds.
        return (int) (millisecondsleft / 1000);
    }

    private void setupTimer() {
        long timerDuration = millisecondsleft;
        // The offset is applied only to the first countdown
        if (firstOffset != 0) {
            timerDuration += firstOffset;
            firstOffset = 0;
        }
        timer = new CountDownTimer(timerDuration, 1000) {

            public void onTick(long mls) {
                millisecondsleft = mls;
                if (listener != null) {
                    // The cast binds before the division, which then floors: 29499 ms reports 29.
                    listener.onTick((int) mls / 1000);
                }
            }

            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
    }

}
