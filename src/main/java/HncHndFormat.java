/*
 * Describes two related binary header layouts, HNC and HND, as ordered tables of named, typed,
 * fixed-width fields, and lets each instance carry a file name with helpers that split it at the
 * last dot. Both tables are static Vectors filled once by the static initializer when the class
 * loads. The HND table reuses every HNC entry and appends thirteen more. Each HeaderField's
 * identity and ordering come from its sequenceNo alone. The file name is set only through the
 * protected setter, so concrete subclasses decide when and what it holds.
 */
import java.util.Vector;

public abstract class HncHndFormat {

    public static final boolean COMPRESS_HND_FILES = true;

    public static final String HNC_IDENTIFIER = "VARIAN_VA_INTERNAL_HNCU_1.0";

    public static final String HND_IDENTIFIER = "VARIAN_VA_INTERNAL_HNDU_1.0";

    public static final String HND_COMPRESSED_IDENTIFIER = "VARIAN_VA_INTERNAL_HND_1.0";

    /**
     * Stays null until a subclass calls setFilename, and while it is null getBasename and
     * getExtension also return null.
     */
    private String filename;

    public String getNormName() {
        // Returns the header name constant "CTNormChamber", the name of HNC field 55, not a value
        // read from any file, so every instance returns the same string.
        return HEADER_CT_NORM_CHAMBER;
    }

    public String getFilename() {
        return filename;
    }

    public String getBasename() {
        String file = getFilename();
        if (file == null) {
            return null;
        }
        // lastIndexOf means only the final dot splits the name, so "a.b.hnd" gives basename "a.b".
        int dotPos = file.lastIndexOf('.');
        String basename;
        // With no dot the whole name is the basename, e.g. "scan" stays "scan".
        if (dotPos < 0) {
            basename = file;
        } else {
            // For "scan.hnd" dotPos is 4, so substring(0, 4) yields "scan" and the dot is dropped.
            basename = file.substring(0, dotPos);
        }
        return basename;
    }

    public String getExtension() {
        String file = getFilename();
        if (file == null) {
            return null;
        }
        // The split point matches getBasename, so basename, a dot and extension rebuild any name
        // that contains a dot.
        int dotPos = file.lastIndexOf('.');
        String extension;
        if (dotPos < 0) {
            // no . found in filename
            extension = "";
        } else {
            // The dot is skipped by starting at dotPos + 1: "scan.hnd" gives "hnd", and a trailing
            // dot as in "scan." gives "" because substring at the string's length is empty.
            extension = file.substring(dotPos + 1);
        }
        return extension;
    }

    protected void setFilename(String name) {
        filename = name;
    }

    /**
     * Holds the HNC HeaderField entries in sequence order, so index i holds sequenceNo i + 1 (1 to
     * 60). The static block below fills it, and the list stays open to change by any caller.
     */
    public static final Vector HNC_HEADERS = new Vector();

    /**
     * Holds the HND HeaderField entries, sequence numbers 1 to 73, index i again holding
     * sequenceNo i + 1.
     */
    public static final Vector HND_HEADERS = new Vector();

    /**
     * These three codes are the only types the HeaderField constructors accept. Being compile-time
     * constants lets them serve as switch case labels.
     */
    public static final int HEADER_TYPE_STRING = 1;

    public static final int HEADER_TYPE_INTEGER = 2;

    public static final int HEADER_TYPE_DOUBLE = 3;

    /**
     * One header field: its position number, name, value type and width in bytes. All four members
     * are public and mutable after construction.
     */
    public static class HeaderField implements Comparable {
        public int type;

        public int byteCount;

        public String name;

        public int sequenceNo;

        public boolean equals(Object o) {
            if (!(o instanceof HeaderField)) {
                // o is no HeaderField
                return false;
            }

            // Equality looks only at sequenceNo, ignoring name, type and byteCount, so
            // Vector.contains or indexOf on the tables matches any HeaderField with the same
            // number.
            return this.sequenceNo == ((HeaderField) o).sequenceNo;
        }

