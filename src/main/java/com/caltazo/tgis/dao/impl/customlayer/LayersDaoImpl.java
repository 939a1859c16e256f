/*
 * Maintains the layer tree in epgis_layers, together with each layer's field definitions, its
 * style mapping and, optionally, a new spatial table. Reads return row maps decorated for a tree
 * widget with id, text, state, iconCls and attributes. Writes first compute the next ID and
 * SORTORDER with max+1 queries. Multi-statement changes go through a commit helper that runs all
 * statements in one transaction and rolls back on failure. Creating a table first checks the
 * table, column and type names against regex patterns, because those names are concatenated into
 * DDL.
 */
package com.caltazo.tgis.dao.impl.customlayer;

import com.caltazo.tgis.bean.customlayer.CustomLayer;
import com.caltazo.tgis.bean.customlayer.CustomLayerField;
import com.caltazo.tgis.utils.SpringContextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.util.LinkedCaseInsensitiveMap;

@Repository
public class LayersDaoImpl {

	public static final String LAYERS_TABLE_NAME = "EPGIS_LAYERS";

	/**
	 * Allows an optional schema prefix: "GIS.ROADS" matches, while "1ROADS" and "ROADS;X" do not.
	 */
	private static final Pattern TABLE_NAME_PATTERN = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]*(\\.[A-Za-z][A-Za-z0-9_$#]*)?");

	private static final Pattern COLUMN_NAME_PATTERN = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]*");

	/**
	 * A type name with an optional size clause: "NUMBER(10,2)" and "VARCHAR2(50 CHAR)" match,
	 * "NUMBER)" does not.
	 */
	private static final Pattern COLUMN_TYPE_PATTERN = Pattern.compile("[A-Za-z][A-Za-z0-9_. ]*(\\([0-9 ,]+( (BYTE|CHAR))?\\))?");

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * A null pid fetches the row whose ID is 0 itself; any other pid fetches that node's direct
	 * children.
	 */
	public List getLayers(String pid) {
		String sql = null;
		if(pid ==null){
			pid = "0";	
			// c counts each row's children; the left join adds styleid, which is null for a layer
			// without a style mapping.
			sql = "select a.*,b.styleid,(select count(*) from epgis_layers where pid=a.id) c from epgis_layers a left join epgis_layers_style_mapping b on a.id=b.layerid WHERE "+"ID=?";	
		}else{
			sql = "select a.*,b.styleid,(select count(*) from epgis_layers where pid=a.id) c from epgis_layers a left join epgis_layers_style_mapping b on a.id=b.layerid WHERE "+"PID=?";
		}
		return this.getLayersBySql(sql, pid);
	}
	
	private List getLayersBySql(String sql, Object... args){
		List list = this.jdbcTemplate.queryForList(sql, args);
		// Each row map is changed in place, and the same list is returned.
		for (int i = 0, j = list.size(); i < j; i++) {
			LinkedCaseInsensitiveMap map = (LinkedCaseInsensitiveMap) list.get(i);
			int c = 0;
			// A node with children is marked "closed" so the tree shows it collapsed but
			// expandable.
			if(map.get("c") !=null) c = Integer.parseInt(String.valueOf(map.get("c")));
			// LAYERTYPE must be numeric: a null value becomes "null" and parseInt throws. Types
			// other than 10 to 13 get no iconCls.
			int layerType = Integer.parseInt(String.valueOf(map.get("LAYERTYPE")));
			if (c>0) {
				map.put("state","closed");
			} 
			
			if (layerType == 10) {
				map.put("iconCls","tree-layergroup-expanded");
			} else if(layerType == 11){
				map.put("iconCls","tree-point-expanded");
			} else if(layerType == 12){
				map.put("iconCls","tree-polyline-expanded");
			} else if(layerType == 13){
				map.put("iconCls","tree-polygon-expanded");
			}
			map.put("id", String.valueOf(map.get("id")));
			map.put("text", String.valueOf(map.get("name")));
			// attributes holds a copy of the map taken here, so it includes state, iconCls, id and
			// text but none of the later changes.
			map.put("attributes", map.clone());
		}
		
		return list;
	}
	
	/**
	 * The id is concatenated into the SQL, and the result is the decorated list for that id.
	 */
	private List getLayer(int id){
		String sql = "select * from epgis_layers where id="+id;
		return this.getLayersBySql(sql);
	}

	private int getMaxId() {
		return getMaxValue("ID", null);
	}
	
	private int getMaxOrder(int pid) {
		return getMaxValue("SORTORDER", " AND PID='" + pid + "' ");
	}
	
	/**
	 * Returns the next free value: max+1, with nvl making an empty table or empty sibling set
	 * start at 1. The filter must begin with AND; getMaxOrder quotes pid as text.
	 */
	private int getMaxValue(String col, String filter){
		String sql = "select nvl(max(" + col + "),0)+1 maxv from epgis_layers where 1=1 ";
		if (filter != null){
			sql = sql + filter;
		}
		int id = this.jdbcTemplate.queryForInt(sql);
		return id;
	}

	/**
	 * Appends a row with LAYERTYPE 0 after its siblings, using the next ID and binding the name as
	 * a parameter. Returns the new decorated row, or null when nothing was inserted.
	 */
	public List addLayer(CustomLayer layer) {
		String sql = "";
		int id = getMaxId();
		int pid = layer.getPid();
		int order = getMaxOrder(pid);
		if (layer.getTableName() == null) {
			sql = "insert into epgis_layers(ID,PID,NAME,LAYERTYPE,SORTORDER) values(" + id + "," + layer.getPid() + ",?,0,"+order+")";
		} 
		int res = this.jdbcTemplate.update(sql, layer.getName());
		if(res != 0){
			return getLayer(id);
		}else{
			return null;
		}
	}
	
	/**
	 * The manager is built over the template's own data source, so each update joins the same
	 * transaction. The first exception rolls all of them back, and false is returned instead of an
	 * exception.
	 */
	private boolean commit(ArrayList<String> sqls){
		DefaultTransactionDefinition def = new DefaultTransactionDefinition();
		DataSourceTransactionManager transactionManager = new DataSourceTransactionManager(this.jdbcTemplate.getDataSource());
		TransactionStatus status = transactionManager.getTransaction(def);
		try {
			for(String sql : sqls){
				this.jdbcTemplate.update(sql);
			}
			transactionManager.commit(status);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			transactionManager.rollback(status);
			return false;
		}
	}

	/**
	 * args must be parallel to sqls: args.get(i) supplies the bind values for sqls.get(i).
	 */
	private boolean commit(ArrayList<String> sqls, ArrayList<Object[]> args){
		DefaultTransactionDefinition def = new DefaultTransactionDefinition();
		DataSourceTransactionManager transactionManager = new DataSourceTransactionManager(this.jdbcTemplate.getDataSource());
		TransactionStatus status = transactionManager.getTransaction(def);
		try {
			for(int i = 0; i < sqls.size(); i++){
				this.jdbcTemplate.update(sqls.get(i), args.get(i));
			}
			transactionManager.commit(status);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			transactionManager.rollback(status);
			return false;
		}
	}

	/**
	 * A null value counts as no match.
	 */
	private static boolean matches(Pattern pattern, String value){
		return value != null && pattern.matcher(value).matches();
	}

	/**
	 * With type "2", every name and type is checked before any write; one mismatch returns null
	 * with nothing written.
	 */
	public List addLayer(CustomLayer layer, List<CustomLayerField> fields,String type) {
		if("2".equals(type)){
			if(!matches(TABLE_NAME_PATTERN, layer.getTableName())){
				return null;
			}
			for (CustomLayerField field : fields){
				if(!matches(COLUMN_NAME_PATTERN, field.getEname()) || !matches(COLUMN_TYPE_PATTERN, field.getFieldtype())){
					return null;
				}
			}
		}
		ArrayList<String> sqls = new ArrayList<String>();
		ArrayList<Object[]> sqlArgs = new ArrayList<Object[]>();
		LayersFieldDaoImpl fieldDao = (LayersFieldDaoImpl) SpringContextUtil.getBean("LayersFieldDaoImpl");
		// IDs and the starting order are read before the transaction opens; the field ID then
		// increases by one per field.
		int layerId = getMaxId();
		int fieldId = fieldDao.getMaxId();
		int layerOrder = getMaxOrder(layer.getPid());
		
		sqls.add("insert into epgis_layers(ID,PID,NAME,TABLENAME,LAYERTYPE,STORETYPE,SORTORDER) values(?,?,?,?,?,1,?)");
		sqlArgs.add(new Object[]{layerId, layer.getPid(), layer.getName(), layer.getTableName(), layer.getLayerType(), layerOrder});
		for (CustomLayerField field : fields){
			String cname = field.getCname();
			String ename = field.getEname();
			String fieldType = field.getFieldtype();
			sqls.add("insert into epgis_layers_field(id,layerid,cname,ename,fieldtype,sortorder) values(?,?,?,?,?,?)");
			// Field sort orders continue from the layer's order. For example, with layerOrder 5
			// the layer gets 5 and three fields get 5, 6 and 7, because the layer's args were
			// captured before the increments.
			sqlArgs.add(new Object[]{fieldId, layerId, cname, ename, fieldType, layerOrder});
			fieldId = fieldId + 1;
			layerOrder = layerOrder + 1;
		}//type为2时同时建表，并附加空间字段GEOLOC
		if("2".equals(type)){
			// For example, fields A VARCHAR2(20) and B NUMBER give "create table T(A
			// VARCHAR2(20),B NUMBER,GEOLOC MDSYS.SDO_GEOMETRY)".
			String createTableSql = "create table " + layer.getTableName();
			String createColSql = null;
			for (CustomLayerField field : fields){
				String ename  =field.getEname();
				if (createColSql == null) {
					createColSql = ename+" "+field.getFieldtype();
					continue;
				}
				createColSql = createColSql + "," + ename+" "+field.getFieldtype();
			}
			createColSql = createColSql + ","+"GEOLOC"+" "+"MDSYS.SDO_GEOMETRY";
			sqls.add(createTableSql + "(" + createColSql + ")");
			// An empty argument array keeps sqlArgs parallel to sqls for the DDL statement.
			sqlArgs.add(new Object[0]);
		}
		
		boolean b = commit(sqls, sqlArgs);
		if(b){
			return getLayer(layerId);
		}else{
			return null;
		}
	}

	/**
	 * Upserts the style mapping: it counts the existing rows for the layer, then inserts or
	 * updates. Returns true when at least one row was affected.
	 */
	public boolean editLayerStyle(String layerId,String styleId) {
		String checkSql = "select count(*) from epgis_layers_style_mapping where layerid=?";
		int count = this.jdbcTemplate.queryForInt(checkSql, layerId);
		if(count==0){//插入
			String insertSql = "insert into epgis_layers_style_mapping(layerid,styleid) values(?,?)";
			int effectRows = this.jdbcTemplate.update(insertSql, layerId, styleId);
			if(effectRows != 0){return true;}else{return false;}
		}else{//修改
			String updateSql = "update epgis_layers_style_mapping set styleid=? where layerid=?";
			int effectRows = this.jdbcTemplate.update(updateSql, styleId, layerId);
			if(effectRows != 0){return true;}else{return false;}
		}
	}
	
	/**
	 * Only a non-null name and flags other than -1 enter the SET list. The name is bound and the
	 * flags are concatenated as integers: name "Roads" with spatial flag 1 on id 7 gives "update
	 * epgis_layers set NAME=?,SPATIALQUERYTYPE=1 where ID=7". With nothing to set, true is
	 * returned without a query.
	 */
	public boolean editLayer(CustomLayer layer) {
		String sql = "update epgis_layers set ";
		ArrayList<String> sets=new ArrayList<String>();
		ArrayList<Object> args=new ArrayList<Object>();
		
		if(layer.getName()!=null){ sets.add("NAME=?"); args.add(layer.getName()); }
		if(layer.getLayerControlType() !=-1) sets.add("LAYERCONTROLTYPE="+layer.getLayerControlType());
		if(layer.getSpatialQueryType() != -1) sets.add("SPATIALQUERYTYPE="+layer.getSpatialQueryType());
		if(layer.getAroundQueryType() != -1) sets.add("AROUNDQUERYTYPE="+layer.getAroundQueryType());
		
		String sqlSeters = "";
		int size = sets.size();
		for(int i=0;i<size;i++){
			if(i==size-1){
				sqlSeters+=sets.get(i);
			}else{
				sqlSeters+=sets.get(i)+",";
			}
		}
		if("".equals(sqlSeters))return true;
		sql+=sqlSeters+" where ID="+layer.getId();
		int effectRows = this.jdbcTemplate.update(sql, args.toArray());
		if(effectRows != 0){
			return true;
		}else{
			return false;
		}
	}

	public boolean removeLayer(CustomLayer layer) {
		int id = layer.getId();
		ArrayList sqls = new ArrayList();
		// CONNECT BY selects the layer and all its descendants. Mappings and fields are deleted
		// before the layer rows, and all three deletes share one transaction.
		sqls.add("delete epgis_layers_style_mapping where layerid in(SELECT ID FROM epgis_layers  START WITH ID="+id+" CONNECT BY PRIOR ID=PID)");
		sqls.add("delete epgis_layers_field where layerid in(SELECT ID FROM epgis_layers  START WITH ID="+id+" CONNECT BY PRIOR ID=PID)");
		sqls.add("delete epgis_layers where id in(SELECT ID FROM epgis_layers  START WITH ID="+id+" CONNECT BY PRIOR ID=PID)");
		
		return commit(sqls);
	}

	public boolean updateLayer(CustomLayer layer) {
		boolean b = false;
		return b;
		
	}

	/**
	 * Runs the given SQL as written and returns its rows as column maps.
	 */
	public List getComboxValues(String sql) {
		return this.jdbcTemplate.queryForList(sql);
	}

}
