/*
 * Tests CPS_Reader on a streamline file built by TestImages: three compressed 2x2 frames, with
 * filler text before and between them. assertFrame ties each decoded image and each header getter
 * to the frame number through TestImages.value. assertNoMoreFrames checks how the reader ends, and
 * each reader must keep its own position in the shared file. Further tests cover a file with no
 * frames and a missing file.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CPS_ReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each frame's pixels differ. The one predicted pixel's difference is 400f - 3f - 2f + f =
     * 396f (396 for frame 1, 1188 for frame 3), so every frame uses the 2-byte difference path.
     */
    private static int[] pixels(int frame) {
        return new int[] {frame, 2 * frame, 3 * frame, 400 * frame};
    }

    /** Three compressed frames, with other bytes before and between them. */
    private String streamline() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The reader must find frames past bytes that are not part of any frame.
        out.writeBytes("start of the streamline");
        for (int frame = 1; frame <= 3; frame++) {
            TestImages.compressed(out, 2, 2, pixels(frame), frame);
            out.writeBytes("VARIAN_index" + frame);
        }
        return TestImages.write(folder.newFile("Projections.cps"), bytes.toByteArray()).getPath();
    }

    private static void assertFrame(int frame, CPS_Reader reader, double[] image) {
        assertArrayEquals(TestImages.doubles(pixels(frame)), image, 0);
        assertEquals(TestImages.value(frame, 54), reader.getGantry(), 0);
        // SID is expected as 100 minus field 37, e.g. 100 - 237 = -137 for frame 2.
        assertEquals(100 - TestImages.value(frame, 37), reader.getSID(), 0);
        assertEquals(TestImages.value(frame, 36), reader.getIDUPosLat(), 0);
        assertEquals(String.valueOf((int) TestImages.value(frame, 6)), reader.getCreationTime());
        assertEquals(TestImages.value(frame, 56), reader.getTimeStamp(), 0);
        assertEquals(TestImages.value(frame, 70), reader.getRPMTimeMS(), 0);
        assertEquals(TestImages.value(frame, 71), reader.getRPMAmpMM(), 0);
        assertEquals(TestImages.value(frame, 72), reader.getRPMPhaseRad(), 0);
        // value returns a double, so field 31 shows as "231.0" for frame 2, while the cast field 5
        // shows as "205".
        assertTrue(reader.getHeader().startsWith("ImageAcquisitionDate   " + (int) TestImages.value(frame, 5) + "\n"
                + "BladeX1                " + TestImages.value(frame, 31) + "\n"));
    }

    /** Reads on until hasMoreFrames turns false, at most a few calls, each giving null. */
    private static void assertNoMoreFrames(CPS_Reader reader) throws IOException {
        // Up to three extra calls may return null while hasMoreFrames still reports true; after it
        // turns false, getNextFrame must keep returning null.
        for (int i = 0; i < 3 && reader.hasMoreFrames(); i++) {
            assertNull(reader.getNextFrame());
        }
        assertFalse(reader.hasMoreFrames());
        assertNull(reader.getNextFrame());
    }

    @Test
    public void readsAStreamlineFrameByFrameFromItsStart() throws IOException {
        String path = streamline();
        // The second argument is the 1-based frame to start from.
        CPS_Reader reader = new CPS_Reader(path, 1);
        // a second reader keeps its own place in the file
        CPS_Reader fromFrame2 = new CPS_Reader(path, 2);
        assertFrame(2, fromFrame2, fromFrame2.getNextFrame());
        for (int frame = 1; frame <= 3; frame++) {
            assertTrue(reader.hasMoreFrames());
            assertFrame(frame, reader, reader.getNextFrame());
        }
        assertNoMoreFrames(reader);
        // fromFrame2 resumes at frame 3 even though the other reader has already read to the end.
        assertFrame(3, fromFrame2, fromFrame2.getNextFrame());
        assertNoMoreFrames(fromFrame2);

        // Starting past the three frames yields nothing.
        assertNoMoreFrames(new CPS_Reader(path, 4));
    }

    @Test
    public void aStreamlineWithoutFramesGivesNone() throws IOException {
        String path = TestImages.write(folder.newFile("empty.cps"),
                "no frame in here".getBytes()).getPath();
        assertNoMoreFrames(new CPS_Reader(path, 1));
    }

    @Test
    public void mainOpensTheFileNamedByItsArgument() throws IOException {
        String path = streamline();
        VarianReader.main(new String[] {path});
        // This path names a file that is never created in the temporary folder.
        String missing = folder.getRoot() + "/missing.cps";
        assertThrows(FileNotFoundException.class, () -> VarianReader.main(new String[] {missing}));
        assertThrows(FileNotFoundException.class, () -> new CPS_Reader(missing, 1));
    }
}
