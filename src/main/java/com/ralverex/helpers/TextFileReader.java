/*
 * Reads a text file line by line into a StringBuilder, appending the separator after every line,
 * including the last.
 */
package com.ralverex.helpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class TextFileReader
{
    public static StringBuilder readFileToString(File file, boolean showStack){
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            StringBuilder sb = new StringBuilder();
            String line;
            String fsep = System.getProperty("line.separator");
            if (fsep == null) {
                fsep = "/n";
            }

            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append(fsep);
            }

            return sb;

        } catch (Exception e) {
            e.printStackTrace();

            StringBuilder sb = null;

            if (showStack) {
                sb = new StringBuilder(e.toString());
            }

            return sb;
        } finally {
            // The reader is closed on both the success and failure paths.
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
