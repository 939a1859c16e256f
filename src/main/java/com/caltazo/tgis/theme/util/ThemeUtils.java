/*
 * Static helpers that paint JTS geometries onto a map image. Each draw method converts every world
 * coordinate to a pixel through ThemeMap.getScreenPoint and truncates it to int, then strokes or
 * fills with the map style's width and alpha. The helpers change the shared Graphics2D state
 * (colour, stroke, composite, origin) and leave it changed, so later calls on the same Graphics2D
 * inherit it.
 */
package com.caltazo.tgis.theme.util;

import com.caltazo.tgis.theme.bean.ThemeMap;
import com.caltazo.tgis.theme.bean.ThemePoint;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;

public class ThemeUtils
{
    /**
     * Returns one string per sub-geometry, holding its unrounded screen coordinates as
     * "x,y,x,y,..." while the polygon itself is drawn from the truncated pixels.
     */
    public static String[] drawPolygon(ThemeMap map, Geometry g, Graphics2D g2, Color color)
    {
    	int num=g.getNumGeometries();
    	String[] strPos=new String[num];
    	for(int i=0;i<num;i++){
    		StringBuffer buffer=new StringBuffer();  
    		Geometry geometry=g.getGeometryN(i);
    		Coordinate coord[]=geometry.getCoordinates();
            int[] pX = new int[coord.length];
            int[] pY = new int[coord.length];
            for (int j = 0; j < coord.length; j++) {
                ThemePoint screenPoint = map.getScreenPoint(new ThemePoint(coord[j].x, coord[j].y));
                pX[j] = (int) screenPoint.x;
                pY[j] = (int) screenPoint.y;
                
                if(j==0){
                	buffer.append(screenPoint.x+","+screenPoint.y);
                }
                else
                {
                	buffer.append(","+screenPoint.x+","+screenPoint.y);
                }
            }
            // The style alpha must lie in 0.0 to 1.0, or AlphaComposite throws
            // IllegalArgumentException.
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, map.getStyle().getAlpha()));
            // A non-zero stroke draws a green outline at that width under a fill in the given
            // colour. A zero stroke outlines and fills both in the given colour.
            if(map.getStyle().getStroke() !=0){
            	g2.setColor(Color.GREEN);
                g2.setStroke(new BasicStroke(map.getStyle().getStroke()));
                g2.drawPolygon(pX, pY, pY.length);
                g2.setColor(color);
            	g2.fillPolygon(pX, pY, pY.length);
            }
            else
            {
            	g2.setStroke(new BasicStroke(map.getStyle().getStroke()));
            	g2.setColor(color);
            	g2.drawPolygon(pX, pY, pY.length);
            	g2.fillPolygon(pX, pY, pY.length);
            }
            // Leaves the Graphics2D colour red after each part, so callers that draw next must set
            // their own colour.
            g2.setColor(Color.RED);
            strPos[i]=buffer.toString();
    	}
    	
        return strPos;
    }

    public static boolean drawLine(ThemeMap map, Geometry g, Graphics2D g2, Color color)
    {
        boolean b = false;
        int geoCount =g.getNumGeometries();
        for(int i=0;i<geoCount;i++){
        	Geometry geometry=g.getGeometryN(i);
        	Coordinate coord[]=geometry.getCoordinates();
            int[] pX = new int[coord.length];
            int[] pY = new int[coord.length];
            for (int j = 0; j < coord.length; j++) {
                ThemePoint screenPoint = map.getScreenPoint(new ThemePoint(coord[j].x, coord[j].y));
                pX[j] = (int) screenPoint.x;
                pY[j] = (int) screenPoint.y;
            }
            g2.setColor(color);
            int stroke=map.getStyle().getStroke();
            // A zero style stroke falls back to a 3-pixel line, so lines never render with the
            // thinnest stroke.
            if(stroke ==0){
            	stroke=3;
            }
            g2.setStroke(new BasicStroke(stroke));
            g2.drawPolyline(pX, pY, pY.length);
        }
        return b;
    }

    public static boolean drawPoint(ThemeMap map, Geometry g, Graphics2D g2, Image img)
    {
        boolean b = false;
        Coordinate coord[] = g.getCoordinates();
        int[] pX = new int[coord.length];
        int[] pY = new int[coord.length];
        for (int i = 0; i < coord.length; i++) {
            ThemePoint screenPoint = map.getScreenPoint(new ThemePoint(coord[i].x, coord[i].y));
            pX[i] = (int) screenPoint.x;
            pY[i] = (int) screenPoint.y;

            
            int w = img.getWidth(null);
            int h = img.getHeight(null);
            int x = (int)screenPoint.x;
            int y = (int)screenPoint.y;
            int maxW = map.getIWidth();
            int maxH = map.getIHeight();
            
            // Centres the image on the point. For a 16x16 icon at screen point (100,50) the
            // image's corner goes to (92,42).
            x = x-w/2;
            y = y-h/2;

            // Draws the icon only if all of it lies inside the map image. An icon that would be
            // clipped at any edge is skipped rather than drawn partly.
            if (x <= maxW-w && y <= maxH-h && x >= 0 && y >= 0)
            {
              g2.drawImage(img, x, y, null);
            }
        }
        return b;
    }
    public static boolean drawPoint(ThemeMap map, Geometry g, Graphics2D g2, Color color){
    	boolean b=false;
    	Coordinate coord[]=g.getCoordinates();
    	int pX[]=new int[coord.length];
    	int pY[]=new int[coord.length];
    	g2.setColor(color);
    	for(int i=0;i<coord.length;i++){
    		ThemePoint screenPoint = map.getScreenPoint(new ThemePoint(coord[i].x,coord[i].y));
    		pX[i]=(int)screenPoint.x;
    		pY[i]=(int)screenPoint.y;
    		
    		// The point is the oval's top-left corner, so the 5x5 dot sits below and to the right
    		// of the coordinate rather than centred on it.
    		g2.fillOval((int)screenPoint.x, (int)screenPoint.y, 5, 5);
    	}
    	return b;
    }

    public static void writeMsg(ThemeMap map, Graphics2D g, String msg)
    {
      // The text starts at the horizontal middle, 30 pixels above the bottom edge, so it is not
      // centred on its width.
      int x = map.getIWidth()/2;
      int y = map.getIHeight() - 30;

      g.setColor(Color.RED);
      g.setStroke(new BasicStroke(5f));
      g.setFont(new Font("宋体", Font.BOLD, 12));
      // Translating moves the origin for every later drawing on this Graphics2D, not just this
      // string.
      g.translate(x,y);
      g.drawString(msg,0,0);
    }
    
    public static int getPixWidth(Graphics2D g2, String str)
    {
   	   int pix = 0;

       // Null and empty strings give a width of 0.
       if (("".equals(str)) || (str == null)) {
         return pix;
       }
       FontMetrics fm = g2.getFontMetrics();
       // Width is measured over the string's bytes in the platform default charset rather than
       // over its characters.
       byte[] bs = str.getBytes();
       pix = fm.bytesWidth(bs, 0, bs.length);

       return pix;
    }
}
