/*
 * Serializable image record: id, thumbnail path, full path, selection flag.
 */
package com.dravizo.ilovepet.models;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected = false;
}
