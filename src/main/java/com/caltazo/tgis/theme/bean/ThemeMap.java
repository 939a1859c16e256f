/*
 * Wraps the HTTP request for one map tile and derives from it the geographic box the tile covers,
 * the image type to draw and file paths in a local image cache. Setting x, y or zoom re-runs
 * initBox, which fills in the box and the 256-pixel size only once none of the three is -1, so
 * callers may set them in any order. getScreenPoint, box2Rect and the row and column getters read
 * that box, so they rely on initBox having run or on the box setters. Cache paths sit in an
 * epgis/cache folder under the application root, created on demand, and deleteCache clears files
 * from it by age.
 */
package com.caltazo.tgis.theme.bean;

import com.caltazo.tgis.theme.util.FileOperate;
import com.caltazo.tgis.theme.util.GetRealPath;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

/**
 * ThemeMap: 当前服务接口参数信息
 * 
 * @package com.caltazo.tgis.theme.bean
 * @file ThemeMap.java
 * 
 */
public class ThemeMap {
	// httpServletRequest
	private HttpServletRequest httpServletRequest = null;
	// callBackType
	private String callBackType = null;

	public String getCallBackType() {
		return callBackType;
	}

	public void setCallBackType(String callBackType) {
		this.callBackType = callBackType;
	}

	public HttpServletRequest getHttpServletRequest() {
		return httpServletRequest;
	}

	public void setHttpServletRequest(HttpServletRequest httpServletRequest) {
		this.httpServletRequest = httpServletRequest;
	}

	public ThemeMap(HttpServletRequest httpServletRequest) {
		this.httpServletRequest = httpServletRequest;
	}

	/**
	 * 从请求中获取对应数据，忽略大小写
	 * 
	 * @param name
	 * @return
	 */
	public String getIgnoreCaseParameter(String name) {
		if (name == null) {
			return null;
		}
		String value = null;
		// Tries the name as given, then all upper case, then all lower case, and returns the first
		// value that is not null; a mixed spelling such as NaMe is not found when asked for name.
		value = httpServletRequest.getParameter(name);
		if (value != null) {
			return value;
		}
		value = httpServletRequest.getParameter(name.toUpperCase());
		if (value != null) {
			return value;
		}
		value = httpServletRequest.getParameter(name.toLowerCase());
		if (value != null) {
			return value;
		}
		return null;
	}

