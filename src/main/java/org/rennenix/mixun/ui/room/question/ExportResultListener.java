/*
 * Callback contract for receiving the file path of a finished export.
 */
package org.rennenix.mixun.ui.room.question;

public interface ExportResultListener {
    void onExported(String filepath);
}
