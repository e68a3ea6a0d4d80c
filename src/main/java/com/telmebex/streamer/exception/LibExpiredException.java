/*
 * A checked exception type with no fields and no message of its own.
 */
package com.telmebex.streamer.exception;

public class LibExpiredException extends Exception {
}
