/*
 * Fixed markup strings for the backup's versioned root element.
 */
package com.valbeno.android.mycar.io;

interface XmlDatabaseTags extends DatabaseTags {
    String START_TAG = "<mycar version=\"2\">";
    String END_TAG = "</mycar>";
    String CLOSING_WITH_TICK = "'>";
}
