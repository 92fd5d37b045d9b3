/*
 * Shared fixed values: a three-column count with padding 8, an album name, and the accepted
 * lowercase image extensions.
 */
package com.pridevio.shete;

import java.util.Arrays;
import java.util.List;

public class AppConstant
{

    public static final int NUM_OF_COLUMNS = 3;

    public static final int GRID_PADDING = 8;
    
    public static final String PHOTO_ALBUM = "NAT";

    // supported file formats
    public static final List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg", "png");
}
