package com.caltazo.tgis.theme.util;

import java.io.File;

public class FileOperate
{
    /**
     * Creates the folder and any missing parents.
     */
    public static void createFolder(String folderPath)
    {
        new File(folderPath).mkdirs();
    }
}
