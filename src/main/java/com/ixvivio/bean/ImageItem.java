/*
 * One image with its id, thumbnail and full paths and a selection flag; it is Serializable, so it
 * can go into an Intent or Bundle.
 */
package com.ixvivio.bean;

import java.io.Serializable;

/**
 * 单张图片
 */
public class ImageItem implements Serializable{
    private static final long serialVersionUID = 1L;
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected = false;
}
