/*
 * Presents the first byteCount bytes of a Buffer as one ByteString by keeping references to the
 * buffer's segment arrays instead of one flat array. The constructor records each array and builds
 * directory, and it flags the segments as shared. getByte and both rangeEquals overloads
 * binary-search the cumulative offsets to map a logical position to a segment and an array index.
 * Operations that need contiguous bytes flatten through toByteString. write re-exposes the same
 * arrays as new segments appended to another buffer.
 */
package okio;

import java.util.Arrays;

/** A ByteString backed by multiple byte arrays. */
final class SegmentedByteString extends ByteString {
    final transient byte[][] segments;

    /**
     * The first half holds a running total of the number of bytes up to and including each
     * segment; the second half holds each segment's start position in its array.
     */
    final transient int[] directory;

    SegmentedByteString(Buffer buffer, int byteCount) {
        super(null);
        // byteCount must lie within 0..buffer.size, or this throws before any segment is touched.
        Util.checkOffsetAndCount(buffer.size, 0, byteCount);

        // Walk through the buffer to count how many segments we'll need.
        int offset = 0;
        int segmentCount = 0;
        // Each segment contributes limit - pos readable bytes. For example, with segments of 5 and
        // 7 bytes and byteCount 9, the loop stops after 2 segments.
        for (Segment s  = buffer.head; offset < byteCount; s = s.next) {
            if (s.limit == s.pos) {
                throw new AssertionError("s.limit == s.pos"); // Empty segment.
            }
            offset += (s.limit - s.pos);
            segmentCount++;
        }

        // Walk through the buffer again to assign segments and build the directory.
        this.segments = new byte[segmentCount][];
        this.directory = new int[segmentCount * 2];
        offset = 0;
        int segmentNumber = 0;
        for (Segment s = buffer.head; offset < byteCount; s = s.next) {
            segments[segmentNumber] = s.data;
            offset += (s.limit - s.pos);
            if (offset > byteCount) {
                // In the example, the second offset 12 is clamped to 9, so directory becomes [5,
                // 9, pos0, pos1].
                offset = byteCount; // Despite sharing more bytes, only report having up to byteCount.
            }
            directory[segmentNumber] = offset;
            directory[segmentNumber + segments.length] = s.pos;
            s.shared = true;
            segmentNumber++;
        }
    }

    private int segmentIndex(int pos) {
        // The search is for pos + 1 among the cumulative ends, since segment i covers positions
        // directory[i-1] to directory[i]-1. With [5, 9], pos 4 finds 5 at index 0, while pos 5
        // misses with insertion point 1, which ~i turns into 1.
        int i = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
        return i >= 0 ? i : ~i;
    }

    private ByteString toByteString() {
        // This copies every byte into one flat ByteString, so each method that delegates here pays
        // a full copy per call.
        return new ByteString(toByteArray());
    }

    @Override public String a() {
        return toByteString().a();
    }

    @Override public String b() {
        return toByteString().b();
    }

    @Override public String c() {
        return toByteString().c();
    }

    @Override public ByteString d() {
        return toByteString().d();
    }

    @Override public ByteString substring(int beginIndex, int endIndex) {
        return toByteString().substring(beginIndex, endIndex);
    }

    @Override public byte getByte(int pos) {
        // The last cumulative entry is the total size, so an out-of-range pos throws here.
        Util.checkOffsetAndCount(directory[segments.length - 1], pos, 1);
        int i = segmentIndex(pos);
        int segmentOffset = (i == 0) ? 0 : directory[i - 1];
        int segmentPos = directory[i + segments.length];
        // With [5, 9], pos 6 maps to segment 1 at array index 1 + pos1.
        return segments[i][(pos - segmentOffset) + segmentPos];
    }

    @Override public int size() {
        return directory[segments.length - 1];
    }

