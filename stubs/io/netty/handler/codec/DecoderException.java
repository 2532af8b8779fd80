// Stand-in for netty-codec-base 4.2 (io.netty.handler.codec), which is not on the classpath: only the members the mod calls.
package io.netty.handler.codec;

/** Thrown when incoming bytes cannot be decoded. */
public class DecoderException extends RuntimeException {
    public DecoderException() {
    }

    public DecoderException(String message) {
        super(message);
    }

    public DecoderException(String message, Throwable cause) {
        super(message, cause);
    }

    public DecoderException(Throwable cause) {
        super(cause);
    }
}
