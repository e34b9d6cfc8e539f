package drateza.cpr;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import drateza.MainApplication;

/**
 * FileHandler.java
 * <p>
 * Handles file access
 */
public class FileHandler {

    /**
     * Every path in this class is built as folderPath + name, so changing this value moves all of
     * them together.
     */
    private static final String folderPath = "";

    /**
     * Receives a file path and returns the contents of the file as a string
     *
     * @param fileName - the file path and name
     * @return - the file's content as a string or null if the file does not exist
     */
    public String Read_File2String(String fileName) {
        File f = new File(folderPath + fileName);

        // Lines are joined with no separator, so a file holding "a" and "b" gives "ab". An
        // existing file that fails to read gives an empty string, not null.
        StringBuffer content = new StringBuffer();
        if (f.exists()) {
            try {
                List<String> list = Files.readAllLines(Paths.get(folderPath + fileName));
                for (String s : list) {
                    content.append(s);
                }
            } catch (IOException ex) {
                MainApplication.log.error(ex.getMessage());
            }

            return content.toString();
        } else {
            return null;
        }
    }

    /**
     * Same as Read_File2String, but "\r\n" follows every line including the last: "a", "b" gives
     * "a\r\nb\r\n". Returns null if the file does not exist.
     */
    public String Read_File2String_WithNewlineCharacters(String fileName) {
        File f = new File(folderPath + fileName);

        StringBuffer content = new StringBuffer();
        if (f.exists()) {
            try {
                List<String> list = Files.readAllLines(Paths.get(folderPath + fileName));
                for (String s : list) {
                    content.append(s + "\r\n");
                }
            } catch (IOException ex) {
                MainApplication.log.error(ex.getMessage());
            }

            return content.toString();
        } else {
            return null;
        }
    }

    /**
     * Receives a file path and returns the contents of the file as an array of strings
     *
     * @param fileName - the file path and name
     * @return - the file's content as an array of strings or null if the file does not exist (or cannot be read)
     */
    public List<String> Read_File2ArrayString(String fileName) {
        File f = new File(folderPath + fileName);

        // Stays null if reading fails, so callers get null both for a missing file and for a read
        // error.
        List<String> list = null;
        if (f.exists()) {
            try {
                list = Files.readAllLines(Paths.get(folderPath + fileName));
            } catch (IOException ex) {
                MainApplication.log.error(ex.getMessage());
            }
            return list;
        } else {
            return null;
        }
    }

