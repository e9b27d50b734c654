/*
 * Static helpers for files: finding and creating an app directory on external storage, reading
 * whole files, line ranges or streams into strings, writing text or bytes to external files or to
 * app-private storage, copying files and closing streams. Failures are logged through AppLog or
 * Log and come back as null, an empty or partial string, or false, so callers must test the return
 * value rather than catch exceptions. readFile and readInternalText both go through readStream,
 * which also closes the stream it is given.
 */
package net.ixletro.android.zoom;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;

public class FileUtils
{
    public static File getSdCardDir()
    {
        // Only the MEDIA_MOUNTED state yields the directory; any other state, including a card
        // mounted read-only, gives null, which getZoomDir treats as no card.
        return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) ?
                Environment.getExternalStorageDirectory(): null;
    }
    
    /**
     * Returns null if creation failed 
     */
    public static File getZoomDir(final String dirName, final boolean avoidMediaScan)
    {
        // Builds <external root>/Zoom/<dirName> and returns that subdirectory rather than Zoom
        // itself; for example, dirName "cache" gives .../Zoom/cache. mkdirs also creates Zoom when
        // it is missing, and the result is null when there is no mounted card or the directory
        // could not be made.
        File zoomDir = null;
        final File sdCardDir = FileUtils.getSdCardDir();
        if (sdCardDir == null)
            AppLog.debug("MyFile", "no sd");
        else {
            zoomDir = new File(sdCardDir, "Zoom");
            final File subDir = new File(zoomDir, dirName);
            // Existence is checked before mkdirs, so the .nomedia step below can tell a directory
            // made by this call from one that was already there.
            final boolean existed = subDir.exists();
            if ((!existed) && 
                (!subDir.mkdirs())) {
                    AppLog.warn("MyFile", "failed mkdir " + subDir.toString());
                    zoomDir = null;
            } else {
                // .nomedia is only created along with a new directory
                if (avoidMediaScan && !existed) {
                    final File nomediaFile = new File(subDir, ".nomedia");
                    try {
                        // A failure here is only logged and the directory is still returned; a
                        // false result from createNewFile is not checked.
                        nomediaFile.createNewFile();
                    } catch (IOException e) {
                        AppLog.logException("MyFile", "creating .nomedia:", e);
                    }
                }
                
                zoomDir = subDir;
            }
        }
        
        return zoomDir;
    }
    
    public static String readFile(final File file)
    {
        // Null only when the file cannot be opened; read errors inside readStream give the text
        // read so far instead. Bytes are decoded with the platform default charset.
        String fileString = null;
        
        try {
            fileString = FileUtils.readStream(new InputStreamReader(new FileInputStream(file)));
        } catch (FileNotFoundException e) {
            AppLog.warn("MyFile", file.toString() + " doesn't exist");
        }
        
        return fileString;
    }
    
    public static String readFileLines(final File file, final int firstLine, final int numLines)
    {
        final StringBuilder stringBuilder = new StringBuilder();
        
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            
            String line;
            // If firstLine + numLines overflows to a negative int, the loop body never runs and
            // the result is empty.
            for (int lineNum =0;lineNum < firstLine + numLines;lineNum++) {
                line = reader.readLine();
                if (line == null)
                    break;
                else if (lineNum >= firstLine)
                    stringBuilder.append(line).append("\n");
            }
        } catch (FileNotFoundException e) {
            AppLog.logThrowable("MyFile", "fileToStringByLines: " + file, e);
        } catch (IOException e) {
            AppLog.logThrowable("MyFile", "fileToStringByLines: " + file, e);
        } finally {
            if (reader != null)
                closeReader(reader);
        }
        
        return stringBuilder.toString();        
    }
    
    public static String readStream(final InputStreamReader isReader)
    {
        // Never returns null: an empty stream gives "", and an IOException mid-read is logged and
        // ends reading with whatever was already appended.
        final StringBuffer theString = new StringBuffer(8192+1);
        BufferedReader reader = null;
        
        try {
            reader = new BufferedReader(isReader, 8192);
            final char[] buf = new char[8192];
            int numRead;
            do {
                // Each call fills at most 8192 chars; -1 marks end of stream, and only the numRead
                // chars actually filled are appended.
                numRead = reader.read(buf);
                if (numRead == -1) 
                    break;
                theString.append(buf, 0, numRead);
            } while (true);
        } catch (IOException e) {
            AppLog.error("MyFile", e.getMessage());
        } finally {
            if (reader != null)
                try {
                    // Closing the BufferedReader also closes the passed InputStreamReader and its
                    // underlying stream, so callers cannot reuse that stream afterwards.
                    reader.close();
                } catch (IOException e) {
                    AppLog.logThrowable("MyFile", "ISRToString, close reader", e);
                }
        }
        return theString.toString();
    }
    
    public static String sanitizeFileName(final String fileName)
    {
        // Each char that is not a letter, digit or '.' becomes '_', so the length is kept: "my
        // file?.txt" becomes "my_file_.txt". Letters and digits outside ASCII pass through, since
        // Character.isLetterOrDigit accepts them.
        final StringBuilder stringBuilder = new StringBuilder(fileName.length());
        char c;
        for (int ci=0;ci<fileName.length();ci++) {
            c = fileName.charAt(ci);
            if (Character.isLetterOrDigit(c) ||
                (c == '.'))
                stringBuilder.append(c);
            else
                stringBuilder.append("_");
        }
        
        return stringBuilder.toString();        
    }
    
    public static boolean fileExists(final Context context, final String fileName)
    {
        // Looks the name up in the app's private file list; -1 from Utils.indexOfString is read as
        // absent.
        return (Utils.indexOfString(fileName, context.fileList()) != -1);
    }

    static public boolean writeInternalText(final Context context, final String theString, final String fileName, final int mode)
    {
        // mode goes straight to openFileOutput, for example Context.MODE_PRIVATE to replace the
        // file or Context.MODE_APPEND to add to it. true is returned only after write, flush and
        // close all succeed; text is encoded with the platform default charset.
        boolean ok = false;
        
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(fileName, mode);
            final OutputStreamWriter osw  = new OutputStreamWriter(fos);
            osw.write(theString);
            osw.flush();
            osw.close();
            ok = true;
        } catch (Exception e) {
            Log.e("MyFile", e.getMessage());
            // On any exception the raw stream is closed here, since the writer wrapping it is not
            // closed on this path.
            closeOutputStream(fos);
        }
    
        return ok;
    }

    public static boolean writeInternalBytes(final Context context, final byte[] fileData, final String fileName)
    {
        // Always opens with MODE_PRIVATE and replaces existing content. Any exception gives false.
        boolean ok = true;
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(fileData);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            AppLog.logThrowable("MyFile", e.getMessage(), e);
            closeOutputStream(fos);
            ok = false;
        }

        return ok;
    }
    
    public static boolean copyFile(final File sourceFile, final File destFile)
    {
        // Copies sourceFile into destFile, creating or truncating destFile. The result is true
        // only when every byte was copied and both streams closed without error, so a copy whose
        // output close throws still returns false.
        boolean ok = false;
        
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(sourceFile);
            out = new FileOutputStream(destFile);

            // Transfer bytes from in to out
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0)
                out.write(buf, 0, len);

            ok = true;
        } catch (Exception e) {
            AppLog.logException("MyFile", "copy " + sourceFile + " to " + destFile, e);
        } finally {
            // in or out is still null here if opening failed; the close helpers accept null and
            // report success for it.
            if (!closeInputStream(in)) ok = false;
            if (!closeOutputStream(out)) ok = false;
        }
        
        return ok;
    }

    public static boolean closeInputStream(final InputStream is)
    {
        // A null stream counts as a successful close; false comes back only when close throws
        // IOException.
        boolean closeOk = true;
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                AppLog.logThrowable("MyFile", "failed to close input stream", e);
                closeOk = false;
            }
        }

        return closeOk;
    }

    private static boolean closeOutputStream(final OutputStream os)
    {
        // Same contract as closeInputStream, for output streams; the write methods use it on their
        // failure paths and copyFile in its finally block.
        boolean closeOk = true;
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                AppLog.logThrowable("MyFile", "failed to close output stream", e);
                closeOk = false;
            }
        }

        return closeOk;
    }

    public static boolean closeReader(final Reader reader)
    {
        // Same null-tolerant contract as closeInputStream; readFileLines calls it from its finally
        // block.
        boolean closeOk = true;
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                AppLog.logThrowable("MyFile", "failed to close reader", e);
                closeOk = false;
            }
        }

        return closeOk;
    }

    public static boolean writeFileText(final String source, final File outputFile, boolean appendText)
    {
        // appendText true adds to the end of outputFile, false truncates it first; text uses the
        // platform default charset.
        boolean ok = false;
        
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(outputFile, appendText), 8192);
            bw.write(source);
            ok = true;
        } catch(IOException e) {
            Log.w("MyFile", e.toString());
        } finally {
            if (bw != null) 
                try {
                    // Close flushes the 8192-char buffer, so a close failure may mean the text
                    // never reached the file, which is why it turns ok back to false.
                    bw.close();
                } catch (IOException e) {
                    AppLog.logThrowable("MyFile", "stringToFile, close", e);
                    ok = false;
                }
        }   

        return ok;
    }
    
    public static boolean writeFileBytes(final byte[] data, final File file)
    {
        boolean ok = false;
        
        FileOutputStream fos = null;
        try {
            // The false flag truncates any existing content before the whole array is written.
            fos = new FileOutputStream(file, false);
            fos.write(data);
            fos.flush();
            fos.close();
            ok = true;
        } catch (Exception e) {
            AppLog.logThrowable("MyFile", e.getMessage(), e);
            closeOutputStream(fos);
        }

        return ok;
    }
    
    static public String readInternalText(final Context context, final String fileName)
    {        
        // Null when the private file does not exist and also when any other exception occurs;
        // otherwise the full text from readStream, which is never null.
        String fileString = null;

        try {
            final FileInputStream fis = context.openFileInput(fileName);
            fileString = readStream(new InputStreamReader(fis));
        } catch (FileNotFoundException e) {
            AppLog.debug("MyFile", "fisToString, fnf " + fileName);
        } catch (Exception e) {
        }
    
        return fileString;
    }
     
    static public boolean isHtmlName(final String fileName)
    {
        // The suffix test is case-sensitive: "index.html" and "a.htm" match, "INDEX.HTML" does
        // not.
        return fileName.endsWith(".html") ||
        fileName.endsWith(".htm");
    }

}
