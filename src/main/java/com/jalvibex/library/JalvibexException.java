/*
 * Checked exception for library failures that can carry a Reason. The Reason is None unless set
 * through the chainable withReason.
 */
package com.jalvibex.library;

@SuppressWarnings("unused")
public class JalvibexException extends Exception {
    private Reason mReason = Reason.None;

    public JalvibexException() {
        super();
    }

    public JalvibexException(String message) {
        super(message);
    }

    public JalvibexException(String message, Throwable cause) {
        super(message, cause);
    }

    public JalvibexException(Throwable cause) {
        super(cause);
    }

    public Reason getReason() {
        return mReason;
    }

    /**
     * Returns the same instance so the reason can be attached inline, as in throw new
     * JalvibexException(msg).withReason(Reason.DeadSystem).
     */
    public JalvibexException withReason(Reason reason) {
        mReason = reason;
        return this;
    }

    public enum Reason {
        None,
        NetworkUnavailable,
        SessionNotInitialized,
        InvalidAppToken,
        DeadSystem
    }
}
