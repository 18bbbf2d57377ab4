/*
 * A named group of images, whose count is a separate field and is not derived from imageList.
 */
package com.ixvivio.bean;

import java.util.List;

/**
 * 图片集合
 */
public class ImageBucket {
    public int count = 0;
    public String  bucketName;
    public List<ImageItem> imageList;
}
