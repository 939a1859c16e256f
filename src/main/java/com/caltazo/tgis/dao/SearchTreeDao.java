/*
 * Declares tree lookups grouped by department, by type or by road type, plus a lookup by id.
 */
package com.caltazo.tgis.dao;

import com.caltazo.tgis.model.TreeNode;

import java.util.List;

public interface SearchTreeDao {

    public List<TreeNode> getTreeByDepartment(String departmentId);

    public List<TreeNode> getTreeByType(String type);

    public List<TreeNode> getTreeByRoadType(String roadType);


    public List getCDXX(String id);

}
