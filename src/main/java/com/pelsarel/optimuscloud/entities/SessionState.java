/*
 * The four states a session can report. Jackson reads and writes them by constant name.
 */
package com.pelsarel.optimuscloud.entities;

public enum SessionState {
    ENGAGED, AVAILABLE, REMOVED, TERMINATED
}
