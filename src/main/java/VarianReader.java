import java.io.FileNotFoundException;

public class VarianReader {

    int ii = 1;

    public static void main(String[] args) throws FileNotFoundException {

        // Constructs a CPS_Reader for one fixed file path and discards the object.
        new CPS_Reader(
                "/Users/sampleuser/Documents/MATLAB/MatlabData/Projections.cps",
                1);

    }

}
