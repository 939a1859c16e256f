/*
 * Image I/O helpers built on javax.imageio and java.awt: encode a BufferedImage to a stream or a
 * byte array, decode bytes back to an image, scale an image to fit a box, and load a bundled
 * placeholder. Most failures are printed rather than thrown, so callers have to check for null or
 * empty results.
 */
package com.caltazo.tgis.utils;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class ImageHelper
{
  /**
   * Encodes with the first ImageIO writer that accepts both this image's type and the format name.
   * An unsupported format reaches the catch block, is printed and is never thrown.
   */
  public static void writeToOut(BufferedImage image, OutputStream out, String format)
  {
    ImageOutputStream imageOut = null;

    try {
      ImageWriter writer = null;
      ImageTypeSpecifier type = ImageTypeSpecifier.createFromRenderedImage(image);
      Iterator iter = ImageIO.getImageWriters(type, format);
      if (!iter.hasNext()) {
        throw new IOException("no ImageWriters for " + format);
      }
      writer = (ImageWriter)iter.next();

      IIOImage iioImage = new IIOImage(image, null, null);
      ImageWriteParam param = writer.getDefaultWriteParam();

      imageOut = ImageIO.createImageOutputStream(out);
      writer.setOutput(imageOut);

      writer.write(null, iioImage, param);
      writer.dispose();
      out.flush();
    } catch (Exception e) {
      System.out.println("writeToOut:" + e.getMessage());
    } finally {
      try {
        if (imageOut != null) {
          imageOut.close();
          imageOut = null;
        }
        if (out != null) {
          out.close();
          out = null;
        }
      }
      catch (Exception ignored)
      {
      }
    }
  }

  public static BufferedImage convertBytes2Image(byte[] pByte)
  {
    BufferedImage image = null;
    try {
      ByteArrayInputStream bais = new ByteArrayInputStream(pByte);
      // ImageIO.read gives null when no reader recognises the bytes. A decoding exception also
      // leaves null, so callers must check for null.
      image = ImageIO.read(bais);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return image;
  }

  public static byte[] imageToBytes(BufferedImage bImage, String format)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      // If no writer matches the format, or writing fails, the returned array may be empty or hold
      // partial output.
      ImageIO.write(bImage, format, out);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return out.toByteArray();
  }

  public static BufferedImage transform(BufferedImage biSrc, int maxWidth, int maxHeight)
    throws Exception
  {
    AffineTransform transform = new AffineTransform();
    int width = biSrc.getWidth();
    int height = biSrc.getHeight();

    // Fits the image inside maxWidth by maxHeight and keeps its aspect ratio: the width is tried
    // first, and the height is clamped if it overflows. For example, 600x800 into 400x400 gives a
    // height of 533, so it is clamped to 400x300. Smaller sources are scaled up.
    int newWidth = maxWidth; int newHeight = (int)((double) newWidth / width * height);
    if (newHeight > maxHeight) {
      newHeight = maxHeight; newWidth = (int)((double) newHeight / height * width);
    }

    double scaleX = (double) newWidth / width;
    double scaleY = (double) newHeight / height;
    transform.setToScale(scaleX, scaleY);

    AffineTransformOp ato = new AffineTransformOp(transform, null);

    // TYPE_3BYTE_BGR has no alpha channel, so transparent areas of the source do not stay
    // transparent. A computed size of zero makes this constructor throw.
    BufferedImage biTarget = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_3BYTE_BGR);

    Graphics g = biTarget.getGraphics();
    g.drawImage(biSrc.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH), 0, 0, null);
    g.dispose();

    return biTarget;
  }

  public static InputStream getNoImage()
  {
    // Looks up noimg.png in this class's own package on the classpath. The result is null if the
    // resource is absent.
    InputStream is = ImageHelper.class.getResourceAsStream("noimg.png");
    return is;
  }
}
