// Stand-in for MTA's StatReportStrategy (usage statistics service): when events are sent.
package com.tencent.stat;

public enum StatReportStrategy {
    PERIOD
}
