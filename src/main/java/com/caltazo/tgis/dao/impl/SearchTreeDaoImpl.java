/*
 * Builds tree nodes for three groupings of tollgates: by department, by tollgate type code and by
 * road type code. Each getTree method returns group nodes when its id is null. Given an id, the
 * type and road methods return the tollgate nodes under it, built by getKKXX, while the department
 * method returns child departments followed by that department's own tollgates. getKKXX keeps only
 * glbm values starting with the first two digits of departmentRootId, copies every column into
 * node attributes and attaches the lane rows from getCDXX under 'roads'. Group labels carry a
 * count in parentheses, and a non-zero count sets state 'closed'.
 */
package com.caltazo.tgis.dao.impl;

import com.caltazo.tgis.dao.SearchTreeDao;
import com.caltazo.tgis.model.TreeNode;
import com.caltazo.tgis.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.util.LinkedCaseInsensitiveMap;

@Repository
public class SearchTreeDaoImpl implements SearchTreeDao {

	/**
	 * The logger is keyed to the SearchTreeDao interface rather than this class.
	 */
	Logger LOGGER = Logger.getLogger(SearchTreeDao.class);
	@Autowired
	private JdbcTemplate jdbcTemplate;

	
	// 根部门编号，前两位用作卡口查询的地区前缀
	private String departmentRootId = "370000000000";
	
	@Override
	public List<TreeNode> getTreeByDepartment(String deptId) {
		// A null deptId starts at the root department, so the first call lists its direct
		// subdepartments.
		if(deptId == null){
			deptId = this.departmentRootId;
		}
		
		// Column C counts each department's direct children and decides, together with the
		// tollgate count, whether the node is expandable.
		String sql = "select a.*,(select count(*)  from frm_department b where b.sjbm=a.glbm) c from frm_department a where sjbm=?"
				+ " order by glbm";

		System.out.println("机构部门SQL：\n " + sql);
		LOGGER.debug("getTreeByDepartment:"+sql);
		
		List list = jdbcTemplate.queryForList(sql, deptId);
		int kkTotals = 0;
		LinkedCaseInsensitiveMap map;
		ArrayList<TreeNode> lstNodes = new ArrayList<TreeNode>();
		for(Object obj : list ){
			 map = (LinkedCaseInsensitiveMap)obj;
			
			TreeNode node = new TreeNode();

			node.setId((String)map.get("GLBM"));
			StringBuffer mcContent = new StringBuffer();
			// This runs one extra count query per child department, and the count covers that
			// department's whole subtree.
			kkTotals = this.getKKCountByDepartment(node.getId());
			mcContent.append(map.get("BMMC").toString() + "(" + kkTotals + ")");
			
			node.setText(mcContent.toString());
			// A department with children, or with none but at least one tollgate, is 'closed'; for
			// example C=0 with count 3 still gives 'closed', while C=0 with count 0 stays a leaf.
			if (!"0".equals(String.valueOf(map.get("C")))) {
				node.setState("closed");
				node.setIconCls("tree-department-expanded");
			} else {
				if(kkTotals > 0){
					node.setState("closed");
					node.setIconCls("tree-department-expanded");
				}
				else{
					node.setIconCls("tree-department-collapsed ");
				}
			}
			lstNodes.add(node);
		}
		// Tollgates whose glbm equals deptId exactly are appended after the department nodes.
		List<TreeNode> lstKKNodes = this.getKKXX("glbm", deptId);
		for (Iterator iterator = lstKKNodes.iterator(); iterator.hasNext();) {
			TreeNode node = (TreeNode) iterator.next();
			lstNodes.add(node);
		}
		return lstNodes;
	}
	
