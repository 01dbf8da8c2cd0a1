/*
 * Writes the database as XML. startMyCar opens a mycar root element marked version 2 and endMyCar
 * closes it. getStartEntity and getEndEntity give the tags for an entity indented by one tab, and
 * appendAttribute writes each value as a child element indented by two tabs. savePreferences adds
 * a preferences element built from the shared preferences, and all output goes to the inherited
 * _bos stream.
 */
package com.valbeno.android.mycar.io;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.model.ExportFileTypeE;
import com.valbeno.android.utils.XMLUtils;

import java.io.IOException;
import java.util.Map;

/**
 * Exports XML data from local database.
 */
public class XMLDatabaseExporter extends AbstractMemoryDatabaseExporter implements XmlDatabaseTags {
    private static final String TAG = "XMLDatabaseExporter";

    public XMLDatabaseExporter(Context ctx, Handler parent) {
        super(ctx, parent);
    }

    /**
     * Numeric values are always written, even zero, since only the String overload skips empty
     * input.
     */
    @Override
    protected void appendAttribute(StringBuilder sb, String tag, double value) {
        sb.append("\n\t\t");
        sb.append("<").append(tag).append(">");
        sb.append(value);
        sb.append("</").append(tag).append(">");
    }

    @Override
    protected void appendAttribute(StringBuilder sb, String tag, int value) {
        sb.append("\n\t\t");
        sb.append("<").append(tag).append(">");
        sb.append(value);
        sb.append("</").append(tag).append(">");
    }

    /**
     * Null or empty strings produce no element at all; escaping of special characters is applied
     * only when xmlEscape is true.
     */
    @Override
    public void appendAttribute(StringBuilder sb, String tag, String value, boolean xmlEscape) {
        if (value == null || "".equals(value)) {
            return;
        }

        sb.append("\n\t\t");
        sb.append("<").append(tag).append(">");
        sb.append(xmlEscape ? XMLUtils.escapeSpecialChars(value) : value);
        sb.append("</").append(tag).append(">");
    }

    @Override
    public void endMyCar() throws IOException {
        _bos.write("\n".getBytes());
        _bos.write("</mycar>".getBytes());
    }

    @Override
    String getEndEntity(String entityName) {
        return "\n\t</" + entityName + ">";
    }

    @Override
    protected ExportFileTypeE getFileType() {
        return ExportFileTypeE.XML;
    }

    @Override
    String getStartEntity(String entityName) {
        return "\n\t<" + entityName + ">";
    }

    @Override
    void saveEntityHeader(String entityName) {
        // header should be implemented sub class
    }

    @Override
    public void savePreferences(Context ctx) throws IOException {
        StringBuilder stringBuilder = new StringBuilder(getStartEntity("preferences"));
        Map<String, ?> prefs = PreferencesHelper.getSharedPreferences().getAll();

        for (Map.Entry<String, ?> entry : prefs.entrySet()) {
            // Each key becomes an element name, so a key containing a space, which could not form
            // a valid tag, is skipped, as are null keys and keys starting with "xx_" or "drt".
            if (entry.getKey() == null || entry.getKey().startsWith("xx_") ||
                    entry.getKey().startsWith("drt") || entry.getKey().contains(" ")) {
                continue;
            }

            stringBuilder.append("\n\t\t<").append(entry.getKey()).append(">");
            // A null value still produces the element, left empty.
            if (entry.getValue() != null) {
                stringBuilder.append(XMLUtils.escapeSpecialChars(entry.getValue().toString()));
            }
            stringBuilder.append("</").append(entry.getKey()).append(">");
        }
        stringBuilder.append(getEndEntity("preferences"));

        // The whole preferences block is built first and then written in a single call.
        _bos.write(stringBuilder.toString().getBytes());

        if (ApplicationUtils.isDebug()) {
            Log.d(TAG, stringBuilder.toString());
        }
    }

    @Override
    public void startMyCar() throws IOException {
        _bos.write("<mycar version=\"2\">".getBytes());
    }
}
