/*
 * Builds HNC/HND test images in little-endian byte order from the field lists in HncHndFormat.
 * header walks the list for the image type, writes each field in its declared encoding and pads
 * with zeros to the fixed header size. compressed follows a header with difference-coded pixels in
 * the layout HNC_HND_Reader decodes. write saves bytes to a file, and doubles turns int pixels
 * into the double arrays the readers return, for comparison.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * Writes small .hnc, .hnd and .cps files for the tests. Every header field of frame f holds
 * f * 100 + its sequenceNo (as text for strings), but FileType, XSize and YSize.
 */
public class TestImages {

    /**
     * For example, frame 2, field 55 gives 255.
     */
    public static double value(int frame, int sequenceNo) {
        return frame * 100 + sequenceNo;
    }

    public static void header(DataOutputStream out, String type, int width,
            int height, int frame) throws IOException {
        boolean hnc = HncHndFormat.HNC_IDENTIFIER.equals(type);
        // Any identifier other than the HNC one, including the compressed HND one, uses the HND
        // field list.
        Vector fields = hnc ? HncHndFormat.HNC_HEADERS : HncHndFormat.HND_HEADERS;
        int written = 0;
        for (int i = 0; i < fields.size(); i++) {
            HncHndFormat.HeaderField field = (HncHndFormat.HeaderField) fields.get(i);
            long number = (long) value(frame, field.sequenceNo);
            if (HncHndFormat.HEADER_X_SIZE.equals(field.name)) {
                number = width;
            } else if (HncHndFormat.HEADER_Y_SIZE.equals(field.name)) {
                number = height;
            }
            switch (field.type) {
                case HncHndFormat.HEADER_TYPE_STRING:
                    // Field 0 carries the type identifier. Arrays.copyOf zero-pads or cuts the
                    // text to the field's byteCount.
                    String text = i == 0 ? type : String.valueOf(number);
                    out.write(Arrays.copyOf(text.getBytes(), field.byteCount));
                    break;
                case HncHndFormat.HEADER_TYPE_INTEGER:
                    out.writeInt(Integer.reverseBytes((int) number));
                    break;
                default:
                    // Any type other than string or integer is written as an 8-byte little-endian
                    // double.
                    out.writeLong(Long.reverseBytes(Double.doubleToLongBits(number)));
            }
            written += field.byteCount;
        }
        // The field byteCounts written so far are subtracted to reach the fixed header size.
        out.write(new byte[(hnc ? HncHndFormat.HEADER_SIZE_HNC
                : HncHndFormat.HEADER_SIZE_HND) - written]);
    }

    /** A compressed .hnd frame: its header, then the pixels as HNC_HND_Reader reads them. */
    public static void compressed(DataOutputStream out, int width, int height,
            int[] pixels, int frame) throws IOException {
        header(out, HncHndFormat.HND_COMPRESSED_IDENTIFIER, width, height, frame);
        // Two type bits per difference, four per byte, with w*(h-1)/4 rounded half up: 2 bytes for
        // 3x3 (five differences) and 1 byte for 2x2.
        byte[] types = new byte[(int) (width * (height - 1) / 4.0 + 0.5)];
        ByteArrayOutputStream diffBytes = new ByteArrayOutputStream();
        DataOutputStream diffs = new DataOutputStream(diffBytes);
        // The first width+1 pixels are stored raw; each later pixel is stored as its value minus
        // left minus above plus above-left.
        for (int c = width + 1; c < pixels.length; c++) {
            int ct = c - width - 1;
            int diff = pixels[c] - pixels[c - 1] - pixels[c - width]
                    + pixels[c - 1 - width];
            // The narrowest encoding that holds the difference is chosen: 5 takes a byte (code 0),
            // 1000 a short (code 1), 98925 an int (code 2).
            if (diff == (byte) diff) {
                diffs.writeByte(diff);
            } else if (diff == (short) diff) {
                // Difference ct sits in byte ct/4 at bit 2*(ct%4); e.g. ct 3 lands in bits 6-7 of
                // byte 0.
                types[ct / 4] |= 1 << (ct % 4 * 2);
                diffs.writeShort(Short.reverseBytes((short) diff));
            } else {
                types[ct / 4] |= 2 << (ct % 4 * 2);
                diffs.writeInt(Integer.reverseBytes(diff));
            }
        }
        // Section order is type bytes, then raw pixels, then differences.
        out.write(types);
        for (int c = 0; c <= width; c++) {
            out.writeInt(Integer.reverseBytes(pixels[c]));
        }
        out.write(diffBytes.toByteArray());
    }

    /**
     * Returns the file so callers can chain getPath.
     */
    public static File write(File file, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    public static double[] doubles(int[] pixels) {
        double[] result = new double[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            result[i] = pixels[i];
        }
        return result;
    }
}