	private int getKKCountByDepartment(String deptId){
		
		// CONNECT BY walks from deptId down through sjbm links, so the count includes the
		// department itself and all its descendants.
		String sql = "select count(kkbh) from epgis_vw_dev_tollgate t  where glbm in " +
				"(SELECT glbm FROM frm_department d START WITH d.glbm = ? CONNECT BY PRIOR d.glbm = d.sjbm)";
		return	jdbcTemplate.queryForInt(sql, deptId);
	}
	/**
	 * 根据卡口类型获取图标对色
	 * 
	 * @param typeId
	 * @return
	 */
	public String getNodeClsByType(String typeId) {
		// Codes outside 02 to 08, including null, fall back to 'qtkk'.
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("02", "shengjkk");
		map.put("03", "sjkk");
		map.put("04", "xjkk");
		map.put("05", "zxkk");
		map.put("06", "sfzkk");
		map.put("07", "dlkk");
		map.put("08", "lkkk");
		
		String icoCls = map.get(typeId);
		if(icoCls == null)icoCls = "qtkk";
		return icoCls;
	}

	
	/**
	 * 根据卡口类型
	 */
	@Override
	public List<TreeNode> getTreeByType(String typeId) {
		ArrayList<TreeNode> lstNodes = new ArrayList<TreeNode>();
		// A null typeId lists one node per type code with its count; a given code lists that
		// type's tollgates.
		if (typeId == null) {
			String deptId2Num = this.departmentRootId.substring(0, 2);
		
			// The prefix is concatenated into the like pattern, for example substring '37' gives
			// '37%'; codes 01 and 99 are left out, as in the type list.
			String sql = "select dmsm1 as mc,dmz as bh," +
					"(select count(*) from dev_tollgate t where t.glbm like '" + deptId2Num + "%' and t.kklx=l.dmz  )as kknum " +
					"from FRM_CODE l where l.dmlb='1001' and l.dmz != '01' and l.dmz !='99'";
			
			List list = jdbcTemplate.queryForList(sql);
			LinkedCaseInsensitiveMap map;
			for(Object obj : list ){
				map = (LinkedCaseInsensitiveMap)obj;
				TreeNode node = new TreeNode();

				// Lower-case keys still find the aliased columns because the row map ignores case.
				node.setId((String)map.get("bh"));
				StringBuffer mcContent = new StringBuffer();
				
				mcContent.append(map.get("mc").toString() + "(" + map.get("kknum").toString() + ")");

				node.setText(mcContent.toString());
				String icsName = this.getNodeClsByType(map.get("bh").toString());
				// For code 03 with tollgates the icon becomes 'tree-sjkk-expanded', and with a
				// count of 0 it becomes 'tree-sjkk-collapsed'.
				if (!"0".equals(String.valueOf(map.get("kknum")))) {
					node.setState("closed");
					node.setIconCls("tree-" + icsName + "-expanded");
				} else {
					node.setIconCls("tree-" + icsName + "-collapsed");
				} 
				lstNodes.add(node);
			} 
			return lstNodes;
		} else {
			List<TreeNode> lstKKNodes = this.getKKXX("kklx", typeId);
			for (Iterator iterator = lstKKNodes.iterator(); iterator.hasNext();) {
				TreeNode node = (TreeNode) iterator.next();
				lstNodes.add(node);
			}
			return lstNodes;
		}

	}
	
	/**
	 * 根据道路类型获图标对色
	 * 
	 * @param typeId
	 * @return
	 */
	public String getNodeClsByRoadType(String typeId) {
		HashMap<String,String> map = new HashMap<String,String>();

		map.put("1", "gd");
		map.put("2", "sd");
		map.put("3", "xd");
		map.put("0", "gs");
		map.put("4", "xcd");
		map.put("5", "csksl");
		map.put("6", "cszgd");
		map.put("7", "cscgd");
		map.put("8", "cszl");
		map.put("9", "qtdl");
		map.put("A", "zjxq");
		map.put("B", "ggtcc");
		map.put("C", "gggc");
		
		String icoCls = map.get(typeId);
		// Unknown codes reuse 'qtdl', the same class as code 9.
		if(icoCls == null)icoCls = "qtdl";
		return icoCls;
	}

