/*
 * Walks the SEI messages of one NAL unit and hands each matching user-data payload to every
 * consumer. Each message starts with a type and a size, both read by readExtendedLength. A message
 * is forwarded only if its type is 4 and its first 8 bytes match a fixed header; everything else
 * is skipped.
 */
package unnamed;

import android.util.Log;

public final class SeiParser {
    public static void parseSeiNalUnit(long presentationTimeUs, NalBuffer data, SeiConsumer[] consumers) {
        // The loop stops once at most one byte is left. A malformed size moves the position to the
        // limit, which ends the loop.
        while (data.bytesLeft() > 1) {
            boolean isFreeTypeSei;

            int payloadType = readExtendedLength(data);
            int payloadSize = readExtendedLength(data);
            if (payloadSize == -1 || payloadSize > data.bytesLeft()) {
                Log.w("", "Skipping remainder of malformed SEI NAL unit.");
                data.setPosition(data.limit());
                continue;
            }

            if (payloadType == 4 && payloadSize >= 8) {
                // Peek at the user data header, then restore the read position
                int restorePosition = data.getPosition();
                int itU35 = data.readUnsignedByte();
                int providerCode = data.readUnsignedShort();
                int userIdentifier = data.readInt();
                int userDataTypeCode = data.readUnsignedByte();
                data.setPosition(restorePosition);
                isFreeTypeSei = itU35 == 181 &&
                        providerCode == 49 &&
                        userIdentifier == 1195456820 &&
                        userDataTypeCode == 3;
            } else {
                isFreeTypeSei = false;
            }

            if (isFreeTypeSei) {
                data.skipBytes(8);
                // The low 5 bits give ccCount and each entry is 3 bytes, so a count of 20 yields a
                // 60-byte sample. Every consumer reads that sample from the same start position.
                int ccCount = data.readUnsignedByte() & 31;
                data.skipBytes(1);
                int sampleLength = ccCount * 3;
                int sampleStartPosition = data.getPosition();
                for (SeiConsumer consumer : consumers) {
                    data.setPosition(sampleStartPosition);
                    consumer.sampleData(data, sampleLength);
                    consumer.sampleMetadata(presentationTimeUs, 1, sampleLength, 0, null);
                }
                // The 10 covers the 8 header bytes plus the count byte and the skipped byte, so
                // the skip below covers only what follows the sample.
                payloadSize -= sampleLength + 10;
            }
            data.skipBytes(payloadSize);
        }
    }

    /**
     * Sums bytes until one is not 255, so 255, 255, 10 gives 520. Running out of bytes returns -1.
     */
    public static int readExtendedLength(NalBuffer data) {
        int value = 0;
        int next;
        do {
            if (data.bytesLeft() == 0) return -1;
            next = data.readUnsignedByte();
            value = value + next;
        } while (next == 255);

        return value;
    }
}
