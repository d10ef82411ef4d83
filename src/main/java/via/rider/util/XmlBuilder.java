/*
 * Builds an XML string with Android's XmlSerializer, which writes into an in-memory StringWriter.
 * Callers chain startTag, writeElement and endTag and must keep the tags balanced themselves. The
 * result is read through toString, which flushes first.
 */
package via.rider.util;

import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class XmlBuilder {
    private XmlSerializer serializer;
    private StringWriter writer;
    private String namespace;

    public XmlBuilder(@Nullable String namespace) throws IOException {
        serializer = Xml.newSerializer();
        writer = new StringWriter();
        serializer.setOutput(writer);
        // A null or empty namespace becomes the empty string, and every tag is written with this
        // one namespace.
        this.namespace = TextUtils.isEmpty(namespace) ? "" : namespace;
    }

    public XmlBuilder writeElement(@NonNull String name, @Nullable Object value) throws IOException {
        // A null value writes nothing, not even an empty element. Any other value is written as
        // its toString text.
        if (value != null) {
            startTag(name);
            serializer.text(value.toString());
            endTag(name);
        }
        return this;
    }

    public XmlBuilder startTag(@NonNull String name) throws IOException {
        serializer.startTag(namespace, name);
        return this;
    }

    public XmlBuilder endTag(@NonNull String name) throws IOException {
        serializer.endTag(namespace, name);
        return this;
    }

    @Override
    @NonNull
    public String toString() {
        try {
            // Flushing pushes buffered output into the writer. If it fails, the stack trace is
            // printed and whatever the writer already holds is returned.
            serializer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return writer.toString();
    }
}
