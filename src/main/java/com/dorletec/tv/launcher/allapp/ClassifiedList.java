/*
 * Keeps a single process-wide list of app items, with no repeats by component name. Beside it is a
 * count of apps per top category, kept only while classification is enabled. Callers keep the list
 * ordered by passing a comparator to binarySearch and then inserting at the index it yields.
 * getScreenCounts and getCategoryScreens turn the list size, or the category counts, into page
 * counts for a given number of icons per page.
 */
package com.dorletec.tv.launcher.allapp;

import android.content.ComponentName;
import android.util.Log;

import com.dorletec.tv.launcher.data.AllAppLauncherModel;
import com.dorletec.tv.launcher.data.TVCategoryManager;
import com.dorletec.tv.launcher.data.WorkSpaceLauncherModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ClassifiedList {
    
    private static final int DEFAULT_APPLICATIONS_NUMBER = 42;

    /**
     * Order depends on the caller: AllApps2D inserts by name, while classify and
     * addAppsWithoutInvalidate insert by category comparator.
     */
    private ArrayList<IconItemInfo> data = new ArrayList<IconItemInfo>(DEFAULT_APPLICATIONS_NUMBER);
    
    //每个顶级标签下应用的数量
    private Map<Integer, Integer> categoryAppNumsMap = new HashMap<Integer, Integer>();
    private final int CATEGORY_NUM = TVCategoryManager.TOP_CATOGORYS.length;
    
    private static ClassifiedList classifiedList = null;
    
    private boolean enableClassified = false;
    
    /**
     * Created lazily on first call; every later call returns the same instance.
     */
    public static ClassifiedList getInstance(){
    	if(classifiedList == null){
    		classifiedList = new ClassifiedList();
    	}
    	return classifiedList;
    }
    
    private ClassifiedList(){}
    
    /**
     * Enabling empties the list and seeds every top category with a count of 0. Disabling leaves
     * both the list and the counts as they are.
     */
    public void enableClassfied(boolean enable){
    	enableClassified = enable;
    	if(enableClassified){
    		clear();
    		initMap();
    	}
    	
    }
    
    private void initMap(){
    	for(int i = 0;i<CATEGORY_NUM;i++){
    		categoryAppNumsMap.put(TVCategoryManager.TOP_CATOGORYS[i], 0);
    	}
    }
    
    /**
     * Re-seeds the zero counts while enabled, so getCategoryScreens still gives every category at
     * least one page.
     */
    public void clear(){
        data.clear();
        categoryAppNumsMap.clear();
        if(enableClassified){
        	initMap();
        }
    }
    
    public void setAll(ArrayList<IconItemInfo> list) {
    	clear();
       
        final int N = list.size();
        for (int i = 0; i < N; i++) {
        	add(list.get(i));
        }
    }

    public void addApps(ArrayList<IconItemInfo> list) {
        final int N = list.size();
        for (int i = 0; i < N; i++) {
            add(list.get(i));
        }
    }
    
    /**
     * 应用安装添加,默认是不需要排序的（需要按名称排序，直接用binarysearch拿到index）
     * @param item
     */
    public void add(IconItemInfo item) {
        // Skips an item whose component is already present, found by a linear scan, so the
        // category count only rises for new entries.
        if (!findActivity(data, item.componentName)) {
            data.add(item);
            updateCategoryMap(item.category, true);
        }
    }
    
    /**
     * 特定位置添加应用，例如屏幕重组
     * @param item
     */
    public void add(int location, IconItemInfo item){
    	// location must lie between 0 and size(), otherwise ArrayList throws
    	// IndexOutOfBoundsException.
    	if (!findActivity(data, item.componentName)) {
            data.add(location,item);
            updateCategoryMap(item.category, true);
        }
    }

    /**
     * Matches by component rather than by object, and lowers the count of the passed item's
     * category.
     */
    public void remove(IconItemInfo item) {

        int index = findItemByComponent(item.componentName);    
        if (index != -1) {
            data.remove(index);
            updateCategoryMap(item.category, false);
        } else {
            Log.e("","要删除的应用不存在！");
        }
    }
    
    /**
     * 分类修改
     */
    public void classify(IconItemInfo item){
        // The insertion point comes from binarySearch with APP_CATEGORY_COMPARATOR. That search
        // only yields a correct place when the list is already ordered by that comparator.
        int index = findItemByComponent(item.componentName);
        
        if(index != -1){
            data.remove(index);
            updateCategoryMap(-1, false);
            
            //添加到对应位置
            index = binarySearch(item, AllAppLauncherModel.APP_CATEGORY_COMPARATOR);
            if (index < 0) {
                index = -(index + 1);
                } 
            data.add(index, item);
            
            updateCategoryMap(item.category, true);
        }
    }
    
    /**
     * Linear scan returning the first matching index, or -1.
     */
    private int findItemByComponent(ComponentName componentName){
        final int length = data.size();
        for (int i = 0; i < length; i++) {
            IconItemInfo item = data.get(i);
            if (item.componentName.equals(componentName)) {
                return i;
            }
        }

        return -1;
    }
    
    //-------------------------------------------以下为分类后的代码
    
    private void updateCategoryMap(int category,boolean add){
    	if(enableClassified){
    		if(category != -1){
        		category = TVCategoryManager.getTopNCategoryCode(category, 3);
        	}
        	
        	int num = 0;
        	if(categoryAppNumsMap.containsKey(category)){
        		num = categoryAppNumsMap.get(category);	
        	}else{
        		//出现截取的一级标签在这里不存在的情况（应用修改？？）
        		Log.e("","出现不存在的顶级标签: "+category );
        	}
        	num = add? num+1 : num - 1;
        	if(num >=0){
        		categoryAppNumsMap.put(category, num);
        	}else{
        		Log.e("","出现不存在的顶级标签！ categoryCode:"+category);
        	}
    	}
    	
    }

	/**
	 * 得到希望分配的屏幕个数
	 */
    public int getScreenCounts(int group){
    	int result = 0;
    	if(group == 0){
    		return result;
    	}
    	
    	if( !enableClassified ){
    		int count = size();
        	if(count != 0){
        		result = count % group == 0 ? count / group : ((count / group) + 1); 
        	}else{
        		result = 0;
        	}
        	
        	if(result > CATEGORY_NUM){
        		Log.e(""," 应用太多了，默认分类屏不够用了！！！");
        	}else{
        		result = CATEGORY_NUM;
        	}
    	}else{
    		Log.e("", "还没有启用分类，不应该调用此方法！！！");
    	}
    	
    	
    	
    	return result;
    }
	
    /**
     * A group of 0 gives null. Each top category in the map gets ceil(count/group) pages, so 19
     * apps at 18 per page give 2, and an empty category gets 1. Map keys outside TOP_CATOGORYS,
     * such as -1, get no entry.
     */
    public HashMap<Integer,Integer> getCategoryScreens(int group){
    	HashMap<Integer,Integer> categoryScreenNumsMap = null;
    	if(group == 0){
    		return null;
    	}
    	
    	categoryScreenNumsMap = new HashMap<Integer,Integer>();
    	
    	for(int i = 0;i<CATEGORY_NUM;i++){
    		Integer cateCode = TVCategoryManager.TOP_CATOGORYS[i];
    		Integer appNum = categoryAppNumsMap.get(cateCode);
    		
    		if(appNum != null){
    			int screens = 0;
    			if(appNum == 0){
    				//默认给个空屏幕，处理提示
    				screens = 1;
    			}else{
    				screens = appNum % group ==0? (appNum/group) : (appNum/group+1); 
    			}
    			
    			categoryScreenNumsMap.put(cateCode, screens);
    		}
    	}
    	
    	
    	return categoryScreenNumsMap;
    }
    
	//-------------------------------------------以上为分类后的代码
    
    public void addAppsWithoutInvalidate(ArrayList<IconItemInfo> list) {
		final int N = list.size();

		for (int i = 0; i < N; i++) {
			final IconItemInfo item = list.get(i);
			//过滤其他无关的应用
			if(item.category == -1){
				continue;
			}
			
			int index = Collections.binarySearch(data, item,WorkSpaceLauncherModel.APP_CATEGORY_COMPARATOR);

			if (index < 0) {
				index = -(index + 1);
				data.add(index, item);
				updateCategoryMap(item.category, true);
			}
		}
	}

	/**
	 * Lowers the count by the category of the stored entry that was removed, not of the passed
	 * item.
	 */
	public void removeAppsWithoutInvalidate(ArrayList<IconItemInfo> list) {
		// loop through all the apps and remove apps that have the same component
		final int length = list.size();
		for (int j = 0; j < length; j++) {
			IconItemInfo item = list.get(j);
			//过滤其他无关的应用
			if(item.category == -1){
				continue;
			}
			// 注意：分类器List保存的是IconItemInfo
			int removeIndex = findItemByComponent(item.componentName);
			if (removeIndex > -1) {
				IconItemInfo rinfo = data.remove(removeIndex);
				updateCategoryMap(rinfo.category, false);
			}
		}
	}
    
    /**
     * The component must be present; an index of -1 makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    public IconItemInfo getItemByComponent(ComponentName componentName){
        int index = findItemByComponent(componentName);
        return get(index);
    }
    
    private static boolean findActivity(ArrayList<IconItemInfo> apps, ComponentName component){
        final int N = apps.size();
        for (int i=0; i<N; i++) {
            final IconItemInfo item = apps.get(i);
            if (item.componentName.equals(component)) {
                return true;
            }
        }
        return false;
    }
    
    public IconItemInfo get(int index){
        return data.get(index);
    }
    
    /**
     * Returns the backing list itself, so edits made through it bypass the category counts.
     */
    public ArrayList<IconItemInfo> getContent(){
        return data;
    }
    
    public int size(){
        return data.size();
    }
    
    public boolean isEmpty(){
        return (data == null ? true : data.isEmpty());
    }
    
    /**
     * The list must already be ordered by the given comparator. A miss returns -(insertion
     * point)-1.
     */
    public int binarySearch(IconItemInfo app, Comparator<IconItemInfo> comparator){
        return Collections.binarySearch(data, app, comparator);
    }
    
}
