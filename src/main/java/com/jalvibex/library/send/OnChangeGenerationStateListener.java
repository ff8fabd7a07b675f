package com.jalvibex.library.send;

import com.jalvibex.library.data.GenerationInfo;
import com.jalvibex.library.data.SendBundleInfo;

/**
 * onChanged receives generation state changes; onError receives the generation, the send bundle
 * and the error cause.
 */
public interface OnChangeGenerationStateListener {
    /**
     * Notify about generation state change.
     *
     * @param generationInfo generation info
     */
    void onChanged(GenerationInfo generationInfo);

    /**
     * Notify about an error.
     *
     * @param generationInfo generation info
     * @param sendBundleInfo send bundle info
     * @param exception      error cause
     */
    void onError(GenerationInfo generationInfo, SendBundleInfo sendBundleInfo, Throwable exception);
}