	/**
	 * 根据道路类型
	 */
	@Override
	public List<TreeNode> getTreeByRoadType(String roadId) {
		ArrayList<TreeNode> lstNodes = new ArrayList<TreeNode>();
		if (roadId == null) {
			String deptId2Num = this.departmentRootId.substring(0, 2);
		
			// dllx is trimmed before comparison so that padded stored values still equal the code.
			String sql = " select dmsm1 as mc, dmz as bh," +
					"(select count(*) from dev_tollgate t where t.glbm like '" + deptId2Num + "%' and trim(t.dllx)=l.dmz)as kknum " +
					"from FRM_CODE l where l.dmlb='3115'";
			
			List list = jdbcTemplate.queryForList(sql);
			LinkedCaseInsensitiveMap map;
			for(Object obj : list ){
				map = (LinkedCaseInsensitiveMap)obj;
				
				String typeId = map.get("bh").toString();
		
				String icsName = this.getNodeClsByRoadType(typeId);

				TreeNode node = new TreeNode();

				node.setId((String)map.get("bh"));
				StringBuffer mcContent = new StringBuffer();
				
				mcContent.append(map.get("mc").toString() + "(" + map.get("kknum").toString() + ")");

				node.setText(mcContent.toString());
				
				// Unlike the type tree, the icon is always the expanded variant, and only the
				// state depends on the count.
				if(!"0".equals(String.valueOf(map.get("kknum")))){
					node.setState("closed");
				}
						
				node.setIconCls("tree-" + icsName + "-expanded");
				
				lstNodes.add(node);
			}

			return lstNodes;
		} else {
			// The expression trim(dllx) is passed as key so it lands verbatim in getKKXX's WHERE
			// clause.
			List<TreeNode> lstKKNodes = this.getKKXX("trim(dllx)", roadId);
			for (Iterator iterator = lstKKNodes.iterator(); iterator.hasNext();) {
				TreeNode node = (TreeNode) iterator.next();
				lstNodes.add(node);
			}
			return lstNodes;
		}

	}

	public List<TreeNode> getKKXX(String key, String value) {
		String deptId2Num = this.departmentRootId.substring(0, 2);
		// key is written into the SQL and may be a column or an expression; value is bound as the
		// parameter.
		String sql = "select kkbh,kkmc,kklx,glbm,KKJD,KKWD from epgis_vw_dev_tollgate where glbm like '" + deptId2Num + "%' and "
				+ key + "=?";
		

		LinkedCaseInsensitiveMap map;
		List list = jdbcTemplate.queryForList(sql, value);
		
		ArrayList<TreeNode> lstNodes = new ArrayList<TreeNode>();

		TreeNode node;
		Iterator iterator;
		for(Object obj : list ){
			map =(LinkedCaseInsensitiveMap)obj;
			node = new TreeNode();
			node.setId((String)map.get("KKBH"));
			node.setText((String)map.get("KKMC"));
			node.setIconCls("tree-kk-expanded");
			
			 iterator = map.keySet().iterator();
			while(iterator.hasNext()){
				String it = (String)iterator.next();
				// Only the kkjd and kkwd values pass through Utils.checkMapData, and the result is
				// also written back into the row map before it is copied.
				if("kkjd".equalsIgnoreCase(it) || "kkwd".equalsIgnoreCase(it)){
					String temp = String.valueOf(map.get(it));
					map.put(it, Utils.checkMapData(temp));
				}
				// Every column becomes a node attribute under its lower-cased name.
				node.addAttributes(it.toLowerCase(), map.get(it));
			}
			
			// Each tollgate triggers one lane query, whose rows are attached as the 'roads'
			// attribute.
			node.addAttributes("roads", this.getCDXX(node.getId()));
			lstNodes.add(node);
		}
		return lstNodes;
	}

	@Override
	public List getCDXX(String kkbh) {
		String sql = "select * from dev_lane t where kkbh=?";
		List list = jdbcTemplate.queryForList(sql, kkbh);
		
		LinkedCaseInsensitiveMap map;
		
		Iterator iterator;
		ArrayList lst = new ArrayList();
		for(Object obj : list ){
			map =(LinkedCaseInsensitiveMap)obj;
			
			 iterator = map.keySet().iterator();
			Map hm = new HashMap();
			
			while(iterator.hasNext()){
				String it = (String)iterator.next();
				// Each lane row is copied into a HashMap with lower-cased keys, the same shape
				// PageDataDaoImpl returns.
				hm.put(it.toLowerCase(), map.get(it));
			}
			lst.add(hm);
		}
		return lst;
	}

}
