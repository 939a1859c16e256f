/*
 * Groups a list of string maps by one key and totals a numeric field per group, or counts the
 * group's members when the total key is empty. getListByGroup makes two passes: the first keeps a
 * running total per group value, and the second builds one output map per group with that total
 * under a chosen name plus copies of selected fields from the group's rows. main runs it on five
 * sample rows grouped by SOURCE and prints each resulting map.
 */
package com.caltazo.tgis.extapi.controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ListGroup {

    public static void main(String[] args) {
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>(); //定义一个要处理的List
        HashMap<String, String> testMap0 = new HashMap<String, String>();
        testMap0.put("SOURCE", "来源A");
        testMap0.put("COUNTS", "100");
        testMap0.put("NAME", "名称A");
        testMap0.put("JD", "经度A");
        list.add(testMap0);

        HashMap<String, String> testMap1 = new HashMap<String, String>();
        testMap1.put("SOURCE", "来源B");
        testMap1.put("COUNTS", "200");
        testMap1.put("NAME", "名称B");
        testMap1.put("JD", "经度B");
        list.add(testMap1);

        HashMap<String, String> testMap2 = new HashMap<String, String>();
        testMap2.put("SOURCE", "来源C");
        testMap2.put("COUNTS", "300");
        testMap2.put("NAME", "名称C");
        testMap2.put("JD", "经度C");
        list.add(testMap2);

        HashMap<String, String> testMap3 = new HashMap<String, String>();
        testMap3.put("SOURCE", "来源B");
        testMap3.put("COUNTS", "6600");
        testMap3.put("NAME", "名称B");
        testMap3.put("JD", "经度B");
        list.add(testMap3);

        HashMap<String, String> testMap4 = new HashMap<String, String>();
        testMap4.put("SOURCE", "来源A");
        testMap4.put("COUNTS", "99800");
        testMap4.put("NAME", "名称A");
        testMap4.put("JD", "经度A");
        list.add(testMap4);

        // Grouping by SOURCE and summing COUNTS gives TOTALS 99900 for the two 来源A rows
        // (100+99800), 6800 for 来源B (200+6600) and 300 for 来源C, each with NAME, JD and SOURCE
        // copied over; print order follows HashMap iteration, not input order.
        List<HashMap<String, String>> groupList = getListByGroup(list, "SOURCE", "COUNTS", new String[]{"NAME", "JD", "SOURCE"},"TOTALS");

        for(HashMap<String, String> everyElement: groupList){
            System.out.println("每个Map值 " + everyElement.toString());
        }
    }

    /**
     * @param list              要处理的list
     * @param groupByKey        分组处理的键
     * @param statKey           求和统计的键
     * @param commonFields      同组的其他参数
     * @param returnStatField   生成统计数的键名称，也就是具有统计数的键
     * @return 返回分组后的list
     */
    public static List getListByGroup(List list, String groupByKey, String statKey, String[] commonFields, String returnStatField){
        List<HashMap<String,String>> result = new ArrayList<HashMap<String,String>>();
        // Running total per group value, kept as a decimal string and parsed back on each
        // addition; its entry set also fixes the group order of the result.
        Map<String,String> map = new HashMap<String,String>();
        // 全部求和
        for(Object everyElementMap: list){
            HashMap<String, String> everyHashMap = (HashMap<String, String>) everyElementMap;
            // Every element needs a non-null groupByKey value, since a missing one fails on
            // toString below.
            if(map.containsKey(everyHashMap.get(groupByKey))){
                int value = 0;
                // An empty statKey switches to counting: each further row adds 1 instead of its
                // statKey value, which otherwise must parse as an int.
                if("".equals(statKey))
                    value = Integer.valueOf(map.get(everyHashMap.get(groupByKey))) + 1;
                else
                    value = Integer.valueOf(map.get(everyHashMap.get(groupByKey))) + Integer.valueOf(everyHashMap.get(statKey).toString());
                 map.put(everyHashMap.get(groupByKey).toString(), String.valueOf(value));
            }else{
                // The first row of a group seeds the total with its raw statKey text, or 1 when
                // counting, so a non-numeric first value only fails once a second row of that
                // group arrives.
                if("".equals(statKey))
                    map.put(everyHashMap.get(groupByKey).toString(), String.valueOf(1));
                else
                 map.put(everyHashMap.get(groupByKey).toString(), everyHashMap.get(statKey).toString());
            }
        }
        //单次循环，构造Map放入list
        for(Entry<String, String> entry: map.entrySet()){
            HashMap<String, String> newHashMap = new HashMap<String, String>();
            // The total is stored under returnStatField; a commonFields name equal to it would
            // overwrite it below.
            newHashMap.put(returnStatField, entry.getValue());
            // Scans the whole input once per group, so work grows with groups times rows; when
            // several rows share a group, the last one's commonFields values are the ones kept.
            for(Object everyElementMap: list){
                HashMap<String, String> everyHashMap = (HashMap<String, String>) everyElementMap;
                if(entry.getKey().equals(everyHashMap.get(groupByKey).toString())){
                    if(commonFields != null)
                        for(int m=0; m<commonFields.length; m++){
                            // Each listed field must be present in every row of the group, as a
                            // null value fails on toString.
                            newHashMap.put(commonFields[m], everyHashMap.get(commonFields[m]).toString());
                        }
                }
            }
            result.add(newHashMap);
        }

        return result;
    }
}
