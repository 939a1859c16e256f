/*
 * Stores map layer styles as a tree in one database table, where each row has an ID and a PID that
 * points to its parent row. The read methods run their queries through getStylesBySql, which adds
 * tree-node keys (id, text, state, iconCls, attributes) to every row map. getView reads a row's
 * TYPE and picks a preview: 11 decodes the stored image bytes, while 12 and 13 draw a 28x28 line
 * or square using colours from the CONFIG JSON. addStyle and updateStyle parse a multipart request
 * into an ordered field map and check its keys against the table's columns with checkColumns. They
 * then bind a parameterized insert or update and return the re-read row. removeStyle deletes a
 * style, its descendants and its mapping rows in one transaction through commit.
 */
package com.caltazo.tgis.dao.impl.customlayer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.caltazo.tgis.bean.customlayer.CustomLayerStyle;
import com.caltazo.tgis.theme.util.ColorUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import oracle.sql.CLOB;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.CallableStatementCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.util.LinkedCaseInsensitiveMap;

@Repository
public class LayersStyleDaoImpl {
    /**
     * The table name is concatenated into every SQL string here, and checkColumns reads the
     * allowed column names from this same table.
     */
    public static final String LAYERS_TABLE_NAME="EPGIS_LAYERS_STYLE";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Reads the CLOB line by line and joins the lines without their terminators, so "a\nb" comes
     * back as "ab"; an empty CLOB gives "".
     */
    public static String ClobToString( CLOB clob ) throws SQLException, IOException {
        String reString = "";
        Reader is = clob.getCharacterStream();// 得到流
        BufferedReader br = new BufferedReader( is );
        String s = br.readLine();
        StringBuffer sb = new StringBuffer();
        while ( s != null ) {// 执行循环将字符串全部取出付值给StringBuffer由StringBuffer转成STRING
            sb.append( s );
            s = br.readLine();
        }
        br.close();
        reString = sb.toString();
        return reString;
    }

