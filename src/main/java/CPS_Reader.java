import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PushbackInputStream;

public class CPS_Reader
{
    public static final byte[] HND_COMPRESSED_IDENTIFIER = "VARIAN_VA_INTERNAL_HND_1.0"
                                                               .getBytes();
    private PushbackInputStream cpsStream = null;
    private byte[] buffer;
    private HNC_HND_Reader imageReader;
    private int framecounter;
    private int bufferLength;
    private int bufferIndex;
    private boolean hasmoreframes = true;
    private int start;
    private boolean firstrun = true;
    private String pathname;

    /**
     * The constructor of this class
     * 
     * @param filepath
     *                The pathname of the referenced data file
     * @param start
     *                The position of the index file to start reading at
     */
    public CPS_Reader(String filepath, int start) throws FileNotFoundException {
        this.pathname = filepath;
        this.start = start;
        init();
    }

    public CPS_Reader() {
        //initialise the local class variable
        imageReader = new HNC_HND_Reader();
    }

    public double[] getHNC_HND(String path) throws FileNotFoundException,
                                                   IOException
    {
        //        read a streamline
        DataInputStream stream = new DataInputStream(new BufferedInputStream(new FileInputStream(
                                                                                 path),
                                                             1048576));
        //read a picture      
        try
        {
            return imageReader.readStream(stream);
        } finally
        {
            stream.close();
        }
    }

    /**
     * Opens the referenced data file, initialises the input stream and
     * imageReaders
     * 
     * @throws FileNotFoundException
     */
    private void init() throws FileNotFoundException {
        File cpsFile = new File(pathname);
        cpsStream = new PushbackInputStream(new FileInputStream(cpsFile),
                                            9*1024*1024);
        imageReader = new HNC_HND_Reader();
        
        buffer = new byte[9 * 1024 * 1024];
        bufferLength = 0;
        bufferIndex = 0;
        framecounter = 1;
        firstrun = true;
    }
    
    public byte[] getByte()
    {
        byte[] buffer = new byte[10];
        buffer[0] = (byte) 10;
        buffer[5] = (byte) 200;
        buffer[9] = (byte) 254;
        return buffer;
    }
    
    public double[] getNextFrame() throws FileNotFoundException, IOException
    {
        if (firstrun)
        { //read past the frames before start
            firstrun = false;
            while (framecounter < start && hasmoreframes)
            {
                getNextFrameInternal();
            }
        }
        return getNextFrameInternal();
    }

    /**
     * Returns the next frame of the referenced data file. Thus, it can be used
     * in a loop to load all frames step-by-step. It returns null if the end of
     * the file is reached.
     * 
     * @return A double array containing the pixel values of the next frame; or
     *         null, if there was an error
     */
    private double[] getNextFrameInternal() throws IOException {
        if (bufferLength < 0) //end of file
        {  
            if (cpsStream != null)
            {
                cpsStream.close();
                cpsStream = null;
            }
            if (imageReader != null)
            {
                imageReader = null;
            }
            hasmoreframes = false;
            return null;
        } else if (bufferLength == bufferIndex)
        { //buffer end
            bufferLength = cpsStream.read(buffer);
            bufferIndex = 0;
        }

        while ( bufferIndex < bufferLength ) //small chance, image start is scattered over buffers
        {
            int matchLength = 0;
            //find the maximum part of the Identifiers that matches
            while (bufferIndex + matchLength < bufferLength //not yet end of buffer
                   && matchLength < HND_COMPRESSED_IDENTIFIER.length //didn't find identifier yet
                   && buffer[bufferIndex + matchLength] == HND_COMPRESSED_IDENTIFIER[matchLength])
            {
                matchLength++;
            }
            if (bufferIndex + matchLength == bufferLength) //couldn't find identifier till end of buffer
            { 
                //push the partial identifier back so the next read starts with it
                System.out.println("unread " + bufferIndex + matchLength);
                cpsStream.unread( buffer, bufferIndex, matchLength );
                bufferLength -= matchLength;
                continue;
            } else if (matchLength == HND_COMPRESSED_IDENTIFIER.length) //found the identifier
            { 
                //   reset input Stream to the beginning of the identifier, also reset buffer
                cpsStream.unread( buffer, bufferIndex, bufferLength
                                                        - bufferIndex );
                bufferLength = bufferIndex;
                DataInputStream hndStream = new DataInputStream( cpsStream );
                double[] currentImage = imageReader.readStream( hndStream );
                
                framecounter++;
                return currentImage;
            } else
            // didn't read complete identifier -> start reading at the end of idetifier next time.
            {
                if (matchLength > 0)
                    bufferIndex = bufferIndex + matchLength;
                else
                    //didn't read one byte -> go on
                    bufferIndex++;
            }
        }
        return null;
    }

    public boolean hasMoreFrames()
    {
        return hasmoreframes;
    }
    
    /**
     * Return the gantry position of the latest frame.
     */
    public double getGantry()
    {
        if ( imageReader != null )
        {
            return imageReader.getGantry();
        } else {
            return 0;
        }
    }
    
    public double getSID()
    {
        if (imageReader != null)
        {
           return imageReader.getSID();
        } else {
            return 0;
        }
    }
    
    public double getIDUPosLat()
    {
        if (imageReader != null)
        {
            return imageReader.getIDUPosLat();
        } else {
            return 0;
        }
    }
    
    public String getCreationTime()
    {
        if ( imageReader != null )
        {
            return imageReader.getCreationTime();
        } else {
            return "";
        }
    }
    public double getTimeStamp()
    {
        if ( imageReader != null )
        {
            return imageReader.getGatingTimeTag();
        } else {
            return 0;
        }
    }
    
    public double getRPMTimeMS()
    {
        if ( imageReader != null )
        {
            return imageReader.getRPMTimeMS();
        } else {
            return 0;
        }
    }
    
    public double getRPMAmpMM()
    {
        if ( imageReader != null )
        {
            return imageReader.getRPMAmpMM();
        } else {
            return 0;
        }
    }

    public double getRPMPhaseRad()
    {
        if ( imageReader != null )
        {
            return imageReader.getRPMPhaseRad();
        } else {
            return 0;
        }
    }

    
    public String getHeader()
    {
        if (imageReader != null)
        {
            return imageReader.getUsefulHeader();
        } else {
            return "";
        }
    }
}
