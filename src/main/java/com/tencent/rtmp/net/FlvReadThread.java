/*
 * Thread that runs FlvReader.runReadLoop for the reader given at construction.
 */
package com.tencent.rtmp.net;

final class FlvReadThread extends Thread {
    final FlvReader owner;

    FlvReadThread(FlvReader flvReader) {
        this.owner = flvReader;
    }

    @Override
    public final void run() {
        FlvReader.runReadLoop(this.owner);
    }
}
