/*
 * Collects ad slots as they are used and turns them into one JSON report. addAdPosItem puts slots
 * into a set, so a slot added twice (judged by AdPosItem's equals and hashCode) appears once.
 * buildReportJson writes each slot's advertiser id, code id and local position into a JSON array
 * and then empties the set, so each call reports only slots added since the previous call.
 */
package com.welvodor.breader.commonlib.advertisement;

import com.welvodor.breader.commonlib.advertisement.config.AdConfigModel;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告位收集器
 * 
 * 功能：
 * 1. 收集广告位
 * 2. 生成带有adPos的JSON字符串
 */
public class AdPosCollector {
    
    private static volatile AdPosCollector instance;
    /**
     * A HashSet, so the order of entries in the report follows set iteration, not the order in
     * which slots were added.
     */
    private Set<AdConfigModel.AdPosItem> adPosItems;
    
    private AdPosCollector() {
        adPosItems = new HashSet<>();
    }
    
    /**
     * 获取单例实例
     */
    public static AdPosCollector getInstance() {
        if (instance == null) {
            synchronized (AdPosCollector.class) {
                if (instance == null) {
                    instance = new AdPosCollector();
                }
            }
        }
        return instance;
    }
    
    /**
     * 添加广告位到收集池中
     */
    public void addAdPosItem(AdConfigModel.AdPosItem adPosItem) {
        if (adPosItem == null) {
            return;
        }
        // Adding a slot that is already present leaves the set unchanged.
        adPosItems.add(adPosItem);
    }
    
    /**
     * 生成带有adPos的JSON字符串，并清空收集池
     * 
     * @return JSON字符串，格式：[{"advertiserId":1,"adCodeId":"xxx","adPos":adPos的值}]；
     *         收集池为空或出错时返回null
     */
    public String buildReportJson() {
        String json = null;
        try {
            // An empty pool returns null without building an array.
            if (adPosItems.isEmpty()) {
                return null;
            }
            
            JSONArray jsonArray = new JSONArray();
            for (AdConfigModel.AdPosItem item : adPosItems) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("advertiserId", item.advertiserId);
                jsonObject.put("adCodeId", item.adCodeId);
                // The adPos key is taken from adPosLocal, the position stamped on the item
                // locally.
                jsonObject.put("adPos", item.adPosLocal);
                jsonArray.put(jsonObject);
            }
            json = jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // 清空收集池
        adPosItems.clear();
        return json;
    }
}
