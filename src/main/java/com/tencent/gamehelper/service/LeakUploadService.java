/*
 * Extends LeakCanary's DisplayLeakService and overrides the hook run after its default handling;
 * the hook returns at once when no leak was found or the leak is excluded.
 */
package com.tencent.gamehelper.service;

import com.squareup.leakcanary.AnalysisResult;
import com.squareup.leakcanary.DisplayLeakService;
import com.squareup.leakcanary.HeapDump;

public class LeakUploadService extends DisplayLeakService {
    @Override
    protected void afterDefaultHandling(HeapDump heapDump, AnalysisResult result, String leakInfo) {
        if (!result.leakFound || result.excludedLeak) {
            return;
        }
    }
}
