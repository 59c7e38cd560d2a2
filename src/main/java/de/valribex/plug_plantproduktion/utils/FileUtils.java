package de.valribex.plug_plantproduktion.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {

    public static void copyFile(FileInputStream fromFile, FileOutputStream toFile) throws IOException {
        // Create a channel for each stream
        FileChannel in = null;
        FileChannel out = null;
        try{
            in = fromFile.getChannel();
            out = toFile.getChannel();
            // Copy data from in to out
            in.transferTo(0, in.size(), out);
        }
        finally{
            // Close channels; the output channel is closed even if closing the input fails
            try{
                if(in != null){
                    in.close();
                }
            }
            finally{
                if(out != null){
                    out.close();
                }
            }
        }
    }
}
