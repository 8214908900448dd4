/*
 * Every write form (bytes, strings, numbers, streams or other sources) is staged in a temporary
 * Buffer and handed to write(Buffer, long), the one place the cap is applied. Bytes past the cap
 * are consumed from the source and thrown away, so every write succeeds and is counted in full.
 * Flush and emit do nothing, because there is no downstream sink, and the kept head is read
 * straight from buffer().
 */
package io;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.BufferedSink;
import okio.ByteString;
import okio.Source;
import okio.Timeout;

/**
 * A sink that keeps only the first {@code limit} bytes written to it, in its buffer, and drops
 * the rest: a body's head can be read without holding the whole body.
 */
public class LimitedBufferSink implements BufferedSink {
    /**
     * Holds at most limit bytes when filled through this class's write methods. buffer() and
     * getBuffer() return this same Buffer, so bytes put straight into it are not capped.
     */
    private final Buffer buffer = new Buffer();
    /**
     * A limit of zero or less keeps nothing, because the room computed in write is clamped at 0.
     */
    private final long limit;
    private boolean closed;

    public LimitedBufferSink(long limit) {
        this.limit = limit;
    }

    /**
     * Drains the whole staged buffer through the capping write and returns this for chaining.
     */
    private BufferedSink keep(Buffer source) throws IOException {
        write(source, source.size());
        return this;
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        // The room left is limit minus what is already held, never below 0. For example, with
        // limit 10, 8 bytes held and 5 offered, take is min(5, 2) = 2.
        long take = Math.min(byteCount, Math.max(0, limit - buffer.size()));
        buffer.write(source, take);
        // The dropped bytes are still removed from the source, since the Sink contract expects
        // byteCount bytes to be consumed.
        source.skip(byteCount - take);
    }

    @Override
    public Buffer buffer() {
        return buffer;
    }

    @Override
    public Buffer getBuffer() {
        return buffer;
    }

    @Override
    public BufferedSink write(ByteString byteString) throws IOException {
        return keep(new Buffer().write(byteString));
    }

    @Override
    public BufferedSink write(ByteString byteString, int offset, int byteCount) throws IOException {
        return keep(new Buffer().write(byteString, offset, byteCount));
    }

    @Override
    public BufferedSink write(byte[] source) throws IOException {
        return keep(new Buffer().write(source));
    }

    @Override
    public BufferedSink write(byte[] source, int offset, int byteCount) throws IOException {
        return keep(new Buffer().write(source, offset, byteCount));
    }

    @Override
    public int write(ByteBuffer source) throws IOException {
        // Returns the count drained from the ByteBuffer, which includes any bytes the cap drops.
        Buffer head = new Buffer();
        int count = head.write(source);
        keep(head);
        return count;
    }

    @Override
    public long writeAll(Source source) throws IOException {
        Buffer head = new Buffer();
        long total = 0;
        // Reads up to 8192 bytes per pass and keeps each chunk at once, so the staging buffer
        // stays small. The total counts every byte read, kept or dropped, until the source returns
        // -1.
        for (long read; (read = source.read(head, 8192)) != -1; keep(head)) {
            total += read;
        }
        return total;
    }

    @Override
    public BufferedSink write(Source source, long byteCount) throws IOException {
        Buffer head = new Buffer();
        // A source that ends before byteCount throws EOFException, and chunks read before that
        // have already been kept.
        while (byteCount > 0) {
            long read = source.read(head, byteCount);
            if (read == -1) {
                throw new java.io.EOFException();
            }
            byteCount -= read;
            keep(head);
        }
        return this;
    }

    @Override
    public BufferedSink writeUtf8(String string) throws IOException {
        return keep(new Buffer().writeUtf8(string));
    }

    @Override
    public BufferedSink writeUtf8(String string, int beginIndex, int endIndex) throws IOException {
        return keep(new Buffer().writeUtf8(string, beginIndex, endIndex));
    }

    @Override
    public BufferedSink writeUtf8CodePoint(int codePoint) throws IOException {
        return keep(new Buffer().writeUtf8CodePoint(codePoint));
    }

    @Override
    public BufferedSink writeString(String string, Charset charset) throws IOException {
        return keep(new Buffer().writeString(string, charset));
    }

    @Override
    public BufferedSink writeString(String string, int beginIndex, int endIndex, Charset charset) throws IOException {
        return keep(new Buffer().writeString(string, beginIndex, endIndex, charset));
    }

    @Override
    public BufferedSink writeByte(int b) throws IOException {
        return keep(new Buffer().writeByte(b));
    }

    @Override
    public BufferedSink writeShort(int s) throws IOException {
        return keep(new Buffer().writeShort(s));
    }

    @Override
    public BufferedSink writeShortLe(int s) throws IOException {
        return keep(new Buffer().writeShortLe(s));
    }

    @Override
    public BufferedSink writeInt(int i) throws IOException {
        return keep(new Buffer().writeInt(i));
    }

    @Override
    public BufferedSink writeIntLe(int i) throws IOException {
        return keep(new Buffer().writeIntLe(i));
    }

    @Override
    public BufferedSink writeLong(long v) throws IOException {
        return keep(new Buffer().writeLong(v));
    }

    @Override
    public BufferedSink writeLongLe(long v) throws IOException {
        return keep(new Buffer().writeLongLe(v));
    }

    @Override
    public BufferedSink writeDecimalLong(long v) throws IOException {
        return keep(new Buffer().writeDecimalLong(v));
    }

    @Override
    public BufferedSink writeHexadecimalUnsignedLong(long v) throws IOException {
        return keep(new Buffer().writeHexadecimalUnsignedLong(v));
    }

    /**
     * There is nothing downstream to flush or emit, so the kept bytes simply stay in buffer.
     */
    @Override
    public void flush() {
    }

    @Override
    public BufferedSink emit() {
        return this;
    }

    @Override
    public BufferedSink emitCompleteSegments() {
        return this;
    }

    @Override
    public OutputStream outputStream() {
        // Both stream writes go through the capping methods. OutputStream's write(byte[]) calls
        // the ranged form, so it is capped too.
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                writeByte(b);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Qualified because an unqualified call would resolve to this anonymous class's
                // own write.
                LimitedBufferSink.this.write(b, off, len);
            }
        };
    }

    @Override
    public Timeout timeout() {
        return Timeout.NONE;
    }

    @Override
    public boolean isOpen() {
        return !closed;
    }

    @Override
    public void close() {
        // Only sets the flag that isOpen reports; the buffer stays readable after close.
        closed = true;
    }
}
