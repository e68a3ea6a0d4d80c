/*
 * Declares a single no-argument dispose() method for implementers to define.
 */
package com.valvivio.video.view.imagezoom;

public interface IDisposable {
    void dispose();
}
