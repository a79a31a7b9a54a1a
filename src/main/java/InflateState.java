// State of InflaterStream: turns its input into a zlib stream (RFC 1950) of stored deflate blocks
public final class InflateState {

    /**
     * A stored block's LEN field is 16 bits, so a block holds at most 65535 bytes.
     */
    private static final int MAX_BLOCK = 65535;

    public byte[] window; // compressed bytes waiting for the caller's output
    public int windowOffset; // first waiting byte in window
    public int availOut; // number of waiting bytes
    public int noWrap; // 1: raw deflate, without the zlib header and the Adler-32
    private byte[] block;
    private int blockLength;
    private int status; // 0: header not written, 1: busy, 2: stream ended

    // every level writes stored blocks
    public final int init(InflaterStream stream, int level, int bits) {
        this.noWrap = bits < 0 ? 1 : 0;
        // The window holds one block plus 5 header bytes, 2 zlib header bytes and 4 Adler-32
        // bytes, which is 11.
        this.window = new byte[MAX_BLOCK + 11];
        this.block = new byte[MAX_BLOCK];
        stream.adler = 1;
        return 0;
    }

    // flush 4 (Z_FINISH) ends the stream once all input is taken; returns 1 then, else 0
    public final int deflate(InflaterStream stream, int flush) {
        // -2 is returned for missing buffers, as zlib's Z_STREAM_ERROR.
        if (stream.outBuffer == null || (stream.inBuffer == null && stream.availIn != 0)) {
            return -2;
        }
        while (true) {
            // Waiting bytes must drain before anything new is added. If the caller's buffer fills,
            // 0 is returned with bytes still waiting.
            stream.flushOutput();
            if (this.availOut != 0) {
                return 0;
            }
            if (this.status == 2) {
                return 1;
            }
            this.windowOffset = 0;
            if (this.status == 0) {
                if (this.noWrap == 0) {
                    // CMF 0x78 means deflate with a 32K window. 0x7801 is 31 * 991, so the FCHECK
                    // test holds.
                    this.window[this.availOut++] = 0x78;
                    this.window[this.availOut++] = 0x01;
                }
                this.status = 1;
            }
            this.blockLength += stream.readInput(this.block, this.blockLength, MAX_BLOCK - this.blockLength);
            // Only a finishing call with all input taken closes the stream. Otherwise a full block
            // goes out as non-final.
            boolean last = flush == 4 && stream.availIn == 0;
            if (this.blockLength == MAX_BLOCK || last) {
                // block header: the final bit and type 00, padded to a byte, then LEN and NLEN
                this.window[this.availOut++] = (byte) (last ? 1 : 0);
                this.window[this.availOut++] = (byte) this.blockLength;
                this.window[this.availOut++] = (byte) (this.blockLength >> 8);
                // NLEN is the ones' complement of LEN, low byte first like LEN.
                this.window[this.availOut++] = (byte) ~this.blockLength;
                this.window[this.availOut++] = (byte) (~this.blockLength >> 8);
                System.arraycopy(this.block, 0, this.window, this.availOut, this.blockLength);
                this.availOut += this.blockLength;
                this.blockLength = 0;
                if (last) {
                    if (this.noWrap == 0) {
                        for (int shift = 24; shift >= 0; shift -= 8) {
                            // stream.adler is written most significant byte first.
                            this.window[this.availOut++] = (byte) (stream.adler >> shift);
                        }
                    }
                    this.status = 2;
                }
            } else if (this.availOut == 0) {
                return 0;
            }
        }
    }

    // -3 when the stream was not finished, as zlib's deflateEnd
    public final int finish() {
        // Status 0 (nothing written) and 2 (ended) both give 0.
        int result = this.status == 1 ? -3 : 0;
        this.window = null;
        this.block = null;
        return result;
    }
}
