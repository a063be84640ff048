import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public class HNC_HND_Reader extends HncHndFormat
{
    private double parsedimage[];
    public final static String PLUGIN_NAME = "HNC HND Reader";

    private StringBuffer imageInfo = null;
    private Hashtable properties = null;

    public double getNorm() {
        // Fetch information from Header table
        Object chamber = properties.get( "CTNormChamber" );
        double norm;
        if ( chamber == null ) {
            norm = 0;
        } else if ( chamber instanceof Double ) {
            norm = ((Double)chamber).doubleValue();
        } else if ( chamber instanceof Integer ) {
            norm = ((Integer)chamber).intValue();
        } else if ( chamber instanceof Float ) {
            norm = ((Float)chamber).floatValue(); 
        } else {
            throw new RuntimeException( "Unknown data type of the norm" );
        }
        
        return norm;
    }
   

    public HNC_HND_Reader()
    {
    }
    


    /**
     * Get the next frame from an input stream. The first frame is the frame the
     * inStream is currently pointing to and not necessarily the first frame of
     * the streamline.
     * 
     * @param inStream
     */
    public double[] readStream(DataInputStream inStream) throws IOException
    {
        readProperties(inStream);
        readImage(inStream);
        return parsedimage;
    }
    
    /**
     * Read one field of a CPS- header
     * 
     * @param headerStream
     *                Stream containing the header
     * @param field
     *                field to be read
     * @return Amount of bytes read
     * @throws IOException
     */
    private int readHeaderField(DataInputStream headerStream, HeaderField field)
            throws IOException
    {
        Object value;

        switch (field.type)
        {
            case HEADER_TYPE_STRING:
                byte[] bytes = new byte[field.byteCount];
                headerStream.readFully(bytes);
                value = new String(bytes).trim();
                break;
            case HEADER_TYPE_INTEGER:
                // stored in little-endian byte order
                value = new Integer(Integer.reverseBytes(headerStream.readInt()));
                break;
            case HEADER_TYPE_DOUBLE:
                // Read a long with correct byte ordering
                value = new Double(Double.longBitsToDouble(Long
                        .reverseBytes(headerStream.readLong())));
                break;
            default:
                throw new RuntimeException("invalid HeaderField.type ("
                        + field.type + ")");
        }

        this.properties.put(field.name, value);
        imageInfo.append(field.name).append(": ").append(value)
                .append("\n");
        return field.byteCount;
    }

    private void readProperties(DataInputStream stream) throws IOException
    {
        this.properties = new Hashtable();
        imageInfo = new StringBuffer();

        int headerBytesRead = 0;

        // the first field holds the file type
        HeaderField field = (HeaderField) HNC_HEADERS.get(0);
        headerBytesRead += readHeaderField(stream, field);

        if ("VARIAN_VA_INTERNAL_HNCU_1.0".equals(properties
                .get(field.name)))
        { // fill the fields
            for (int i = 1; i < HNC_HEADERS.size(); i++)
            {
                headerBytesRead += readHeaderField(stream,
                                                   (HeaderField) HNC_HEADERS
                                                           .get(i));
            }
            stream.readFully(new byte[HEADER_SIZE_HNC - headerBytesRead]); // skip padding
        } else if ("VARIAN_VA_INTERNAL_HNDU_1.0".equals(properties.get( field.name ) ) 
                  || "VARIAN_VA_INTERNAL_HND_1.0".equals( properties.get( field.name ) ) )

        { // fill the fields
            for (int i = 1; i < HND_HEADERS.size(); i++)
            {
                headerBytesRead += readHeaderField(stream,
                                                   (HeaderField) HND_HEADERS
                                                           .get(i));
            }
            stream.readFully(new byte[HEADER_SIZE_HND - headerBytesRead]); // skip padding
        }
    }

    /**
     * Read an old ACC-Headerformat Image (HNC type)
     * 
     * Maybe the usage of arrays of primitive types is faster than a long array.
     * Tests should be done.
     * 
     * @param stream
     *                InputStream, containing the cps-File
     * @param width
     *                Width of the picture
     * @param height
     *                Height of the picture
     * @return An array with all pixel-values, stored in double values
     * @throws IOException
     */
    private double[] readHnc(DataInputStream stream, int width, int height)
            throws IOException
    {
        double[] pixel = new double[width * height];
        short tempsh = 0;
        int max = Integer.MIN_VALUE;
        int min = Integer.MAX_VALUE;
        int tempint = 0;

        for (int i = 0; i < pixel.length; i++)
        {
            
            tempsh = Short.reverseBytes( stream.readShort() );
            
            //conversion, so that values are between 0 und 65535!
            tempint = 0x0000FFFF & tempsh;
            
            //find maximal value
            if (tempint > max)
            {
                max = tempint;   
            }
            //find minimal value
            if (tempint < min)
            {
                min = tempint;
            }
            pixel[i] = tempint;
        }

        return pixel;
    }

    /**
     * Read a uncompressed HND Frame
     * 
     * @param stream
     * @param width
     * @param height
     * @return
     * @throws IOException
     */
    private double[] readHndUncompressed(DataInputStream stream,
                                         int width,
                                         int height) throws IOException
    {

        double pixel[] = new double[width * height];
        long templong = 0, min = 4294967295L, max = 0L;

        for (int i = 0; i < pixel.length; i++)
        {
            templong = Integer.reverseBytes( stream.readInt() );
            
            templong &= 0xFFFFFFFFL;
            
            if (templong > max) 
            {
                max = templong;
            }
            if (templong < min)
            {
                min = templong;
            }
            
            pixel[i] = templong;
        }
        
        return pixel;
    }
    
    private double[] readHndCompressed(DataInputStream stream,
                                       int width,
                                       int height) throws IOException
    {
        byte pointertypes[] = new byte[(int) (width * (height - 1) / 4.0 + 0.5)];
        stream.readFully( pointertypes );

        double pixel[] = new double[width * height];
        long readlong[] = new long[pixel.length]; //cache for the TriplePointer Algorith

        long min = 4294967295L, max = 0, b;
        int ct = 0, c = 0, pointertype = 0;

        //set read values in the first row directly
        for (; c <= width && c < pixel.length; c++) //c=0 is a dummy to start the TriplePointer
        {
            b = Integer.reverseBytes( stream.readInt() );
            
            b &= 0xFFFFFFFFL;
            readlong[c] = b;
            pixel[c] = b;

            if (b > max)
            { //save maximum from first row
                max = b;
            }
            if (b < min)
            { //save minimum from first row
                min = b;
            }
        }

        //   read values for every pixel
        for (; c < pixel.length; c++)
        {
            pointertype = pointertypes[ct / 4]; // select Byte, in which the Type of the next point is
            pointertype = (0xFF & pointertype) >> ((ct % 4) * 2); // move the right bits to the first positions
            pointertype = 3 & pointertype; // remove later Bits, so only bits 1 and 2 stay

            switch (pointertype)
            {
                case 0: //byte
                {
                    b = stream.readByte(); //cast 8 bits to 32
                    break;
                }
                case 1: //short, 16 Bits
                {
                    b = Short.reverseBytes( stream.readShort() ); //cast 16 bits to 32
                    break;
                }
                case 2: //long, 32 Bits
                    b = Integer.reverseBytes( stream.readInt() );
                    break;
                default:
                    throw new RuntimeException( "Invalid pointer type" );
            }

            // difference plus prediction from the left, upper and upper-left pixels
            b = b - readlong[c - 1 - width]
                       + readlong[c - 1] + readlong[c - width];

            readlong[c] = b;
            pixel[c] = b;

            if (b > max)
            {
                max = b;
            } else if (b < min)
            {
                min = b;
            }

            ct++;
        } //end reading loop
        return pixel;
    }

    /**
     * Read a CPS-image and store image data in parsedimage This method starts
     * reading at the current position of the input stream
     * 
     * @param stream
     *                The input stream
     */
    private void readImage(DataInputStream stream) throws IOException
    {
        double[] pixel;

        // Number of pixels in image
        int width = ((Integer) this.properties.get("XSize")).intValue();// image width
        int height = ((Integer) this.properties.get("YSize"))
                .intValue(); // image height
        String type = (String) this.properties.get("FileType");

        if (width <= 0 || height <= 0
                || (long) width * (long) height > Integer.MAX_VALUE)
        {
            throw new RuntimeException("Invalid image size (" + width + "x"
                    + height + ")");
        }

        if ("VARIAN_VA_INTERNAL_HNCU_1.0".equals(type))
        { // old type,
            // uncompressed
            pixel = readHnc(stream, width, height);
        } else if ("VARIAN_VA_INTERNAL_HNDU_1.0".equals(type))
        { //old Type, uncompressed
            pixel = readHndUncompressed(stream, width, height);
        } else if ("VARIAN_VA_INTERNAL_HND_1.0".equals(type))
        { //new type, compressed
            pixel = readHndCompressed(stream, width, height);
        } else
        {
            throw new RuntimeException("Unknown Image Type");
        }

        parsedimage = pixel;

    }

    public double getGantry() {
        if (this.properties==null || this.properties.get( "CTProjectionAngle" ) == null) return 0;
        return ((Double)this.properties.get( "CTProjectionAngle" ));
    }
    
    public double getIDUPosLat() {
        if (this.properties==null || this.properties.get( "IDUPosLat" ) == null) return 0;
        return ((Double)this.properties.get( "IDUPosLat" ));
    }
    
    public double getSID() {
        // SID = 100 - IDUPosVrt (position of camera)
        if (this.properties==null || this.properties.get( "IDUPosVrt" ) == null) return 0;
        return 100-((Double)this.properties.get( "IDUPosVrt" ));
    }
    
    public double getGatingTimeTag()
    {
        if ( this.properties == null || this.properties.get( "GatingTimeTag" ) == null) return 0;
        return ( (Double) this.properties.get( "GatingTimeTag" ));
    }
    
    public double getRPMTimeMS()
    {
        if ( this.properties == null || this.properties.get( "RPMTimeMS" ) == null) return 0;
        return ( (Double) this.properties.get( "RPMTimeMS" ));
    }
    
    public double getRPMAmpMM()
    {
        if ( this.properties == null || this.properties.get( "RPMAmpMM" ) == null) return 0;
        return ( (Double) this.properties.get( "RPMAmpMM" ));
    }
    
    public double getRPMPhaseRad()
    {
        if ( this.properties == null || this.properties.get( "RPMPhaseRad" ) == null) return 0;
        return ( (Double) this.properties.get( "RPMPhaseRad" ));
    }
    
    public String getCreationTime()
    {
        if ( this.properties == null || this.properties.get( "CreationTime" ) == null)
        {
            return "";
        } else return ( (String) this.properties.get( "CreationTime" ) );
    }
    
    public String getUsefulHeader()
    {
        String head = "";
        if ( properties != null )
        {
            head += "ImageAcquisitionDate   " + properties.get( "CreationDate" ) + "\n";
            head += "BladeX1                " + ( (Double) properties.get( "BladeX1" ) ).doubleValue() + "\n";
            head += "BladeX2                " + ( (Double) properties.get( "BladeX2" ) ).doubleValue() + "\n";
            head += "BladeY1                " + ( (Double) properties.get( "BladeY1" ) ).doubleValue() + "\n";
            head += "BladeY2                " + ( (Double) properties.get( "BladeY2" ) ).doubleValue() + "\n";
            head += "IDUPosLng              " + ( (Double) properties.get( "IDUPosLng" ) ).doubleValue() + "\n";
            head += "IDUPosLat              " + ( (Double) properties.get( "IDUPosLat" ) ).doubleValue() + "\n";
            head += "IDUPosVrt              " + ( (Double) properties.get( "IDUPosVrt" ) ).doubleValue() + "\n";
            head += "SAD                    " + ( (Double) properties.get( "SAD" ) ).doubleValue() + "\n";
            head += "SID                    " + ( 100 - ( (Double) properties.get( "IDUPosVrt" ) ).doubleValue() ) + "\n";
            
            head += "PatientSupportAngle    " + ( (Double) properties.get( "PatientSupportAngle" ) ).doubleValue() + "\n";
            head += "CouchVrt               " + ( (Double) properties.get( "CouchVrt" ) ).doubleValue() + "\n";
            head += "CouchLng               " + ( (Double) properties.get( "CouchLng" ) ).doubleValue() + "\n";
            head += "CouchLat               " + ( (Double) properties.get( "CouchLat" ) ).doubleValue() + "\n";
            
            head += "IDUResolutionX         " + ( (Double) properties.get( "IDUResolutionX" ) ).doubleValue() + "\n";
            head += "IDUResolutionY         " + ( (Double) properties.get( "IDUResolutionY" ) ).doubleValue() + "\n";
            head += "XRayKV                 " + ( (Double) properties.get( "XRayKV" ) ).doubleValue() + "\n";
            head += "XRayMA                 " + ( (Double) properties.get( "XRayMA" ) ).doubleValue() + "\n";
            head += "XRayMS                 " + ( (Double) properties.get( "XRayMS" ) ).doubleValue() + "\n";
        }
        return head;
    }
}
