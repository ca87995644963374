/*
 * Runs recording on the worker thread. msgWhat is a MicRecorder.WorkType ordinal, and kMsgResume
 * calls capture() with the RecordParams payload, so later messages wait until capture() returns.
 */
package com.zalbenor.voicechanger.engine;

/**
 * 后台工作线程。
 */

class RecorderWorker extends MessageThread {
    final MicRecorder recorder;

    RecorderWorker(MicRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void handleMessage(int msgWhat, Payload object) throws InterruptedException {
        MicRecorder.RecordParams params = (MicRecorder.RecordParams) object;
        MicRecorder.WorkType msgType = MicRecorder.WorkType.values()[msgWhat];
        switch (msgType) {
            case kMsgResume:
                recorder.capture(params);
                break;
        }
    }
}
