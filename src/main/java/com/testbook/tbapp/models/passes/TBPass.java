/*
 * isUnderValidity compares the device clock with validTill, so it is false at that instant and
 * after it.
 */
package com.testbook.tbapp.models.passes;

public class TBPass {
    /** The end of the pass, in milliseconds since the epoch. */
    public long validTill;

    public boolean isUnderValidity() {
        return System.currentTimeMillis() < validTill;
    }
}
