/*
 * Reads whitespace-separated floats from a fixed file path, rounds each to the nearest integer and
 * prints a tab-separated count for each rounded value in ascending order.
 */
package org.veltelix.assembly;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

public class RoundResultsOfHistogram {

    public static void main(String[] args) throws FileNotFoundException {
        File input = new File("/usr/local/scratch/someuser/mdvero_chiSqValues_All.csv");
        Scanner scanner = new Scanner(input);
        Map<Integer, Integer> histogram = new TreeMap<Integer, Integer>();
        // Stops at the first token that is not a float. Math.round rounds halves up, so 2.5
        // becomes 3 and -2.5 becomes -2.
        while(scanner.hasNextFloat()){
            float next = scanner.nextFloat();
            Integer rounded = Math.round(next);
            if(histogram.containsKey(rounded)){
                histogram.put(rounded, histogram.get(rounded)+1);
            }else{
                histogram.put(rounded, 1);
            }
        }
        scanner.close();
        for(Map.Entry<Integer, Integer> entry : histogram.entrySet()){
            System.out.println(entry.getKey() +"\t"+ entry.getValue());
        }
    }

}