    @Override public byte[] toByteArray() {
        byte[] result = new byte[directory[segments.length - 1]];
        int segmentOffset = 0;
        for (int s = 0, segmentCount = segments.length; s < segmentCount; s++) {
            int segmentPos = directory[segmentCount + s];
            int nextSegmentOffset = directory[s];
            // Each segment copies the slice between consecutive cumulative ends into result.
            System.arraycopy(segments[s], segmentPos, result, segmentOffset,
                    nextSegmentOffset - segmentOffset);
            segmentOffset = nextSegmentOffset;
        }
        return result;
    }

    @Override void write(Buffer buffer) {
        int segmentOffset = 0;
        for (int s = 0, segmentCount = segments.length; s < segmentCount; s++) {
            int segmentPos = directory[segmentCount + s];
            int nextSegmentOffset = directory[s];

            Segment segment = new Segment(
                    segments[s], segmentPos, segmentPos + nextSegmentOffset - segmentOffset);
            if (buffer.head == null) {
                // For an empty buffer, the segment becomes a one-element circular list pointing to
                // itself.
                buffer.head = segment.next = segment.prev = segment;
            } else {
                // Pushing after head.prev, the current tail, appends at the end of the circular
                // list.
                buffer.head.prev.push(segment);
            }

            segmentOffset = nextSegmentOffset;
        }
        // After the loop, segmentOffset equals the total byte count.
        buffer.size += segmentOffset;
    }

    @Override public boolean rangeEquals(
            int offset, ByteString other, int otherOffset, int byteCount) {
        // This rejects a negative offset or a range running past the end, without throwing.
        if (offset < 0 || offset > size() - byteCount) return false;
        int s = segmentIndex(offset);
        while (byteCount > 0) {
            int segmentOffset = (s == 0) ? 0 : directory[s - 1];
            int stepSize = Math.min(byteCount,
                    directory[s] - segmentOffset + segmentOffset - offset);
            int segmentPos = offset - segmentOffset + directory[segments.length + s];
            if (!other.rangeEquals(otherOffset, segments[s], segmentPos, stepSize)) {
                return false;
            }
            offset += stepSize;
            otherOffset += stepSize;
            byteCount -= stepSize;
            s++;
        }
        return true;
    }

    @Override public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        // This version also bounds-checks the other array, because it compares raw arrays
        // directly.
        if (offset < 0 || offset > size() - byteCount
                || otherOffset < 0 || otherOffset > other.length - byteCount) return false;
        int s = segmentIndex(offset);
        while (byteCount > 0) {
            int segmentOffset = (s == 0) ? 0 : directory[s - 1];
            int stepSize = Math.min(byteCount,
                    directory[s] - segmentOffset + segmentOffset - offset);
            int segmentPos = offset - segmentOffset + directory[segments.length + s];
            if (!Util.arrayRangeEquals(segments[s], segmentPos, other, otherOffset, stepSize)) {
                return false;
            }
            offset += stepSize;
            otherOffset += stepSize;
            byteCount -= stepSize;
            s++;
        }
        return true;
    }

    @Override public boolean equals(Object o) {
        if (o == this) return true;
        // Equality depends only on size and contents, so this can equal a plain ByteString holding
        // the same bytes.
        return o instanceof ByteString && ((ByteString) o).size() == size()
                && rangeEquals(0, (ByteString) o, 0, size());
    }

    /** Computes the hash over the segments' bytes once and caches it. */
    @Override public int hashCode() {
        int result = hashCode;
        // A stored value of zero is treated as not yet computed.
        if (result != 0) return result;

        result = 1;
        int segmentOffset = 0;
        for (int s = 0, segmentCount = segments.length; s < segmentCount; s++) {
            byte[] segment = segments[s];
            int segmentPos = directory[segmentCount + s];
            int nextSegmentOffset = directory[s];
            for (int i = segmentPos, limit = nextSegmentOffset - segmentOffset + segmentPos;
                 i < limit; i++) {
                // Bytes are folded in logical order, so the hash does not depend on how they are
                // split across segments.
                result = 31 * result + segment[i];
            }
            segmentOffset = nextSegmentOffset;
        }
        hashCode = result;
        return result;
    }

    @Override public String toString() {
        return toByteString().toString();
    }
}
