/*
 * Stand-in for the FileDownloader library (org.wlf.filedownloader): the listener type that
 * FileDownloader.delete accepts. Deleting finishes before delete returns, so nothing is reported.
 */
package org.wlf.filedownloader.listener;

public interface OnDeleteDownloadFileListener {
}
