// Stand-in for the time-series host's library, which no registry serves: the output dir that the
// host hands in, over a folder of files.
package nl.wldelft.util.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;

public class FileVirtualOutputDir implements VirtualOutputDir
{
    private final File dir;

    public FileVirtualOutputDir(File dir)
    {
        this.dir = dir;
    }

    @Override
    public void delete(String name) throws IOException
    {
        Files.deleteIfExists(new File(dir, name).toPath());
    }

    @Override
    public Writer getWriter(String name) throws IOException
    {
        return new OutputStreamWriter(new FileOutputStream(new File(dir, name)), "UTF-8");
    }
}
