import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLConnection;

/*
 * This class is used for debugging purposes
 */
public class Debug {
    
    /**
     * Reads the whole response of the connection and discards it.
     */
    public void DebugReader(URLConnection scriptcon, String pagetype) throws IOException
    {
        // Reads lines to the end of the stream, consuming the whole response without keeping it.
        BufferedReader in = new BufferedReader(new InputStreamReader(
                scriptcon.getInputStream()));
        String inputLine;
        
        try {
            while ((inputLine = in.readLine()) != null) {
            }
        } finally {
            in.close();
        }
    }

    public void DebugDeleteFile(String filename)
    {
        File file = new File(filename);
        // A missing file makes delete return false without throwing.
        file.delete();
    }
}