    /**
     * The "where 1=0" query returns no rows, but its metadata still lists every column. Each key
     * is upper-cased the same way before comparison, so "pid" matches PID. The first unknown key
     * throws IllegalArgumentException before any insert or update is built, because these keys are
     * later written into SQL as column names.
     */
    private void checkColumns(Iterable keys) {
        String sql = new StringBuilder("select * from ").append(LAYERS_TABLE_NAME).append(" where 1=0").toString();
        Set<String> columns = jdbcTemplate.query(sql, new ResultSetExtractor<Set<String>>() {
            @Override
            public Set<String> extractData(ResultSet rs) throws SQLException, DataAccessException {
                ResultSetMetaData meta = rs.getMetaData();
                Set<String> names = new HashSet<String>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    // Locale.ENGLISH keeps upper-casing independent of the default locale, for
                    // example the Turkish dotted and dotless i.
                    names.add(meta.getColumnName(i).toUpperCase(Locale.ENGLISH));
                }
                return names;
            }
        });
        for (Object key : keys) {
            if (!columns.contains(String.valueOf(key).toUpperCase(Locale.ENGLISH))) {
                throw new IllegalArgumentException("Unknown column: " + key);
            }
        }
    }

    /**
     * Runs the statements in list order inside one transaction on the template's data source. If
     * any statement throws, all of them are rolled back and false is returned; true is returned
     * only after the commit. An empty list just commits and returns true.
     */
    private boolean commit(ArrayList<String> sqls) {
        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        DataSourceTransactionManager transactionManager = new DataSourceTransactionManager(jdbcTemplate.getDataSource());
        TransactionStatus status = transactionManager.getTransaction(def);

        try {
            for(String sql:sqls) {
                jdbcTemplate.update(sql);
            }
            transactionManager.commit(status);
            return true;
        }catch (Exception ex){
            ex.printStackTrace();
            transactionManager.rollback(status);
            return false;
        }
    }
    /**
     * 获取样式列表
     * @return
     */
    public List getStyles(String pid,String filter) {
        // A null pid selects the single row whose ID is 0, because "0" is bound to ID=?. Any other
        // pid selects that row's children. Column c counts the children of each returned row.
        String sql=null;
        if(pid==null){
            pid="0";
            sql=new StringBuilder("select a.ID,a.NAME,a.TYPE,a.CONFIG,(select count(*) from ").append(LAYERS_TABLE_NAME).append(" where pid=a.id) c from ")
                    .append(LAYERS_TABLE_NAME).append(" a WHERE ID=?").toString();
        } else {
            sql = new StringBuilder("select a.ID,a.NAME,a.TYPE,a.CONFIG,(select count(*) from ")
                    .append(LAYERS_TABLE_NAME).append(" where pid=a.id) c from ").append(LAYERS_TABLE_NAME).append(" a WHERE ").append("PID=?")
                    .toString();
        }
        // The filter is appended as raw SQL and only for child queries. It is dropped for both a
        // null pid and an explicit "0", so "0" lists the children of 0 without filtering.
        if(!"0".equals(pid)&&filter!=null){
            sql+=" and "+filter;
        }
        return getStylesBySql(sql, pid);
    }

    /**
     * Spring returns each row as a LinkedCaseInsensitiveMap, which the cast below depends on.
     * Because of that map type, "c" and "C", or "id" and "ID", refer to the same entry. The list's
     * maps are changed in place and then returned.
     */
    private List getStylesBySql(String sql, Object... args) {
        List list = jdbcTemplate.queryForList(sql, args);
        int j = list.size();
        for (int i = 0; i < j; i++) {
            LinkedCaseInsensitiveMap map = (LinkedCaseInsensitiveMap) list.get(i);
            int c = 0;
            if (map.get("c") != null) {
                // The count may come back as a driver-specific numeric object, so it is read
                // through its string form; for example, a value of 3 becomes "3" and then 3.
                c = Integer.parseInt(String.valueOf( map.get("c")));
            }
            // TYPE must be present and integral; a null gives "null", and parseInt then throws
            // NumberFormatException.
            int layerType = Integer.parseInt(String.valueOf(map.get("TYPE")));
            // Only rows with at least one child get state "closed"; leaf rows get no state key.
            if (c > 0) {
                map.put("state", "closed");
            }
            // Uses the same type codes as getView: 11 point, 12 polyline, 13 polygon. Any other
            // type gets no iconCls.
            if (layerType == 11) {
                map.put("iconCls", "tree-point-expanded");
            } else if (layerType == 12) {
                map.put("iconCls", "tree-polyline-expanded");
            } else if (layerType == 13) {
                map.put("iconCls", "tree-polygon-expanded");
            }
            // Because the map ignores case, this replaces the ID column value with its string
            // form; text copies NAME, or becomes "null" when NAME is absent.
            map.put("id", String.valueOf(map.get("id")));
            map.put("text",String.valueOf(map.get("name")));
            // The clone is taken after the puts above, so attributes holds a shallow copy that
            // includes id, text, state and iconCls but not attributes itself.
            map.put("attributes",map.clone());
        }
        return list;
    }
    private List getStyle(int id) {
        // The int id is concatenated straight into the SQL rather than bound. This query has no c
        // column, so the returned row never gets a state key. The result is a list that is empty
        // when no row matches.
        String sql = new StringBuilder("select PID,ID,NAME,TYPE from ").append(LAYERS_TABLE_NAME).append(" where id=").append(id).toString();
        return getStylesBySql(sql);
    }

    /**
     * 返回点样式示例图像
     * @param id
     * @return
     */
    public BufferedImage getPointStyleView(String id) {
        String sql = new StringBuilder("select STYLE from ").append(LAYERS_TABLE_NAME)
                .append(" where ID=?").toString();
        // A callable statement is used here just to bind id to a plain select. The STYLE column is
        // read as raw bytes, and null is returned when there is no row or the column is null.
        InputStream inputStream = jdbcTemplate.execute(sql, new CallableStatementCallback<InputStream>() {
            @Override
            public InputStream doInCallableStatement(CallableStatement stmt)
                    throws SQLException, DataAccessException {
                stmt.setString(1, id);
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    byte[] style = rs.getBytes("STYLE");
                    return style == null ? null : new ByteArrayInputStream(style);
                } else {
                    return null;
                }
            }
        });
        if(inputStream==null){
            return null;
        }
        try {
            // ImageIO.read returns null when no installed reader understands the bytes; an
            // IOException is printed and null is returned.
            BufferedImage image = ImageIO.read(inputStream);
            return image;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 返回线样式示例图像
     * @param id
     * @return
     */
    public BufferedImage getLineStyleView(String id) {
        String sql = new StringBuilder("select CONFIG from ").append(LAYERS_TABLE_NAME)
                .append(" where ID=?").toString();
        // queryForObject throws if no row matches. CONFIG must be a JSON object with a "color"
        // entry that ColorUtils can parse.
        String config = jdbcTemplate.queryForObject(sql,String.class,id);
        System.out.println(config);
        JSONObject object = JSON.parseObject(config);
        Color color = ColorUtils.parseToColor(object.getString("color"));
        // ARGB format leaves every undrawn pixel transparent around the sample.
        BufferedImage bimage = new BufferedImage(28,28, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = (Graphics2D) bimage.getGraphics();
        g2.setColor(color);
        // Draws a zigzag through (5,18), (10,8), (15,18) and (20,8) with a 3-pixel stroke.
        int[] x={5,10,15,20};
        int[] y={18,8,18,8};
        g2.setStroke(new BasicStroke(3.0f));
        g2.drawPolyline(x,y,x.length);

        return bimage;
    }

    /**
     * 返回面样式示例图像
     * @param id
     * @return
     */
    public BufferedImage getPolygonStyleView(String id) {
        String sql = new StringBuilder("select CONFIG from ").append(LAYERS_TABLE_NAME)
                .append(" where ID=?").toString();
        String config = jdbcTemplate.queryForObject(sql,String.class,id);
        JSONObject object = JSON.parseObject(config);
        Color color = ColorUtils.parseToColor(object.getString("color"));
        Color fillColor = ColorUtils.parseToColor(object.getString("fillColor"));

        BufferedImage bimage = new BufferedImage(28,28, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = (Graphics2D) bimage.getGraphics();
        g2.setColor(color);
        // The outline is a square with corners at 6 and 22. The 6-pixel stroke reaches 3 pixels on
        // each side of every edge. The fill is drawn afterwards and covers everything inside the
        // edges, so only the outer 3 pixels of the border stay in the outline colour.
        int[] x={6,22,22,6};
        int[] y={6,6,22,22};
        g2.setStroke(new BasicStroke(6.0f));
        g2.drawPolygon(x,y,x.length);
        g2.setColor(fillColor);
        g2.fillPolygon(x,y,y.length);

        return bimage;
    }
    /**
     * Returns max(ID)+1, or 1 when the table is empty, because nvl turns the null max into 0.
     */
    public int getMaxId(){
        return getMaxValue("ID",null);
    }

    /**
     * The filter is appended right after "where 1=1 ", so it has to start with a condition joiner
     * such as "and ..."; col is also written in directly.
     */
    private int getMaxValue(String col,String filter) {
        String sql = new StringBuilder("select nvl(max(").append(col).append("),0)+1 maxv from ")
                .append(LAYERS_TABLE_NAME).append(" where 1=1 ").toString();
        if(filter!=null){
            sql+=filter;
        }
        int id = jdbcTemplate.queryForInt(sql);
        return id;
    }

    public BufferedImage getView(String id) {
        String sql = new StringBuilder("select TYPE from ").append(LAYERS_TABLE_NAME)
                .append(" where ID=?").toString();
        // Looks up TYPE, which throws if the ID has no row. Types other than 11, 12 and 13 return
        // null.
        int type = jdbcTemplate.queryForInt(sql, id);
        if (type == 11) {
            return getPointStyleView(id);
        } else if (type == 12) {
            return getLineStyleView(id);
        } else if (type == 13) {
            return getPolygonStyleView(id);
        }
        return null;
    }

    /**
     * The first statement deletes mapping rows for the given style id. The second uses Oracle's
     * START WITH ... CONNECT BY PRIOR ID=PID to delete that style and every row below it. commit
     * runs both statements in one transaction.
     */
    public boolean removeStyle(CustomLayerStyle style) {
        int id = style.getId();
        ArrayList sqls = new ArrayList();
        sqls.add(new StringBuilder("delete epgis_layers_style_mapping where styleid=").append(id).toString());
        sqls.add(new StringBuilder("delete ").append(LAYERS_TABLE_NAME)
                .append(" where id in(SELECT ID FROM ").append(LAYERS_TABLE_NAME)
                .append(" START WITH ID=").append(id).append(" CONNECT BY PRIOR ID=PID)").toString());
        return commit(sqls);
    }

    /**
     * Every form field becomes a column value, and the uploaded file is stored in the STYLE
     * column. A new id is added, the row is inserted, and the row is re-read and returned in
     * getStyles form.
     */
    public List addStyle(HttpServletRequest request) {
        DiskFileItemFactory factory = new DiskFileItemFactory();
        // 创建一个基于硬盘的FileItem工厂对象，创建文件上传核心对象
        ServletFileUpload upload = new ServletFileUpload(factory);
        upload.setHeaderEncoding("UTF-8");

        try {
            List<FileItem> items = upload.parseRequest(request);
            final LinkedHashMap hmValues = new LinkedHashMap();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                FileItem item = items.get(i);
                String name = item.getFieldName();
                if ("pointfile".equalsIgnoreCase(name)) {
                    // A file part that reports zero available bytes is skipped, so no style column
                    // is written for an empty upload.
                    int len = item.getInputStream().available();
                    if (len == 0) {
                        continue;
                    }
                    hmValues.put("style", item.getInputStream());
                } else if("pid".equals(name)||"type".equals(name)){
                    // pid and type are parsed so they are bound with setInt. A non-numeric value
                    // throws NumberFormatException, which neither catch below handles, so it
                    // reaches the caller.
                    hmValues.put(name,Integer.parseInt(item.getString()));
                } else {
                    hmValues.put(name, item.getString("UTF-8"));
                }
            }
            // The id is the next value from getMaxId. It goes into the map last, so it becomes the
            // last column and the last parameter.
            int id= getMaxId();
            hmValues.put("id",id );
            // Field names become column names in the SQL, so they are checked against the table
            // first.
            checkColumns(hmValues.keySet());
            String cols=null,flag=null;
            // Builds the column list and matching placeholders in LinkedHashMap insertion order;
            // for example, keys name, pid and id give "name,pid,id" and "?,?,?". The setter below
            // walks the same order, so each index i lines up with its column.
            for (Iterator iterator = hmValues.keySet().iterator(); iterator.hasNext();) {
                String key = (String) iterator.next();
                if(cols==null){
                    cols=key;
                    flag="?";
                }else{
                    cols+=","+key;
                    flag+=",?";
                }
            }
            String sql = new StringBuilder("insert into ").append(LAYERS_TABLE_NAME).append("(")
                    .append(cols).append(") VALUES(").append(flag).append(")").toString();
            jdbcTemplate.update(sql, new PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement stmt) throws SQLException {
                    int i = 1;
                    for (Iterator iterator = hmValues.keySet().iterator(); iterator.hasNext();) {
                        String key = (String) iterator.next();
                        Object value = hmValues.get(key);
                        if (value instanceof String) {
                            stmt.setString(i,String.valueOf(value));
                        } else if (value instanceof Integer) {
                            stmt.setInt(i, Integer.parseInt(String.valueOf(value)));
                        } else if (value instanceof InputStream) {
                            InputStream stream = (InputStream) value;
                            try {
                                // The stream length passed to the driver is taken from
                                // available().
                                stmt.setBinaryStream(i, stream, stream.available());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        i++;
                    }
                }
            });
            // Re-reads the inserted row by its new id, so the caller gets the decorated tree-node
            // map.
            return getStyle(id);
        } catch (FileUploadException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike addStyle, every non-file field here is bound as a string, including pid and type. The
     * id field is required: it is left out of the set clause and bound last to "where id=?".
     */
    public List updateStyle(HttpServletRequest request) {
        DiskFileItemFactory factory = new DiskFileItemFactory();
        // 创建一个基于硬盘的FileItem工厂对象，创建文件上传核心对象
        ServletFileUpload upload = new ServletFileUpload(factory);
        upload.setHeaderEncoding("UTF-8");
        try {
            List<FileItem> items = upload.parseRequest(request);
            String set=null;
            int size = items.size();
            LinkedHashMap hmValues = new LinkedHashMap();
            for (int i = 0; i < size; i++) {
                FileItem item = items.get(i);
                String name = item.getFieldName();
                if ("pointfile".equalsIgnoreCase(name)) {
                    int len = item.getInputStream().available();
                    if (len == 0) {
                        continue;
                    }
                    hmValues.put("style",item.getInputStream());
                } else {
                    hmValues.put(name, item.getString("UTF-8"));
                }
            }
            // Any unknown field name throws here, and the catch below turns that into a null
            // return.
            checkColumns(hmValues.keySet());
            for (Iterator iterator = hmValues.keySet().iterator(); iterator.hasNext();) {
                String key = (String) iterator.next();
                if ("id".equals(key)) {
                    continue;
                }
                if (set == null) {
                    set = key + "=?";
                } else {
                    set += "," + key + "=?";
                }
            }
            String sql = new StringBuilder("update ").append(LAYERS_TABLE_NAME).append(" set ")
                    .append(set).append(" where id=?").toString();
            // The id is read as a string before the update. When no id field is present it becomes
            // "null", and the later parseInt then fails.
            String id = String.valueOf(hmValues.get("id"));
            jdbcTemplate.update(sql, new  PreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement stmt) throws SQLException {
                    int i = 1;
                    for (Iterator iterator = hmValues.keySet().iterator(); iterator.hasNext(); ) {
                        String key = (String) iterator.next();
                        Object value = hmValues.get(key);
                        // Skipping id keeps the parameter index in step with the set clause. For
                        // fields id, name and color, the clause is "name=?,color=?" with name at 1
                        // and color at 2, and id is set at 3 after the loop.
                        if ("id".equals(key)) {
                            continue;
                        }
                        if (value instanceof String) {
                            stmt.setString(i,String.valueOf(value));
                        } else if (value instanceof Integer) {
                            stmt.setInt(i, Integer.parseInt(String.valueOf(value)));
                        } else if (value instanceof InputStream) {
                            InputStream stream = (InputStream) value;
                            try {
                                stmt.setBinaryStream(i, stream, stream.available());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        i++;
                    }
                    stmt.setString(i, id);
                }
            });
            // Returns the row re-read through getStyle. Any exception, including a failed column
            // check, is printed and gives null.
            return getStyle(Integer.parseInt(id));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