    /**
     * Returns the absolute paths of entries in dirPath whose names start with fileNameStart,
     * oldest modification time first. Returns null if dirPath is not a directory. dirPath is used
     * without folderPath.
     */
    public List<String> Read_Filenames2ArrayString(String dirPath, final String fileNameStart) {
        List<String> list = null;

        File dir = new File(dirPath);
        if (!dir.isDirectory())
            return null;

        list = new ArrayList<String>();

        // Anonymous inner class for the filename filter
        FilenameFilter nameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.startsWith(fileNameStart))
                    return true;
                else
                    return false;
            }
        };

        File[] filesList = dir.listFiles(nameFilter);
        // Sort files from oldest to newest.
        Arrays.sort(filesList, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Comparing boxed longs avoids the overflow that subtracting two timestamps and
                // casting to int could cause. Ties keep listFiles order because Arrays.sort on
                // objects is stable.
                return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
            }
        });

        for (int i = 0; i < filesList.length; i++) {
            list.add(filesList[i].getAbsolutePath());
        }
        return list;
    }

    /**
     * Writes a <b>single string</b> to a file (does not include any type of formatting)
     *
     * @param fileName - the file path and name on the disk into which the data will be written
     * @param data     - the data to be written to the file
     */
    public void Write_String2File(String fileName, String data) {
        File f = new File(folderPath + fileName);
        // The data goes to a temporary file that replaces the old file only once it is written
        // and synced, so a failed write leaves the old file as it was.
        File tmp = new File(folderPath + fileName + ".tmp");

        FileOutputStream fos = null;
        FileDescriptor fd = null;
        try {
            fos = new FileOutputStream(tmp);
            // The descriptor is kept so sync() can force the written bytes to the storage device
            // before close.
            fd = fos.getFD();

            // The text is always written as UTF-8, whatever the platform default is.
            byte[] b = data.getBytes("UTF-8");
            fos.write(b);
            fos.flush();

            // DISC SYNC here.
            fd.sync();
            Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            // Failures are only printed, and the caller gets no signal; the old file is kept.
            e.printStackTrace();
            tmp.delete();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    Logger.getLogger(FileHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Writes several strings to a file (does not include any type of formatting) - each string is stored in a new line
     *
     * @param fileName - the file path and name on the disk into which the data will be written
     * @param data     - the data strings to be written to the file - one string per line
     */
    public void Write_ArrayString2File(String fileName, List<String> data) {
        File f = new File(folderPath + fileName);
        // Written to a temporary file first, as in Write_String2File.
        File tmp = new File(folderPath + fileName + ".tmp");

        int len = 0;
        int i = 0;

        FileOutputStream fos = null;
        FileDescriptor fd = null;
        // A null list throws here, outside the try, so it reaches the caller.
        len = data.size();
        try {
            fos = new FileOutputStream(tmp);
            fd = fos.getFD();
            for (i = 0; i < len; i++) {

                // Each entry ends with "\n", not the "\r\n" used by
                // Read_File2String_WithNewlineCharacters. Every line is synced on its own.
                byte[] b = data.get(i).concat("\n").getBytes("UTF-8");
                fos.write(b);
                fos.flush();

                // DISC SYNC here.
                fd.sync();
            }
            Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            e.printStackTrace();
            tmp.delete();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    Logger.getLogger(FileHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }


    public void DeleteFile(String fileName) {
        File f = new File(folderPath + fileName);
        if (f.exists()) {
            f.delete();

            MainApplication.Debug("DELETED FILE: " + fileName);
        }
    }

    public boolean FileExists(String fileName) {
        File f = new File(folderPath + fileName);
        return f.exists();
    }

    /**
     * mkdir creates only the last level. A missing parent, or a plain file at this path, makes it
     * fail and log an error.
     */
    public void CreateDir_If_DoesNot_Exists(String dirName) {
        File f = new File(folderPath + dirName);

        if (f.exists() && f.isDirectory())
            return;

        if (f.mkdir())
            MainApplication.Debug("Created directory: " + dirName);
        else
            MainApplication.DebugError("Failed to create directory: " + dirName);
    }

    /**
     * Keeps at most maxKeep files in dirPath named fileNameStart + dateF text + fExtension,
     * deleting those with the earliest parsed dates. dirPath must end with a separator, because
     * names are rebuilt by concatenation.
     */
    public void RemoveOldestFiles(String dirPath, final String fileNameStart, int maxKeep, SimpleDateFormat dateF, String fExtension) {
        int filesDiff = 0;

        File folder = new File(dirPath);

        MainApplication.Debug("Removing oldest files starting by: " + dirPath + fileNameStart);

        // Anonymous inner class for the filename filter
        FilenameFilter nameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.startsWith(fileNameStart))
                    return true;
                else
                    return false;
            }
        };

        File[] filesList = folder.listFiles(nameFilter);
        if (filesList == null || filesList.length <= 0) {
            MainApplication.Debug("Nothing done with files starting with: " + dirPath + fileNameStart);
            return;
        }

        if (filesList.length > maxKeep) {

            // Parse dates.
            List<Date> datesList = new ArrayList<Date>();

            for (File f : filesList) {
                try {
                    // Strips the prefix and extension: "log_010224.txt" with "log_" and ".txt"
                    // leaves "010224". A name shorter than both together throws, and the catch
                    // below handles it.
                    String tmp = f.getName().substring(fileNameStart.length(), f.getName().length() - fExtension.length());

                    Date date = dateF.parse(tmp);
                    datesList.add(date);
                } catch (ParseException pe) {
                    // Cannot parse
                    MainApplication.DebugError("ERROR: Removing Oldest Files. [PARSE] " + pe.toString());
                } catch (Exception exp) {
                    MainApplication.DebugError("ERROR: Removing Oldest Files." + exp.toString());
                }
            }

            // Now sort.
            Collections.sort(datesList);

            // Files whose names did not parse still count here but are never deleted. Example: 12
            // matching files with maxKeep 10 gives 2 deletions.
            filesDiff = filesList.length - maxKeep;

            String tmp;
            // The isEmpty check stops early when fewer dates parsed than files need deleting.
            for (int i = 0; i < filesDiff && !datesList.isEmpty(); i++) {
                // The name is rebuilt from the parsed date, so it matches only if dateF.format
                // reproduces the original text exactly. Otherwise the "doesn't exist" branch is
                // taken.
                tmp = dirPath + fileNameStart + dateF.format(datesList.get(0)) + fExtension;
                datesList.remove(0);
                File file = new File(tmp);
                if (file.exists()) {
                    file.delete();
                    MainApplication.Debug("File " + tmp + " DELETED!");
                } else {
                    MainApplication.Debug("File " + tmp + " doesn't exist.");
                }
            }

        } else {
            MainApplication.Debug("There are " + filesList.length + " (<=" + maxKeep + ") files starting like that. No need to remove.");
            return;
        }

    }

}
