/*
 * Stores an uploaded file into the style column of one epgis_layers_style row. The multipart
 * request is parsed with commons-fileupload, and then a single prepared update is filled from the
 * parts. The "pointfile" part's bytes bind the first parameter and the numeric "styleid" field
 * binds the second. The statement runs once, after every part has been seen.
 */
package com.caltazo.tgis.dao.impl.customlayer;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCallback;
import org.springframework.stereotype.Repository;

@Repository
public class FileUploadDao {
	@Autowired
	private JdbcTemplate jdbcTemplate;

	public boolean uploadFile(HttpServletRequest request) throws Exception{
		boolean b = true;
		DiskFileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(factory);
		// Decodes part headers, and so field and file names, as UTF-8.
		upload.setHeaderEncoding("UTF-8");
		int id = this.getMaxId();
		String insertsql = "update epgis_layers_style set style=? where id=?";
		// All parts are parsed before the statement is prepared; the list is final so the callback
		// can read it.
		final List<?> items = upload.parseRequest(request);
		// JdbcTemplate prepares the statement, passes it to this callback and closes it
		// afterwards.
		this.jdbcTemplate.execute(insertsql, new PreparedStatementCallback(){
			public Object doInPreparedStatement(PreparedStatement stmt) throws SQLException, DataAccessException {
				@SuppressWarnings("unchecked")
				Iterator<FileItem> i = (Iterator<FileItem>) items.iterator();
				while (i.hasNext()) {
					FileItem item = i.next();
					String name = item.getFieldName();
					// Field names match case-insensitively, and part order does not matter because
					// each part binds its own index; a repeated part rebinds its index with the
					// later value.
					if ("pointfile".equalsIgnoreCase(name)) {
						try {
							// The length comes from available() on one stream, and a second
							// getInputStream() call supplies the bytes; an IOException is only
							// printed and the loop goes on.
							int len=item.getInputStream().available();
							stmt.setBinaryStream(1, item.getInputStream(),len);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else if ("styleid".equalsIgnoreCase(name)) {
						// A non-numeric styleid throws NumberFormatException, which leaves execute
						// as an unchecked exception.
						stmt.setInt(2, Integer.parseInt(item.getString()));
					}
				}
				stmt.execute();
				return null;
			}
		});
		return b;
	}
	
	/**
	 * One more than the largest id in KENYA_FILES; nvl turns an empty table into 0, so the first
	 * id is 1.
	 */
	private int getMaxId() {
		return getMaxValue("id", null) + 1;
	}

	private int getMaxValue(String colName, String filter) {
		// The filter is appended raw after "where 1=1", so it must begin with AND.
		String sql = "select nvl(max(" + colName + "),0) maxid from KENYA_FILES t where 1=1 ";
		if (filter != null)
			sql = sql + filter;
		int id = this.jdbcTemplate.queryForInt(sql);
		return id;
	}
}
