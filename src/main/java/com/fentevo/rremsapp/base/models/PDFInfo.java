/*
 * Mutable record pairing a file's path, name, date text, byte size and Bitmap image, without
 * behaviour.
 */
package com.fentevo.rremsapp.base.models;

import android.graphics.Bitmap;

import java.io.File;

public class PDFInfo {
    public String PdfAbsolutePath;
    public String PdfSimpleName;
    public String PdfCreationDate;
    public long PdfSize;
    public Bitmap PdfImage;
    public File PdfAbsoluteFile;
}
