/*
 * Runnable that, when run, calls the static FlvReader.wakeAllReaders, holding the reader it was
 * built with.
 */
package com.tencent.rtmp.net;

final class FlvReadTask implements Runnable {
    final FlvReader owner;

    FlvReadTask(FlvReader flvReader) {
        this.owner = flvReader;
    }

    @Override
    public final void run() {
        FlvReader.wakeAllReaders();
    }
}
