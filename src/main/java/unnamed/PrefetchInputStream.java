/*
 * Wraps a stream and reads it in chunks of up to 100 bytes into an internal buffer. Single-byte
 * and array reads are served from that buffer, which is refilled only when bufferPos reaches
 * bufferEnd. Marking is not supported, close passes straight to the source, and available counts
 * buffered bytes before asking the source.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class PrefetchInputStream extends InputStream {
  private InputStream source;
  private int bufferPos, bufferEnd;
  private byte[] buffer = new byte[100];

  public PrefetchInputStream(final InputStream aStream, final int aSize) {
    this.source = aStream;
    this.bufferEnd = 0;
    this.bufferPos = 0;
  }

  public final int available() throws IOException {
    if (this.bufferPos == this.bufferEnd) {
      return this.source.available();
    } else {
      return this.bufferEnd - this.bufferPos;
    }
  }

  public final void close() throws IOException {
    this.source.close();
  }

  public final boolean markSupported() {
    return false;
  }

  public synchronized final void mark(final int aReadlimit) {
  }

  public synchronized final void reset() throws IOException {
    throw new IOException("Marking not supported");
  }

  public final long skip(final long aCount) throws IOException {
    return super.skip(aCount);
  }

  public final int read(final byte[] aData) throws IOException {
    return read(aData, 0, aData.length);
  }

  /**
   * Loops until aLength bytes are copied or the source ends, and returns -1 only when nothing was
   * copied. A request for 250 bytes from a 120-byte source returns 120, and the next call returns
   * -1.
   */
  public final int read(final byte[] aData, int aOffset, int aLength)
      throws IOException {
    final int result;
    int remainingLength, read;

    result = aLength;
    remainingLength = aLength;
    while (remainingLength > 0) {
      if (this.bufferPos == this.bufferEnd) {
        if (!fillBuffer()) {
          if (result == remainingLength)
            return -1;
          break;
        }
      }
      read = this.bufferEnd - this.bufferPos;
      if (remainingLength <= read)
        read = remainingLength;
      System.arraycopy(this.buffer, this.bufferPos, aData, aOffset, read);
      this.bufferPos += read;
      remainingLength -= read;
      aOffset += read;
    }
    return result - remainingLength;
  }

  public final int read() throws IOException {
    if (this.bufferPos == this.bufferEnd) {
      if (!fillBuffer())
        return -1;
    }
    // The mask gives 0 to 255, so a stored byte such as -1 is not mistaken for end of stream.
    return this.buffer[this.bufferPos++] & 0xFF;
  }

  private final boolean fillBuffer() throws IOException {
    this.bufferEnd = this.source.read(this.buffer);
    if (this.bufferEnd == -1) {
      this.bufferPos = this.bufferEnd;
      return false;
    }
    this.bufferPos = 0;
    return true;
  }

}
