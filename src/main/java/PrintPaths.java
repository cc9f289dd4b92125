/*
 * Lists the entries of one fixed directory and prints their absolute paths, one per line, in
 * sorted order.
 */
import java.io.File;
import java.util.Set;
import java.util.TreeSet;

public class PrintPaths {

    public static void main(String[] args) {
        File dir = new File("/usr/local/projects/BIOINFO/ASSEMBLY/AtlanticSalmon/ASSEMBLY/someuser/CA_20120119");

        // A TreeSet keeps the paths in natural string order and drops duplicates.
        Set<String> paths = new TreeSet<String>();
        for(File f : dir.listFiles()){
            paths.add(f.getAbsolutePath());
        }

        for(String path : paths){
            System.out.println(path);
        }
    }
}
