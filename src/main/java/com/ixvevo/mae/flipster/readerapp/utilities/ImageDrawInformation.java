package com.ixvevo.mae.flipster.readerapp.utilities;

/**
 * Where a page image is drawn inside its view, in pixels: the drawn size and the offsets that
 * centre it.
 */
public class ImageDrawInformation {
    public int actualWidth;
    public int actualHeight;
    public int offsetX;
    public int offsetY;
}
