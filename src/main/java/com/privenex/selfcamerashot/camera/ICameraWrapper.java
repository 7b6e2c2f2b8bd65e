/*
 * Minimal handle on an opened camera: whether one is held, and closing it.
 */
package com.privenex.selfcamerashot.camera;

public interface ICameraWrapper {
    boolean isOpen();
    void close();
}
