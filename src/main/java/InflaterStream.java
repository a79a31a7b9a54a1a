// Pembungkus Inflater: antarmuka baca/tulis buffer dan manajemen state
public final class InflaterStream {

    /**
     * Input side: bytes are taken from inBuffer starting at inOffset, availIn counts what remains
     * and totalIn what was consumed. The out fields mirror this for the destination.
     */
    public byte[] inBuffer;
    public int inOffset;
    public int availIn;
    public long totalIn;
    public byte[] outBuffer;
    public int outOffset;
    public int availOut;
    public long totalOut;
    public InflateState inflateState;
    public long adler;
    public Adler32 checksum = new Adler32();

    public final int initDeflate(int level) {
        return this.initDeflateBits(level, 15);
    }

    private int initDeflateBits(int level, int bits) {
        return this.initDeflateState(level, bits, false);
    }

    /**
     * A true noWrap is passed to init as a negative bit count, so the sign carries the flag.
     */
    private int initDeflateState(int level, int bits, boolean noWrap) {
        this.inflateState = new InflateState();
        return this.inflateState
            .init(this, level, noWrap ? -bits : bits);
    }

    public final int deflate(int flush) {
        if (this.inflateState == null) {
            // -2 is returned when no state exists, that is before any init call or after end.
            return -2;
        }
        return this.inflateState.deflate(this, flush);
    }

    public final int end() {
        if (this.inflateState == null) {
            return -2;
        }
        // The state is dropped after finish, so later deflate or end calls return -2.
        int result = this.inflateState.finish();
        this.inflateState = null;
        return result;
    }

    public final void flushOutput() {
        // Copies the smaller of the state's pending count and the caller's free space. For
        // example, 100 pending with availOut 40 moves 40 bytes, leaves 60 pending and advances
        // windowOffset by 40.
        int nextOut = this.inflateState.availOut;
        if (nextOut > this.availOut) {
            nextOut = this.availOut;
        }
        if (nextOut == 0) {
            return;
        }
        if (this.inflateState.window.length <= this.inflateState.windowOffset ||
                this.outBuffer.length <= this.outOffset ||
                this.inflateState.window.length < this.inflateState.windowOffset + nextOut ||
                this.outBuffer.length < this.outOffset + nextOut) {
            // Prints the sizes involved when the copy would run past the end of either array.
            System.out.println(this.inflateState.window.length
                    + ", " + this.inflateState.windowOffset
                    + ", " + this.outBuffer.length + ", " + this.outOffset
                    + ", " + nextOut);
            System.out.println("avail_out=" + this.availOut);
        }
        System.arraycopy(this.inflateState.window, this.inflateState.windowOffset, this.outBuffer, this.outOffset, nextOut);
        this.outOffset += nextOut;
        this.inflateState.windowOffset += nextOut;
        this.totalOut += nextOut;
        this.availOut -= nextOut;
        this.inflateState.availOut -= nextOut;
        // Once everything pending has been copied, the next pending output starts again at the
        // window's first byte.
        if (this.inflateState.availOut == 0) {
            this.inflateState.windowOffset = 0;
        }
    }

    public final int readInput(byte[] buffer, int bufOffset, int length) {
        // Takes at most length bytes: availIn 10 and length 4 copy 4 bytes and leave 6. Returns 0
        // when no input remains.
        int nextIn = this.availIn;
        if (nextIn > length) {
            nextIn = length;
        }
        if (nextIn == 0) {
            return 0;
        }
        this.availIn -= nextIn;
        // The running Adler checksum is updated over the same bytes only when the stream is not
        // raw, that is when noWrap is 0.
        if (this.inflateState.noWrap == 0) {
            this.adler = Adler32.update(this.adler, this.inBuffer, this.inOffset, nextIn);
        }
        System.arraycopy(this.inBuffer, this.inOffset, buffer, bufOffset, nextIn);
        this.inOffset += nextIn;
        this.totalIn += nextIn;
        return nextIn;
    }

}
