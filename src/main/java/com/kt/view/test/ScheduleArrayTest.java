/*
 * Runnable that rewrites a shared JSONArray in place as a generated weekly schedule and records a
 * text description per weekday, which toString joins. Each run clears the array and then, for each
 * of the seven days, picks a time-range template from counters that persist across runs, so
 * repeated runs produce different schedules. The constructor keeps the caller's array and a copy
 * of it in module.
 */
package com.kt.view.test;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleArrayTest implements Runnable{
	/**
	 * Both counters rise once per day, testIndex2 at the start of the loop and testIndex at the
	 * end, so during a check testIndex2 is always testIndex + 1.
	 */
	int testIndex = 0,testIndex2 = 0;
	
	String jsModule  = "{\"Day\":\"1\",\"StartH\":\"00\",\"StartM\":\"00\",\"EndH\":\"24\",\"EndM\":\"00\"}";
	String jsModule1 = "{\"Day\":\"1\",\"StartH\":\"12\",\"StartM\":\"00\",\"EndH\":\"24\",\"EndM\":\"00\"}";
	String jsModule2 = "{\"Day\":\"1\",\"StartH\":\"00\",\"StartM\":\"00\",\"EndH\":\"7\",\"EndM\":\"00\"}";
	
	String jsModule3 = "{\"Day\":\"1\",\"StartH\":\"10\",\"StartM\":\"00\",\"EndH\":\"20\",\"EndM\":\"00\"}";
	String jsModule4 = "{\"Day\":\"1\",\"StartH\":\"00\",\"StartM\":\"00\",\"EndH\":\"09\",\"EndM\":\"00\"}";
	
	String jsModule5 = "{\"Day\":\"1\",\"StartH\":\"09\",\"StartM\":\"00\",\"EndH\":\"13\",\"EndM\":\"00\"}";
	String jsModule6 = "{\"Day\":\"1\",\"StartH\":\"13\",\"StartM\":\"00\",\"EndH\":\"07\",\"EndM\":\"00\"}";
	
	/**
	 * Position 0 is Monday; dayt gives its Day number, with Sunday as 0, and dayn gives the
	 * following day, used for the second half of an overnight range.
	 */
	int[] dayt = {1,2,3,4,5,6,0};
	int[] dayn = {2,3,4,5,6,0,1};
	String[] weekdayNames = {
    		"星期一",
    		"星期二",
    		"星期三",
    		"星期四",
    		"星期五",
    		"星期六",
    		"星期日"
    	};
	String[] status = new String[7];
	JSONArray array;
	JSONArray module;
	
	public ScheduleArrayTest(JSONArray array)
	{
		this.array = array;
		try {
			// The copy is made by reparsing the text; on a JSONException it is printed and module
			// stays null.
			this.module = new JSONArray(array.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String toString()
	{
		StringBuffer b = new StringBuffer();
		// Before the first run every entry is null, so the result is empty; after a run all seven
		// days have a text.
		for(String s:status)
			if(s!=null)b.append(s+";");
		return b.toString();
	}
	public void run()
	{
		
		// Elements are removed from the end so earlier indexes do not shift, and the array is
		// emptied in place, so anyone holding the same array sees the new schedule.
		for(int i = (array.length()-1); i>=0 ;i--)
			array.remove(i);
		for(int i = 0; i<status.length ;i++)status[i] = "";
		
		for(int i = 0; i<7 ;i++)
		{
			testIndex2 ++;
			try {
				// First run, Monday: testIndex 0, testIndex2 1, i 0 gives 1, divisible by neither
				// 5 nor 9, so the else branch runs with testIndex even and writes an overnight
				// 12~7 range.
				if((testIndex+testIndex2+i)%5==0||(testIndex+testIndex2+i)%9==0)
				{
					if((i%3)==0)
					{
						// Even testIndex2 picks 00~09, a multiple of 3 picks 13~07, otherwise
						// 09~13.
						if(testIndex2%2==0)
						{
							JSONObject o = new JSONObject(jsModule4);
							o.put("Day", dayt[i]);
							// getInt accepts the numeric strings of the templates, so "00" reads
							// as 0.
							status[i] = weekdayNames[i]+"測試1 "+o.getInt("StartH")+"~"+o.getInt("EndH");
							array.put(o);
						}
						else if(testIndex2%3==0)
						{
							JSONObject o = new JSONObject(jsModule6);
							o.put("Day", dayt[i]);
							status[i] = weekdayNames[i]+"測試X "+o.getInt("StartH")+"~"+o.getInt("EndH");
							array.put(o);
							
						}
						else
						{
							JSONObject o = new JSONObject(jsModule5);
							o.put("Day", dayt[i]);
							status[i] = weekdayNames[i]+"測試3 "+o.getInt("StartH")+"~"+o.getInt("EndH");
							array.put(o);
						}
					}
					else
					{
						// No entry is added to the array for such a day.
						status[i] = weekdayNames[i]+" 無";
					}		
				}
				else
				{
					if(testIndex%2==0)
					{
						JSONObject o = new JSONObject(jsModule1);
						o.put("Day", dayt[i]);
						array.put(o);
						
						JSONObject o2 = new JSONObject(jsModule2);
						o2.put("Day", dayn[i]);
						// An overnight range becomes two entries: 12 to 24 on this day and 0 to 7
						// on the next.
						status[i] = weekdayNames[i]+" "+o.getInt("StartH")+"~ 跨天"+o2.getInt("EndH");
						array.put(o2);
					}
					else
					{
						if(i%2==0)
						{
							JSONObject o = new JSONObject(jsModule3);
							o.put("Day", dayt[i]);
							status[i] = weekdayNames[i]+"一般 "+o.getInt("StartH")+"~"+o.getInt("EndH");
							array.put(o);
						}
						else
						{
							JSONObject o = new JSONObject(jsModule);
							o.put("Day", dayt[i]);
							status[i] = weekdayNames[i]+"全天 "+o.getInt("StartH")+"~"+o.getInt("EndH");
							array.put(o);
						}
					}
				}
			} catch (JSONException e) {
				// A failure affects only this day; the loop goes on and testIndex still
				// increments.
				e.printStackTrace();
			}
			
			
			
			testIndex++;
		}
		
		
	}
}
