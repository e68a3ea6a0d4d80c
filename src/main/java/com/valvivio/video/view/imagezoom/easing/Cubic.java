/*
 * Cubic ease-out: returns start at time zero and start plus end at duration.
 */
package com.valvivio.video.view.imagezoom.easing;

public class Cubic {

    public static float easeOut(float time, float start, float end, float duration) {
        return end * ((time = time / duration - 1.f) * time * time + 1.f) + start;
    }

}
