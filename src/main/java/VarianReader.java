import java.io.FileNotFoundException;

public class VarianReader {

    public static void main(String[] args) throws FileNotFoundException {

        // Constructs a CPS_Reader for the file named by the first argument, or for one fixed
        // file path when none is given, and discards the object.
        new CPS_Reader(
                args.length > 0 ? args[0] : "/Users/sampleuser/Documents/MATLAB/MatlabData/Projections.cps",
                1);

    }

}
