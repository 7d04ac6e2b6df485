/*
 * Maps the platform file interface onto java.io.File. It hands out fresh reader, writer and
 * random-access objects, checks whether paths are files or folders, copies and deletes single
 * files, creates and removes folder trees, and lists a folder's entries. Every operation builds
 * its own File from the given path, so FileMgr keeps no state and Open and Close do nothing.
 * Removal walks the tree through RecursiveRmDir, which orders children with DirectoryBeforeFile.
 * The parent-folder variants go through parentName first.
 */
package com.bratenor.cross.factories.file;

import com.bratenor.file.DirEntryElement;
import com.bratenor.file.DirEntryElementItf;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.RandomAccessFileItf;
import com.bratenor.file.ReadFileItf;
import com.bratenor.file.TCreateResult;
import com.bratenor.file.TDirEntryFilter;
import com.bratenor.file.TRemoveResult;
import com.bratenor.file.WriteFileItf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileMgr implements FileMgrItf{

    /**
     * Chunk size for CopyFile; a 2500-byte source is copied as 1024, 1024 and then 452 bytes.
     */
    private static final int BUFFER_SIZE = 1024;
    
    @Override
    public RandomAccessFileItf AllocateRandomAccessFile()
            throws OutOfMemoryError {
        // Each call returns a new object that is not yet open; the caller opens and closes it.
        return new WeFiRandomAccessFile();
    }

    @Override
    public ReadFileItf AllocateReadFile() throws OutOfMemoryError {
        return new ReadFile();
    }

    @Override
    public WriteFileItf AllocateWriteFile() throws OutOfMemoryError {
        return new WriteFile();
    }

    @Override
    public void Close() {
    }

    @Override
    public void CopyFile(String src, String dst) throws IOException, IllegalArgumentException {
        // Fails when src is missing or is a folder, because FileExists accepts only a regular
        // file.
        if (!FileExists(src))
        {
            throw new IOException("src file " + src + " not a file or does not exist on disk");
        }

        File dstFile = new File(dst);
        // An existing destination must be a regular file; a folder of that name stops the copy
        // before anything is written.
        if (dstFile.exists())
        {            	
            if (!dstFile.isFile())
            {
                throw new IOException("destination file " + dst + " is not a file");
            }            	
            dstFile.delete();
        }
        File srcFile = new File(src);

        // The input stream is opened before the try, so the finally always has it to close, even
        // when creating the output stream fails.
        InputStream in = new FileInputStream(srcFile);
        OutputStream out=null;

        try{
            out=new FileOutputStream(dstFile);
            // Copy file contents
            byte[] buf = new byte[BUFFER_SIZE];
            while (true)
            {
                int bytesRead = in.read(buf);
                // read returns -1 only at end of file, and each positive count is written as is,
                // so a short last chunk adds no padding.
                if (bytesRead == -1)
                    break;
                out.write(buf, 0, bytesRead);
            }
        }catch (IOException e) {
            // Rethrown unchanged; the catch is there only so that the finally closes both streams
            // on error.
            throw e;
        } finally{
            if (in!=null)
                in.close();
            if (out!=null)
                out.close();
        }
    }

    @Override
    public void DeleteFile(String fullName) throws IOException, IllegalArgumentException {
        File f = new File(fullName);
        // A missing file is not an error: nothing is deleted and no exception is thrown.
        if (f.exists())
        {
            if (!f.isFile())
            {
                throw new IOException("Cannot delete \"" + fullName + "\", because it is not a file");
            }
            f.delete();
        }
    }

    @Override
    public boolean FileExists(String fileName) throws IOException {
        File f = new File(fileName);
        return ( f.exists() && f.isFile() );
    }

    @Override
    public boolean FolderExists(String folderName) throws IOException {
        File f = new File(folderName);
        return (f.exists() && f.isDirectory());
    }

    @Override
    public void Open() throws IOException {
    }

    
    @Override
    public TCreateResult MkDir(String folderName) throws IOException,
            SecurityException {
        TCreateResult createResult = TCreateResult.CREATED_NOW;
        File f = new File(folderName);
        if (f.exists())
        {
            if (!f.isDirectory())
            {
                throw new IOException("Cannot create directory \"" + folderName + "\", because a file by this name exists");
            }
            createResult = TCreateResult.ALREADY_EXISTED;
        }
        else
        {            	
            // mkdirs also creates missing parents: for "logs/a/b" with only "logs" present, both a
            // and b are made and CREATED_NOW is returned.
            if (!f.mkdirs())
            {
                throw new IOException("Failed to create directory \"" + folderName + "\"");
            }
        }
        return createResult;
    }

    @Override
    public TCreateResult MkParentDir(String fileName) throws IOException,
            SecurityException {
        // Creates the folder that holds fileName; with '/' as separator, "data/x/f.txt" becomes
        // MkDir("data/x").
        return MkDir(parentName(fileName));
    }

    @Override
    public TRemoveResult RmDir(String folderName)
            throws IllegalArgumentException, SecurityException, IOException {
        TRemoveResult removeRes = TRemoveResult.DID_NOT_EXIST;
        File f = new File(folderName);
        if (f.exists())
        {
            if (!f.isDirectory())
            {
                throw new IOException("Cannot RmDir \"" + folderName + "\", because it is a file, not a directory");
            }
            // Deletes the folder with all its contents; a failure part-way through throws and
            // leaves whatever was not yet removed in place.
            RecursiveRmDir(f);
            removeRes = TRemoveResult.REMOVED;
        }
        return removeRes;
    }

    @Override
    public TRemoveResult RmParentDir(String fileName) throws IOException,
            SecurityException {
        // Removes the whole folder that holds fileName, including every other entry in it, not
        // only the file.
        return RmDir(parentName(fileName));
    }

    @Override
    public ArrayList<DirEntryElementItf> EnumFolderContents(String folderName,
            TDirEntryFilter filter) throws IOException {
        File f = new File(folderName);
        if (!f.exists())
        {
            throw new IOException("folder " + folderName + " does not exist");
        }
        if (!f.isDirectory())
        {
            throw new IOException(folderName + " is a not a directory object");            	
        }                        
        ArrayList<DirEntryElementItf> lst = new ArrayList<DirEntryElementItf>();
        String[] files = f.list();
        // A null or unknown filter leaves both flags false, so the result is empty. The single |
        // evaluates both sides but gives the same value as ||.
        boolean bGetFiles = (filter == TDirEntryFilter.ALLITEMS | filter == TDirEntryFilter.FILES_ONLY);            
        boolean bGetFolder = (filter == TDirEntryFilter.ALLITEMS | filter == TDirEntryFilter.DIRECTORIES_ONLY);
        // Entries come in File.list order, which Java does not promise to be sorted.
        for (String currentFile : files) {
            String fullPath = folderName+"/" + currentFile;
            File fileObj = new File(fullPath);
            boolean isDir = fileObj.isDirectory();
            boolean isFile = fileObj.isFile();
            // Entries that are neither a regular file nor a folder are never listed, whatever the
            // filter.
            if( (bGetFiles && isFile) || (bGetFolder && isDir) )
            {
                // Only the bare entry name is stored, not fullPath, so callers must join it with
                // folderName themselves.
                DirEntryElement element = DirEntryElement.Create(currentFile, isFile);
                lst.add(element);
            }
        }
        return lst;
    }

    /**
     * Depth-first removal: every descendant is handled before f itself. A folder that cannot be
     * listed or an entry that cannot be deleted ends the removal with an IOException.
     */
    protected void RecursiveRmDir(File f) throws SecurityException, IOException
    {
        File[] childArray =  f.listFiles();
        // listFiles gives null when f cannot be read as a folder; without this check the sort
        // below would throw a NullPointerException.
        if (childArray == null)
        {
            throw new IOException("Cannot list contents of \"" + f.getPath() + "\"");
        }
        // Arrays.sort on objects is stable, so entries of the same kind keep the order that
        // listFiles gave.
        Arrays.sort(childArray, new DirectoryBeforeFile());
        List<File> childList = Arrays.asList(childArray);

        // Sub-directories are removed first, then files, then the folder itself
        for (File child : childList)
        {
            if (child.isDirectory())
            {
                RecursiveRmDir(child);
            }
            else if (!child.delete())
            {
                throw new IOException("Failed to delete \"" + child.getPath() + "\"");
            }
        }                
        // By now every child is gone, which File.delete needs before it can remove a folder.
        if (!f.delete())
        {
            throw new IOException("Failed to delete directory \"" + f.getPath() + "\"");
        }
    }

    protected static String parentName(String name)
    {
        StringBuilder sb = new StringBuilder();
        // With '/' as separator, "a/b/c.txt" gives "a/b", and a bare "c.txt" has no separator and
        // gives the current folder "./".
        int pos = name.lastIndexOf(File.separatorChar);
        if (pos >= 0)
        {
            sb.append(name.substring(0, pos));
        }
        else
        {
            sb.append('.').append(File.separatorChar);
        }
        return sb.toString();
    }

    /**
     * Orders folders ahead of files: a folder against a file gives -1, a file against a folder
     * gives 1, and two of the same kind give 0.
     */
    class DirectoryBeforeFile implements Comparator<File> 
    {
        @Override
        public int compare(File first, File second) {
            if (first.isDirectory())
            {
                if (!second.isDirectory()) return -1;
            }
            else
            {
                if( second.isDirectory()) return 1;
            }           
            return 0;
        }
    };

    @Override
    public long GetLastModificationTimeInMillisSince1970UTC(String fullPath) throws IOException {
        File f=new File(fullPath);
        // File.lastModified returns 0 when the file does not exist or its time cannot be read, so
        // a missing path gives 0 rather than an exception.
        long lastModified= f.lastModified();
        return lastModified;
    }
}
