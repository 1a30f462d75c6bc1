// Stand-in for the time-series host program, which is not rebuilt here: it only joins the plug-in
// to the stand-in library the way the host does, to import a UM Aquo CSV file and export it again.
package host;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import nl.alrovo.umaquo.timeseriesparsers.UmAquoCsvTimeSeriesParser;
import nl.alrovo.umaquo.timeseriesserializers.UmAquoCsvTimeSeriesSerializer;
import nl.wldelft.util.io.FileVirtualOutputDir;
import nl.wldelft.util.io.LineReader;
import nl.wldelft.util.io.LineWriter;
import nl.wldelft.util.timeseries.DefaultTimeSeriesContent;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class UmAquoHost
{
    private UmAquoHost()
    {
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length != 2)
        {
            System.err.println("Usage: UmAquoHost <input.csv> <output.csv>");
            System.exit(2);
        }

        // Without it log4j drops the plug-in's warnings; its debug lines would bury the output.
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(Level.INFO);

        final File inputFile = new File(args[0]);
        final DefaultTimeSeriesContent store = new DefaultTimeSeriesContent();
        final Reader reader = new InputStreamReader(new FileInputStream(inputFile), "UTF-8");
        try
        {
            new UmAquoCsvTimeSeriesParser().parse(new LineReader(reader, inputFile.getName()), inputFile.getName(), store);
        }
        finally
        {
            reader.close();
        }

        for (int i = 0; i < store.getTimeSeriesCount(); i++)
        {
            store.setTimeSeriesIndex(i);
            System.out.println(store.getTimeSeriesHeader() + " values=" + store.getContentTimeCount());
        }

        // The serializer names the _loc.csv file after the output file, inside the same folder.
        final File outputFile = new File(args[1]).getAbsoluteFile();
        final FileVirtualOutputDir outputDir = new FileVirtualOutputDir(outputFile.getParentFile());
        final UmAquoCsvTimeSeriesSerializer serializer = new UmAquoCsvTimeSeriesSerializer();
        serializer.setVirtualOutputDir(outputDir);
        final LineWriter writer = new LineWriter(outputDir.getWriter(outputFile.getName()), outputFile.getName());
        try
        {
            serializer.serialize(store, writer, outputFile.getName());
        }
        finally
        {
            writer.close();
        }
    }
}