        public int compareTo(Object o) {
            // A non-HeaderField argument always compares as -1, so this object sorts before it
            // whatever its number.
            if (!(o instanceof HeaderField)) {
                // o is no HeaderField
                return -1;
            }

            // Subtraction orders fields by ascending sequenceNo, e.g. field 3 against field 61
            // gives -58. Sorting either table therefore leaves it as built, since numbers already
            // rise with index.
            return this.sequenceNo - ((HeaderField) o).sequenceNo;
        }

        /**
         * The supplied byteCount_ is honoured only for strings. Integers are forced to 4 bytes and
         * doubles to 8, so (2, FileLength, HEADER_TYPE_INTEGER, 99) still gets 4.
         */
        public HeaderField(int sequenceNo_, String name_, int type_,
                int byteCount_) {
            this.sequenceNo = sequenceNo_;
            this.name = name_;
            this.type = type_;
            switch (this.type) {
                case HEADER_TYPE_STRING:
                    this.byteCount = byteCount_;
                    break;
                case HEADER_TYPE_INTEGER:
                    this.byteCount = 4;
                    break;
                case HEADER_TYPE_DOUBLE:
                    this.byteCount = 8;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown header type "
                            + this.type);
            }
        }

        /**
         * Strings have no default width, so passing HEADER_TYPE_STRING here throws and string
         * fields must use the four-argument constructor.
         */
        public HeaderField(int sequenceNo_, String name_, int type_) {
            this.sequenceNo = sequenceNo_;
            this.name = name_;
            this.type = type_;
            switch (this.type) {
                case HEADER_TYPE_INTEGER:
                    this.byteCount = 4;
                    break;
                case HEADER_TYPE_DOUBLE:
                    this.byteCount = 8;
                    break;
                default:
                    throw new IllegalArgumentException(
                            "No default size available for header type "
                                    + this.type);
            }
        }
    }

    /**
     * These names become HeaderField.name values in the static block, where each is paired with a
     * sequence number, type and width.
     */
    public static final String HEADER_FILE_TYPE = "FileType";

    public static final String HEADER_FILE_LENGTH = "FileLength";

    public static final String HEADER_CHECK_SUM_SPEC = "CheckSumSpec";

    public static final String HEADER_CHECK_SUM = "CheckSum";

    public static final String HEADER_CREATION_DATE = "CreationDate";

    public static final String HEADER_CREATION_TIME = "CreationTime";

    public static final String HEADER_PATIENT_ID = "PatientId";

    public static final String HEADER_PATIENT_SER_NR = "PatientSerNr";

    public static final String HEADER_SERIES_ID = "SeriesId";

    public static final String HEADER_SERIES_SER_NR = "SeriesSerNr";

    public static final String HEADER_SLICE_ID = "SliceId";

    public static final String HEADER_SLICE_SER_NR = "SliceSerNr";

    public static final String HEADER_X_SIZE = "XSize";

    public static final String HEADER_Y_SIZE = "YSize";

    public static final String HEADER_SLICE_Z_POS = "SliceZPos";

    public static final String HEADER_MODALITY = "Modality";

    public static final String HEADER_WINDOW = "Window";

    public static final String HEADER_LEVEL = "Level";

    public static final String HEADER_PIXEL_OFFSET = "PixelOffset";

    public static final String HEADER_IMAGE_TYPE = "ImageType";

    public static final String HEADER_GANTRY_RTN = "GantryRtn";

    public static final String HEADER_SAD = "SAD";

    public static final String HEADER_SFD = "SFD";

    public static final String HEADER_COLL_X1 = "CollX1";

    public static final String HEADER_COLL_X2 = "CollX2";

    public static final String HEADER_COLL_Y1 = "CollY1";

    public static final String HEADER_COLL_Y2 = "CollY2";

    public static final String HEADER_COLL_RTN = "CollRtn";

    public static final String HEADER_FIELD_X = "FieldX";

    public static final String HEADER_FIELD_Y = "FieldY";

    public static final String HEADER_BLADE_X1 = "BladeX1";

    public static final String HEADER_BLADE_X2 = "BladeX2";

    public static final String HEADER_BLADE_Y1 = "BladeY1";

    public static final String HEADER_BLADE_Y2 = "BladeY2";

    public static final String HEADER_IDU_POS_LNG = "IDUPosLng";

    public static final String HEADER_IDU_POS_LAT = "IDUPosLat";

    public static final String HEADER_IDU_POS_VRT = "IDUPosVrt";

    public static final String HEADER_IDU_POS_RTN = "IDUPosRtn";

    public static final String HEADER_PATIENT_SUPPORT_ANGLE = "PatientSupportAngle";

    public static final String HEADER_TABLE_TOP_ECCENTRIC_ANGLE = "TableTopEccentricAngle";

    public static final String HEADER_COUCH_VRT = "CouchVrt";

    public static final String HEADER_COUCH_LNG = "CouchLng";

    public static final String HEADER_COUCH_LAT = "CouchLat";

    public static final String HEADER_IDU_RESOLUTION_X = "IDUResolutionX";

    public static final String HEADER_IDU_RESOLUTION_Y = "IDUResolutionY";

    public static final String HEADER_IMAGE_RESOLUTION_X = "ImageResolutionX";

    public static final String HEADER_IMAGE_RESOLUTION_Y = "ImageResolutionY";

    public static final String HEADER_ENERGY = "Energy";

    public static final String HEADER_DOSE_RATE = "DoseRate";

    public static final String HEADER_XRAY_KV = "XRayKV";

    public static final String HEADER_XRAY_MA = "XRayMA";

    public static final String HEADER_METERSET_EXPOSURE = "MetersetExposure";

    public static final String HEADER_ACQ_ADJUSTMENT = "AcqAdjustment";

    public static final String HEADER_CT_PROJECTION_ANGLE = "CTProjectionAngle";

    public static final String HEADER_CT_NORM_CHAMBER = "CTNormChamber";

    public static final String HEADER_GATING_TIME_TAG = "GatingTimeTag";

    public static final String HEADER_IMAGE_OFFSET = "ImageOffset";

    public static final String HEADER_IMAGE_GAIN = "ImageGain";

    public static final String HEADER_XRAY_MS = "XRayMS";

    public static final String HEADER_XRAY_FOCAL_SPOT = "XRayFocalSpot";

    public static final String HEADER_RESCALE_SLOPE = "RescaleSlope";

    public static final String HEADER_RESCALE_INTERCEPT = "RescaleIntercept";

    public static final String HEADER_MIN_PIXEL_VALUE = "MinPixelValue";

    public static final String HEADER_MAX_PIXEL_VALUE = "MaxPixelValue";

    public static final String HEADER_RPM_PROTOCOL_NO = "RPMProtocolNo";

    public static final String HEADER_RPM_TRACKING = "RPMTracking";

    public static final String HEADER_RPM_PERIODIC_BREATHING = "RPMPeriodicBreathing";

    public static final String HEADER_RPM_TTL_IN = "RPMTTLIn";

    public static final String HEADER_RPM_BEAM_ON = "RPMBeamOn";

    public static final String HEADER_RPM_TIME_MS = "RPMTimeMS";

    public static final String HEADER_RPM_AMP_MM = "RPMAmpMM";

    public static final String HEADER_RPM_PHASE_RAD = "RPMPhaseRad";

    public static final String HEADER_RPM_CRC = "RPMCRC";

    static {
        // Runs once at class initialization, after the Vectors at the top of the class exist,
        // because static initializers run in textual order; moving this block above those
        // declarations would add to null. String fields give an explicit width, integers and
        // doubles take their fixed sizes.
        HNC_HEADERS.add(new HeaderField(1, HEADER_FILE_TYPE,
                HEADER_TYPE_STRING, 32));
        HNC_HEADERS.add(new HeaderField(2, HEADER_FILE_LENGTH,
                HEADER_TYPE_INTEGER));
        HNC_HEADERS.add(new HeaderField(3, HEADER_CHECK_SUM_SPEC,
                HEADER_TYPE_STRING, 4));
        HNC_HEADERS.add(new HeaderField(4, HEADER_CHECK_SUM,
                HEADER_TYPE_INTEGER));
        HNC_HEADERS.add(new HeaderField(5, HEADER_CREATION_DATE,
                HEADER_TYPE_STRING, 8));
        HNC_HEADERS.add(new HeaderField(6, HEADER_CREATION_TIME,
                HEADER_TYPE_STRING, 8));
        HNC_HEADERS.add(new HeaderField(7, HEADER_PATIENT_ID,
                HEADER_TYPE_STRING, 16));
        HNC_HEADERS.add(new HeaderField(8, HEADER_PATIENT_SER_NR,
                HEADER_TYPE_INTEGER));
        HNC_HEADERS.add(new HeaderField(9, HEADER_SERIES_ID,
                HEADER_TYPE_STRING, 16));
        HNC_HEADERS.add(new HeaderField(10, HEADER_SERIES_SER_NR,
                HEADER_TYPE_INTEGER));
        HNC_HEADERS.add(new HeaderField(11, HEADER_SLICE_ID,
                HEADER_TYPE_STRING, 16));
        HNC_HEADERS.add(new HeaderField(12, HEADER_SLICE_SER_NR,
                HEADER_TYPE_INTEGER));
        // Integers take 4 bytes each; the ten integer fields in the HNC table account for 40
        // bytes.
        HNC_HEADERS.add(new HeaderField(13, HEADER_X_SIZE, HEADER_TYPE_INTEGER));
        HNC_HEADERS.add(new HeaderField(14, HEADER_Y_SIZE, HEADER_TYPE_INTEGER));
        HNC_HEADERS.add(new HeaderField(15, HEADER_SLICE_Z_POS,
                HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(16, HEADER_MODALITY,
                HEADER_TYPE_STRING, 16));
        HNC_HEADERS.add(new HeaderField(17, HEADER_WINDOW, HEADER_TYPE_INTEGER));
        HNC_HEADERS.add(new HeaderField(18, HEADER_LEVEL, HEADER_TYPE_INTEGER));
        HNC_HEADERS.add(new HeaderField(19, HEADER_PIXEL_OFFSET,
                HEADER_TYPE_INTEGER));
        HNC_HEADERS.add(new HeaderField(20, HEADER_IMAGE_TYPE,
                HEADER_TYPE_STRING, 4));
        HNC_HEADERS.add(new HeaderField(21, HEADER_GANTRY_RTN,
                HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(22, HEADER_SAD, HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(23, HEADER_SFD, HEADER_TYPE_DOUBLE));
        HNC_HEADERS
                .add(new HeaderField(24, HEADER_COLL_X1, HEADER_TYPE_DOUBLE));
        HNC_HEADERS
                .add(new HeaderField(25, HEADER_COLL_X2, HEADER_TYPE_DOUBLE));
        HNC_HEADERS
                .add(new HeaderField(26, HEADER_COLL_Y1, HEADER_TYPE_DOUBLE));
        HNC_HEADERS
                .add(new HeaderField(27, HEADER_COLL_Y2, HEADER_TYPE_DOUBLE));
        HNC_HEADERS
                .add(new HeaderField(28, HEADER_COLL_RTN, HEADER_TYPE_DOUBLE));
        HNC_HEADERS
                .add(new HeaderField(29, HEADER_FIELD_X, HEADER_TYPE_DOUBLE));
        HNC_HEADERS
                .add(new HeaderField(30, HEADER_FIELD_Y, HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(31, HEADER_BLADE_X1,
                HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(32, HEADER_BLADE_X2,
                HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(33, HEADER_BLADE_Y1,
                HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(34, HEADER_BLADE_Y2,
                HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(35, HEADER_IDU_POS_LNG,
                HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(36, HEADER_IDU_POS_LAT,
                HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(37, HEADER_IDU_POS_VRT,
                HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(38, HEADER_IDU_POS_RTN,
                HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(39, HEADER_PATIENT_SUPPORT_ANGLE,
                HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(40, HEADER_TABLE_TOP_ECCENTRIC_ANGLE,
                HEADER_TYPE_DOUBLE));
        HNC_HEADERS
                .add(new HeaderField(41, HEADER_COUCH_VRT, HEADER_TYPE_DOUBLE));
        HNC_HEADERS
                .add(new HeaderField(42, HEADER_COUCH_LNG, HEADER_TYPE_DOUBLE));
        HNC_HEADERS
                .add(new HeaderField(43, HEADER_COUCH_LAT, HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(44, HEADER_IDU_RESOLUTION_X,
                HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(45, HEADER_IDU_RESOLUTION_Y,
                HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(46, HEADER_IMAGE_RESOLUTION_X,
                HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(47, HEADER_IMAGE_RESOLUTION_Y,
                HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(48, HEADER_ENERGY, HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(49, HEADER_DOSE_RATE,
                HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(50, HEADER_XRAY_KV, HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(51, HEADER_XRAY_MA, HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(52, HEADER_METERSET_EXPOSURE,
                HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(53, HEADER_ACQ_ADJUSTMENT,
                HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(54, HEADER_CT_PROJECTION_ANGLE,
                HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(55, HEADER_CT_NORM_CHAMBER,
                HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(56, HEADER_GATING_TIME_TAG,
                HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(57, HEADER_IMAGE_OFFSET,
                HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(58, HEADER_IMAGE_GAIN,
                HEADER_TYPE_DOUBLE));
        HNC_HEADERS.add(new HeaderField(59, HEADER_XRAY_MS, HEADER_TYPE_DOUBLE));
        // Summed, the HNC widths come to 488 bytes: nine strings of 120 bytes, ten integers of 40
        // bytes and forty-one doubles of 328 bytes. That is under HEADER_SIZE_HNC.
        HNC_HEADERS.add(new HeaderField(60, HEADER_XRAY_FOCAL_SPOT,
                HEADER_TYPE_DOUBLE));

        // Must follow the last HNC add so HND starts with all 60 entries. addAll copies
        // references, so both tables share the same HeaderField objects, and changing a public
        // member through one list changes it in the other.
        HND_HEADERS.addAll(HNC_HEADERS);

        // The thirteen HND-only fields, 61 to 73, are all doubles, adding 104 bytes for a total of
        // 592, under HEADER_SIZE_HND.
        HND_HEADERS.add(new HeaderField(61, HEADER_RESCALE_SLOPE,
                HEADER_TYPE_DOUBLE));
        HND_HEADERS.add(new HeaderField(62, HEADER_RESCALE_INTERCEPT,
                HEADER_TYPE_DOUBLE));
        HND_HEADERS.add(new HeaderField(63, HEADER_MIN_PIXEL_VALUE,
                HEADER_TYPE_DOUBLE));
        HND_HEADERS.add(new HeaderField(64, HEADER_MAX_PIXEL_VALUE,
                HEADER_TYPE_DOUBLE));
        HND_HEADERS.add(new HeaderField(65, HEADER_RPM_PROTOCOL_NO,
                HEADER_TYPE_DOUBLE));
        HND_HEADERS.add(new HeaderField(66, HEADER_RPM_TRACKING,
                HEADER_TYPE_DOUBLE));
        HND_HEADERS.add(new HeaderField(67, HEADER_RPM_PERIODIC_BREATHING,
                HEADER_TYPE_DOUBLE));
        HND_HEADERS
                .add(new HeaderField(68, HEADER_RPM_TTL_IN, HEADER_TYPE_DOUBLE));
        HND_HEADERS.add(new HeaderField(69, HEADER_RPM_BEAM_ON,
                HEADER_TYPE_DOUBLE));
        HND_HEADERS.add(new HeaderField(70, HEADER_RPM_TIME_MS,
                HEADER_TYPE_DOUBLE));
        HND_HEADERS
                .add(new HeaderField(71, HEADER_RPM_AMP_MM, HEADER_TYPE_DOUBLE));
        HND_HEADERS.add(new HeaderField(72, HEADER_RPM_PHASE_RAD,
                HEADER_TYPE_DOUBLE));
        HND_HEADERS.add(new HeaderField(73, HEADER_RPM_CRC, HEADER_TYPE_DOUBLE));
    }

    /**
     * A fixed header size in bytes, larger than the 488 bytes the HNC fields sum to.
     */
    public static final int HEADER_SIZE_HNC = 512;

    /**
     * A fixed header size in bytes, larger than the 592 bytes the HND fields sum to.
     */
    public static final int HEADER_SIZE_HND = 1024;

}
