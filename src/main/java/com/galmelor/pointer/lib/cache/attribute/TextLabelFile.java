/*
 * Converts a cache of text attribute records into a cache of label records, in place.
 * rewriteAsLabels reads every record of the current file and copies its angle, text and kind into
 * one writer built from the label styles. It writes each record to a temporary file beside the
 * original and then swaps that file in under the original path. Afterwards the same object points
 * at the new file through a fresh file handle and channel, and its index and data mappings are
 * rebuilt.
 */
package com.galmelor.pointer.lib.cache.attribute;

import app.layer.cache.attribute.text.data.TextAttributeReader;
import cache.AttributeCache;
import com.galmelor.pointer.lib.cache.bitmap.PixelBlockWriter;
import com.galmelor.pointer.lib.label.text.LabelStyleProvider;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TextLabelFile extends AttributeCache implements Closeable
{
    public TextLabelFile(final String path, int count, final AttributeType type, int recordSize)
    {
        super(path, count, type, recordSize);
    }

    public static TextLabelFile open(final String path)
    {
        return new TextLabelFile(path, 0, AttributeType.UNKNOWN, 0);
    }

    public void rewriteAsLabels(final LabelStyleProvider labelStyles) throws IOException
    {
        // Only a TEXTDATA cache can be converted; any other type throws before any file is
        // created.
        if (AttributeType.TEXTDATA != this.type) throw new IllegalStateException();

        final File current = new File(path);
        final File tempDir = current.getParentFile();

        final String name = current.getName();

        // The temp file is created in the same directory as the original. A trailing .ca is
        // stripped from the prefix because the suffix adds it back, so roads.ca gives roads
        // followed by generated characters and .ca. Names shorter than six characters keep their
        // whole name as the prefix.
        final File tempFile = File.createTempFile(name.endsWith(".ca") && name.length() >= 6 ? name.substring(0, name.length() - 3) : name, ".ca", tempDir);

        final AttributeCache at = new TextLabelFile(tempFile.getAbsolutePath(), count, AttributeType.TEXTLABEL, 0);
        try
        {
            final PixelBlockWriter w = new PixelBlockWriter(labelStyles);

            // Records are numbered from 1 to count inclusive.
            for (int n = 1; n <= count; n++)
            {
                final TextAttributeReader r = new TextAttributeReader(this.getData(n));

                // One writer is reused for every record, and all three fields are overwritten
                // before each write.
                w.angle = r.getAngle();
                w.path = r.getText();
                w.kind = r.getType();

                at.writeAttributeData(n, w);
            }
        }
        finally
        {
            at.close();
        }

        // This file is closed before it is deleted and replaced by the temp file.
        this.close();

        if (!current.delete()) throw new IOException("Can not delete TextData file.");
        if (!tempFile.renameTo(current)) throw new IOException("Can not rename TextLabels temp file.");

        // The old handle was closed above, so the file and channel are reopened on the renamed
        // file and the mappings are rebuilt from it.
        this.file = new RandomAccessFile(current, "rw");
        this.channel = this.file.getChannel();

        this.remapIndex();
        this.remapData();
    }
}
