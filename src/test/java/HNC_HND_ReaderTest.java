/*
 * Tests HNC/HND image decoding on little-endian files written with TestImages headers.
 * CPS_Reader.getHNC_HND reads .hnc 16-bit pixels, plain .hnd 32-bit pixels and compressed .hnd
 * difference-coded pixels by path. HNC_HND_Reader.readStream decodes a stream and keeps its header
 * for getNorm. Other tests cover refusal of a zero width or truncated data, and splitting a
 * filename into basename and extension.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HNC_HND_ReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the buffer to a new file in the temporary folder and returns its path.
     */
    private String file(String name, ByteArrayOutputStream bytes) throws IOException {
        return TestImages.write(folder.newFile(name), bytes.toByteArray()).getPath();
    }

    @Test
    public void getHNC_HNDReadsHncPlainAndCompressedHnd() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // 40000 and 65535 exceed Short.MAX_VALUE, so they pass only if pixels are read as unsigned
        // 16-bit: 65535 is written as (short) -1, i.e. 0xFFFF.
        int[] hnc = {0, 1, 40000, 65535};
        TestImages.header(out, HncHndFormat.HNC_IDENTIFIER, 2, 2, 1);
        for (int i = 0; i < hnc.length; i++) {
            // DataOutputStream writes big-endian, so reverseBytes yields the little-endian order
            // the reader expects.
            out.writeShort(Short.reverseBytes((short) hnc[i]));
        }
        String hncFile = file("image.hnc", bytes);

        // Resetting reuses the buffer for the next file; the file already written keeps its bytes.
        bytes.reset();
        // 70000 and 123456 need more than 16 bits, which shows that plain .hnd pixels are 32-bit.
        int[] plain = {7, 70000, 3, 123456};
        TestImages.header(out, HncHndFormat.HND_IDENTIFIER, 2, 2, 1);
        for (int i = 0; i < plain.length; i++) {
            out.writeInt(Integer.reverseBytes(plain[i]));
        }
        String plainFile = file("plain.hnd", bytes);

        // differences of 5 (1 byte), 1000 and -1009 (2 bytes), 98925 and -100008 (4 bytes)
        bytes.reset();
        int[] compressed = {10, 20, 30, 40, 55, 1065, 100000, 7, 8};
        TestImages.compressed(out, 3, 3, compressed, 1);
        String compressedFile = file("compressed.hnd", bytes);

        // The no-argument reader is used here only for getHNC_HND by path.
        CPS_Reader reader = new CPS_Reader();
        assertArrayEquals(TestImages.doubles(hnc), reader.getHNC_HND(hncFile), 0);
        assertArrayEquals(TestImages.doubles(plain), reader.getHNC_HND(plainFile), 0);
        assertArrayEquals(TestImages.doubles(compressed),
                reader.getHNC_HND(compressedFile), 0);
    }

    @Test
    public void getNormGivesTheNormChamberOfTheImageRead() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Frame 3 gives header values in the 300s, so getNorm must return field 55, i.e. 355.
        TestImages.compressed(new DataOutputStream(bytes), 2, 2, new int[] {1, 2, 3, 4}, 3);
        HNC_HND_Reader reader = new HNC_HND_Reader();
        // getNorm reports the header of the last image readStream decoded, so this call must come
        // first.
        reader.readStream(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(TestImages.value(3, 55), reader.getNorm(), 0);
    }

    private static double[] read(byte[] bytes) throws IOException {
        return new HNC_HND_Reader().readStream(new DataInputStream(new ByteArrayInputStream(bytes)));
    }

    @Test
    public void aWidthOf0OrACutFileIsRefused() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The header has width 0 and no pixel bytes follow.
        TestImages.header(new DataOutputStream(bytes), HncHndFormat.HNC_IDENTIFIER, 0, 2, 1);
        RuntimeException e = assertThrows(RuntimeException.class, () -> read(bytes.toByteArray()));
        assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid image size"));

        // a header that ends early, and pixels that do
        bytes.reset();
        TestImages.compressed(new DataOutputStream(bytes), 2, 2, new int[] {1, 2, 3, 4}, 1);
        final byte[] image = bytes.toByteArray();
        assertThrows(EOFException.class, () -> read(Arrays.copyOf(image, 50)));
        // For {1, 2, 3, 4} the only difference is 4 - 3 - 2 + 1 = 0, one byte, so removing the
        // last byte drops exactly that difference.
        assertThrows(EOFException.class, () -> read(Arrays.copyOf(image, image.length - 1)));
    }

    @Test
    public void basenameAndExtensionSplitAtTheLastDot() {
        HNC_HND_Reader reader = new HNC_HND_Reader();
        // Dots in the directory and inside the name are kept; only the last dot splits.
        reader.setFilename("run.1/scan.01.hnc");
        assertEquals("run.1/scan.01", reader.getBasename());
        assertEquals("hnc", reader.getExtension());
        reader.setFilename("scan");
        assertEquals("scan", reader.getBasename());
        assertEquals("", reader.getExtension());
        // A trailing dot gives an empty extension, and the dot is not part of the basename.
        reader.setFilename("scan.");
        assertEquals("scan", reader.getBasename());
        assertEquals("", reader.getExtension());
        reader.setFilename(null);
        assertNull(reader.getBasename());
        assertNull(reader.getExtension());
    }
}
