package com.lorvavex.codescanner;

import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for the phone's JPEG encoder, which Robolectric lacks: crops an NV21 frame's
 * brightness plane to the rectangle and writes it as a grey JPEG.
 */
@Implements(YuvImage.class)
public class ShadowNv21YuvImage {
    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) throws IOException {
        if (!new Rect(0, 0, image.getWidth(), image.getHeight()).contains(rectangle))
            throw new IllegalArgumentException("rectangle is not inside the image");
        BufferedImage crop = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < crop.getHeight(); y++)
            for (int x = 0; x < crop.getWidth(); x++) {
                int luma = image.getYuvData()[(rectangle.top + y) * image.getWidth() + rectangle.left + x] & 0xFF;
                crop.getRaster().setSample(x, y, 0, luma);
            }
        return ImageIO.write(crop, "jpg", stream);
    }
}
