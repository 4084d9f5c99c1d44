/*
 * Reads a JSON sample-data file and derives statistics from it. Each public method calls readJson
 * first, so the file is read again and root replaced on every call, and the method returns null if
 * reading or parsing fails. getSummary adds pace, stride length and a fat share to the "sports"
 * entries, using CalorieUtils.lostweight and the stored profile. getZoneStatistic turns the
 * profile's heart-rate zones into bounds, and zoneTime adds up the seconds spent in each zone over
 * the "data" segments.
 */
package com.norrono.shanghai.util;

import com.norrono.common.common.CommonLib;
import com.norrono.common.common.PreferenceManagerEx;
import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.StaticDataShanghai;
import com.norrono.shanghai.preference.PrefsData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackDetailProxy 
{
	/**
	 * Gaps of this many seconds or more between two samples count as a pause and add no zone time.
	 */
	private static int STOP_DETECTING_TIME = 12; //sec

	private JSONObject root = null;
	private String filename;
	
	/**
	 * Private, so each instance has a file name.
	 */
	private TrackDetailProxy()
	{
		
	}

	public TrackDetailProxy(String jsonfilename) 
	{
		this.filename = jsonfilename;
	}
	
	public JSONObject getSampleData()
	{
		if (this.readJson()==null)
			return null;
		
		return this.root;
	}
	
	public JSONArray getSummary()
	{
		JSONArray jsonobj =null;
		if (this.readJson()==null)
			return null;
		
		try 
		{
			jsonobj = this.extendSummaryData();
		} 
		catch (JSONException je) 
		{
			je.printStackTrace();
		}

		return jsonobj;
	}
	
	//time spent in each heart rate zone
	public JSONObject getZoneStatistic() throws JSONException
	{
		if (this.readJson()==null)//read from file each time
			return null;
		
		StaticDataShanghai.ProfileData pfdata = (StaticDataShanghai.ProfileData)PrefsData.get(PrefsData.EType.Profile);
		Map<StaticDataShanghai.HRZoneItemType, StaticDataShanghai.HRZoneItem> hrz = pfdata.HRZoneData;

		// With the defaults H = 0 and L = 255, a zone missing from the profile matches no heart
		// rate, since none can satisfy 255 ≤ hr < 0.
		int [] H = {0,0,0,0,0,0,0};
		int [] L = {255,255,255,255,255,255,255};
		
		  Set<Map.Entry<StaticDataShanghai.HRZoneItemType, StaticDataShanghai.HRZoneItem>> s = hrz.entrySet();
	      Iterator<Map.Entry<StaticDataShanghai.HRZoneItemType, StaticDataShanghai.HRZoneItem>> it = s.iterator();
	      while (it.hasNext()) 
	      {
	           Map.Entry<StaticDataShanghai.HRZoneItemType, StaticDataShanghai.HRZoneItem> m =it.next();
	           StaticDataShanghai.HRZoneItemType key = m.getKey();
	           StaticDataShanghai.HRZoneItem value =m.getValue();
	           
	           
	           switch (key)
	           {
	               // Zone 1 is open down to 0 and zone 7 reaches 255. zoneTime treats each upper
	               // bound as exclusive, so a rate equal to one zone's high and the next zone's
	               // low falls in the higher zone.
	               case HRZONE_Z1:	H[0]=value.high;L[0]=0;break;
	               case HRZONE_Z2:	H[1]=value.high;L[1]=value.low;break;
	               case HRZONE_Z3:	H[2]=value.high;L[2]=value.low;break;
	               case HRZONE_Z4:	H[3]=value.high;L[3]=value.low;break;
	               case HRZONE_Z5:	H[4]=value.high;L[4]=value.low;break;
	               case HRZONE_Z6:	H[5]=value.high;L[5]=value.low;break;
	               case HRZONE_Z7:	H[6]=255;L[6]=value.low;break;
	               default: break;
	           }
	      }		
	      
			//foreach Heart rate from file, compute the accumulate time
	      int [] zt = zoneTime(H, L);
	      
	      	// The result has the form {"hrzone":[t1,…,t7]}, with seconds for each zone.
	      	JSONObject jsonobj = new JSONObject();
	      	JSONArray tarray = new JSONArray();
	      	
	      	for (int i=0; i<zt.length; i++)
	      		tarray.put(i,zt[i]);
	      	
	      	jsonobj.put("hrzone", tarray);
	      	
		return jsonobj;
	}

	private int[] zoneTime(int[] H, int[] L) throws JSONException 
	{
		int [] T = new int[7];
		int hidx = -1;

		//find hidx
		JSONArray fields,results;
		// "fields" names the columns of each point's value array, and the position of "hr" is the
		// index used below. With no "hr" column, all seven totals stay 0.
		fields =root.getJSONArray("fields");
		for (int i=0 ; i<fields.length() ; i++)
		{
			if (fields.getString(i).equalsIgnoreCase("hr"))
				{
					hidx = i;
					break;
				}
		}
			
		if (hidx == -1)
			return T;

		JSONArray p1 = null;
		
		results =root.getJSONArray("data");
		for (int i=0 ; i<results.length(); i++)
		{
			JSONArray segment  =results.getJSONArray(i);

			for (int j=0; j<segment.length() ; j++)
			{
				// p1 is the last point that had a heart rate. It is not reset between segments, so
				// a segment's first point is paired with the last valid point of the segment
				// before.
				if (p1==null)
				{
					p1=segment.getJSONArray(j);

					if (p1.isNull(3) || p1.getJSONArray(3).isNull(hidx))//'hr' is null
						p1 = null;

					continue;
				}	
				
				//find heart rate
				//[time,lati,longi,[hr,speed,cadence]]	
				JSONArray p2;
				p2 = segment.getJSONArray(j);
				
				// A point without hr is skipped and p1 stays as it was, so the next valid point is
				// paired across the gap.
				if (p2.isNull(3) || p2.getJSONArray(3).isNull(hidx))//'hr' is null
					continue;

				int hr1,hr2,hr, dt;

				hr1=p1.getJSONArray(3).getInt(hidx);
				hr2=p2.getJSONArray(3).getInt(hidx);
				// The mean is taken with integer division: 141 and 144 give 142. For times 100 and
				// 105, 5 s go to the zone whose [L, H) holds 142. A 15 s gap adds nothing but
				// still moves p1 forward.
				hr=(hr1+hr2)/2;//heartrate 

				//time
				dt = p2.getInt(0) - p1.getInt(0); 
					
				if (dt >= STOP_DETECTING_TIME)
				{
					p1=p2;//reset the point for next record
					continue;
				}
				
				for (int k=0 ; k<7 ; k++)
				{
					// The first zone that matches takes the time; a rate of 255 or more, or one in
					// no range, is dropped.
					if (hr>= L[k] && hr<H[k])
					{
						T[k]+= dt;
						break; //break the for(int k=0 ; k<7 ; k++)
					}
					
				}// for each hr zone

				p1=p2;//reset the point for next record
			}//for each point in segment
		}//for each segment
		
		return T;
	}


	private JSONObject readJson()
	{		
		File tmpFile = new File(this.filename);  
		root = null;
		
		try 
		{
			BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(tmpFile)));
			int num;
			StringBuffer content = new StringBuffer();
			char[] buffer = new char[1024];
			while(true)
			{
				num = input.read(buffer);
				// read returns -1 at the end of the stream; the loop also stops on 0.
				if(num <= 0)
					break;
				content.append(buffer, 0, num);
			}
			input.close();
			
			root = new JSONObject(content.toString());

		} 
		catch (FileNotFoundException fe) 
		{
			fe.printStackTrace();
		} 
		catch (IOException ioe) 
		{
			ioe.printStackTrace();
		}
		catch (JSONException je)
		{
			je.printStackTrace();
		}

		// root is cleared before each read, so after a failed read null is returned.
		return root;
	}

	private JSONArray extendSummaryData() throws JSONException 
	{
		JSONArray sports;
		
		// The entries are changed in place and the same array is returned; nothing is written back
		// to the file.
		sports = root.getJSONArray("sports");
		
		for (int i=0 ; i< sports.length() ; i++)
		{
			JSONObject  sport = sports.getJSONObject(i);
			double avgs=0.0;
			
			//avg_pace
			if (sport.has("avg_speed") && sport.getDouble("avg_speed")!=0.0)
			{
				// Speed is taken as km/h: 12 km/h gives 3600/12 = 300 s/km, truncated to an int.
				avgs=1.0/sport.getDouble("avg_speed") * 3600;
				sport.put("avg_pace",(int)avgs);//s/km
			}
			
			//stride_length
			if (sport.has("total_distance") && 
				sport.has("avg_running_cadence") && sport.has("total_moving_time"))
			{
				// Steps are cadence per minute times moving minutes. 170 per minute over 1800 s is
				// 5100 steps, and 5000 of distance gives 5000·100/5100 ≈ 98, stored as cm.
				double steps=sport.getInt("avg_running_cadence") * (sport.getInt("total_moving_time")/60.0);
				if (steps != 0.0)
				{
					avgs=sport.getDouble("total_distance") * 100/steps;
					sport.put("stride_length",(int)avgs);//cm
				}
			}	
			
			//fatburn
			if (sport.has("total_calories"))
			{
				double hr=0;
				if (sport.has("avg_heart_rate"))
					hr= (float) sport.getDouble("avg_heart_rate");
				else if (sport.has("avg_speed"))
					hr = sport.getDouble("avg_speed") + 75;

				if (hr>0)
				{
					float calorie = (float) sport.getDouble("total_calories");
					StaticDataShanghai.ProfileData [] aProfileData = {new StaticDataShanghai.ProfileData()};

				    // Only when the profile loads does the entry get calorie_fat. It holds the fat
				    // percentage from lostweight, not the grams.
				    if(PreferenceManagerEx.getProfile(aProfileData)== EStatusType.Success)
				    {
				    	int age = CommonLib.getAge(aProfileData[0].birthday);
				    	CalorieUtils.LostWeight lost;
				    	
				    	lost =CalorieUtils.lostweight(aProfileData[0].gender, age, hr, calorie, aProfileData[0].maxHR);
				    	sport.put("calorie_fat",(float)lost.fatPercentage);
				   }
				}
			}				
		}
		
		return sports;
	}

}