	// 瓦片X
	private int x = -1;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
		// Recomputing here keeps the box in step with the tile indices; initBox ignores the call
		// until all three of x, y and zoom are set.
		this.initBox();
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
		this.initBox();
	}

	// 瓦片Y
	private int y = -1;

	// 瓦片数据裁剪范围
	private double dminX;
	private double dminY;
	private double dmaxX;
	private double dmaxY;
	private int iWidth;
	private int iHeight;

	private long type = -1;
	private String strFormat = "PNG";

	// 分辨率
	private double resolution = 1.4062500000002376;
	// 原点坐标
	private double originx = -180;
	private double originy = 90;

	public int getZoom() {
		return zoom;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
		this.initBox();
	}

	private int zoom = -1;
	private MapStyle style = new MapStyle();

	public MapStyle getStyle() {
		return style;
	}

	public void setStyle(MapStyle style) {
		this.style = style;
	}

	private void initBox() {
		if (x == -1 || y == -1 || zoom == -1) {
			return;
		}
		// Degrees spanned by one 256-pixel tile: the default resolution times 256 is 360, so zoom
		// 0 gives 360 degrees, zoom 1 gives 180 and zoom 2 gives 90.
		double dScale = resolution / Math.pow(2, zoom) * 256;
		// Columns run east from originx and rows run south from originy. At zoom 2, tile x=0, y=0
		// gives the box -180..-90 by 0..90, and y=1 gives -90..0.
		dminX = x * dScale - Math.abs(originx);
		dminY = Math.abs(originy) - (y + 1) * dScale;
		dmaxX = (x + 1) * dScale - Math.abs(originx);
		dmaxY = Math.abs(originy) - y * dScale;
		// Tile images are always 256 by 256 pixels, matching the 256 used in dScale.
		iWidth = 256;
		iHeight = 256;
	}

	public double getDminX() {
		return dminX;
	}

	public void setDminX(double dminX) {
		this.dminX = dminX;
	}

	public double getDminY() {
		return dminY;
	}

	public void setDminY(double dminY) {
		this.dminY = dminY;
	}

	public double getDmaxX() {
		return dmaxX;
	}

	public void setDmaxX(double dmaxX) {
		this.dmaxX = dmaxX;
	}

	public double getDmaxY() {
		return dmaxY;
	}

	public void setDmaxY(double dmaxY) {
		this.dmaxY = dmaxY;
	}

	public int getIWidth() {
		return iWidth;
	}

	public void setIWidth(int iWidth) {
		this.iWidth = iWidth;
	}

	public int getIHeight() {
		return iHeight;
	}

	public void setIHeight(int iHeight) {
		this.iHeight = iHeight;
	}

	public String getStrFormat() {
		return strFormat;
	}

	public void setStrFormat(String strFormat) {
		this.strFormat = strFormat;
	}

	public double getResolution() {
		return resolution;
	}

	public void setResolution(double resolution) {
		// Changing the resolution does not recompute the box, so it must be set before x, y and
		// zoom for initBox to use it.
		this.resolution = resolution;
	}

	public int getImageType() {
		int iImageType = BufferedImage.TYPE_INT_RGB;
		// PNG and GIF both map to TYPE_INT_ARGB, and any other format maps to TYPE_INT_RGB. A null
		// strFormat throws.
		if (strFormat.equalsIgnoreCase("PNG")) {
			iImageType = BufferedImage.TYPE_INT_ARGB;
		} else if (strFormat.equalsIgnoreCase("GIF")) {
			iImageType = BufferedImage.TYPE_INT_ARGB;
		}

		return iImageType;
	}

	public long getType() {
		return this.type;
	}

	public void setType(long type) {
		this.type = type;
	}

	public String getImgLocalPath() throws IOException {
		// A random UUID name gives a new path on every call; only the cache folder is created
		// here, not the file.
		return getImgLocalPath(UUID.randomUUID().toString() + ".png");
	}

	/**
	 * imgName 带后缀名
	 * 
	 * @return
	 * @throws IOException
	 */
	public String getImgLocalPath(String imgName) throws IOException {
		// 创建cache根目录
		String imgDir = getCacheDir();
		// 返回
		String imgPath = imgDir + File.separatorChar + imgName;
		return imgPath;
	}

	/**
	 * 获取cache根目录
	 * 
	 * @return
	 * @throws IOException
	 */
	public String getCacheDir() throws IOException {
		String tgisTheme = "epgis";
		String cache = "cache";
		String root = GetRealPath.getRootPath();

		// 创建cache根目录
		String imgDir = root + "/" + tgisTheme + File.separatorChar + cache;
		// 如果不存在,创建目录
		FileOperate.createFolder(imgDir + File.separatorChar);

		// The returned path has no trailing separator, because getImgLocalPath appends one before
		// the file name.
		return imgDir;
	}

	/**
	 * 将地图点转化成屏幕点
	 * 
	 * @param pPoint
	 *            ThemePoint
	 * @return ThemePoint
	 */
	public ThemePoint getScreenPoint(ThemePoint pPoint) {
		// Maps the tile box linearly onto pixels, with x growing east from dminX and y flipped so
		// that dmaxY becomes row 0. At zoom 2, tile 0,0 covers -180..-90 by 0..90, so the point
		// -135,45 maps to pixel 128,128.
		double dx = (pPoint.x - dminX) * iWidth / (dmaxX - dminX);
		double dy = (dmaxY - pPoint.y) * iHeight / (dmaxY - dminY);
		return new ThemePoint(dx, dy);
	}

	/**
	 * 将范围转成POLYGON字符串
	 * 
	 * @return
	 */
	public String box2Rect() {
		double minX = this.getDminX();
		double minY = this.getDminY();
		double maxX = this.getDmaxX();
		double maxY = this.getDmaxY();
		// The ring runs from the top-left corner to the top-right, bottom-right and bottom-left,
		// then repeats the top-left so the WKT polygon is closed.
		String rect = minX + " " + maxY + "," + maxX + " " + maxY
				+ "," + maxX + " " + minY + "," + minX + " "
				+ minY + "," + minX + " " + maxY;
		String polygon = "POLYGON((" + rect + "))";
		return polygon;
	}

	/**
	 * 删除过期的缓存数据
	 */
	public void deleteCache() {
		try {
			String cacheDir = this.getCacheDir();
			// An IOException from building the cache path is printed and not rethrown to the
			// caller.
			deleteCache(cacheDir);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 按天删除过期文件
	 * 
	 * @param cacheDir
	 */
	private void deleteCache(String cacheDir) {
		if (cacheDir == null || "".equals(cacheDir)) {
			return;
		}
		File dir = new File(cacheDir);

		File[] files = dir.listFiles();

		String tsForm = null;

		// One formatter is reused for every file in this call.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date1 = new Date();
		for (int i = 0; i < files.length; i++) {
			File f = files[i];

			long timeStamp = f.lastModified();

			// 定义格式，不显示毫秒
			tsForm = formatter.format(new Date(timeStamp));
			Date date2 = null;
			try {
				date2 = formatter.parse(tsForm);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (date2 != null) {
				// A file at least one whole day older than now is deleted; because the day count
				// is truncated, a file 23 hours old gives 0 and is kept.
				if (this.getDaysBetweenDate(date1, date2) >= 1) {
					f.delete();
				} else {
					// A file whose modified time lies after the current time is deleted as well.
					if (date2.getTime() > date1.getTime()) {
						f.delete();
					}
				}
			}
		}

	}

	/***
	 * 计算日期差
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	private int getDaysBetweenDate(Date date1, Date date2) {
		// Integer division of the millisecond gap by 86,400,000 truncates toward zero; date1 later
		// than date2 gives a positive count.
		int days = (int) ((date1.getTime() - date2.getTime()) / (1000 * 60 * 60 * 24));
		return days;
	}

	public static void main(String[] args) {
		ThemeMap map = new ThemeMap(null);
		try {
			System.out.println(UUID.randomUUID().getMostSignificantBits());
			System.out.println(map.getImgLocalPath());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取最小列号
	 * 
	 * @return
	 */
	public int getMinCol() {
		int col;
		double dScale = 2 / Math.pow(2, zoom) * 256;
		// Floor of the box's offset east of originx divided by the tile span gives the first
		// column the box touches.
		col = (int) Math.floor((dminX + Math.abs(originx)) / dScale);
		return col;
	}

	/**
	 * 获取最小行号
	 * 
	 * @return
	 */
	public int getMinRow() {
		int row;
		double dScale = 2 / Math.pow(2, zoom) * 256;
		// Rows count downward from originy, so the top edge dmaxY yields the smallest row.
		row = (int) Math.floor(Math.abs(dmaxY - originy) / dScale);
		return row;
	}

	/**
	 * 获取最大列号
	 * 
	 * @return
	 */
	public int getMaxCol() {
		int col;
		double dScale = 2 / Math.pow(2, zoom) * 256;
		// Ceil rounds a partly covered last column up.
		col = (int) Math.ceil((dmaxX + Math.abs(originx)) / dScale);
		return col;
	}

	/**
	 * 获取最大行号
	 * 
	 * @return
	 */
	public int getMaxRow() {
		int row;
		double dScale = 2 / Math.pow(2, zoom) * 256;
		// The bottom edge dminY yields the largest row, rounded down with floor as in getMinRow.
		row = (int) Math.floor(Math.abs(dminY - originy) / dScale);
		return row;
	}
}
