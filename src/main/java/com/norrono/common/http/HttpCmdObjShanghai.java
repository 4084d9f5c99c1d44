/*
 * Builds the UTF-8 JSON request body for one Shanghai command id and returns it as a
 * ByteArrayOutputStream. Each constructor overload stores the caller data it accepts into the
 * shared fields and creates one inner writer for the ids it knows, and getJsonData then hands off
 * to that writer. The writer's abstract base opens the root object, calls the subclass toJsonData
 * to write Command, and writes a TimeTags object. For uploads it also lets m_dataObj add its data
 * before the root is closed. The inner writers read the outer fields only at write time, so the
 * fields' contents at getJsonData time are what get sent.
 */
package com.norrono.common.http;

import android.util.JsonWriter;
import android.util.Pair;

import com.norrono.common.common.CommonService;
import com.norrono.common.dataprovider.DataProvideOperator;
import com.norrono.common.dataprovider.IUploadData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the JSON body of one Shanghai command. The constructor overload and cmdId pick the writer
 * held in m_httpCommand. The inner writers read m_params, m_dataPairList, m_dataObj and
 * m_commandParamObj of this object only when getJsonData runs.
 */
public class HttpCmdObjShanghai
{

	/**
	 * Each id is handled by exactly one constructor overload: 1 and 4 by the HttpCmdTimeTag
	 * overload, 9 and 10 by the Object overload, 2, 3 and 5 by the pair-list overload, and 6 and 7
	 * by the IUploadData overload. Any other pairing leaves m_httpCommand null.
	 */
	public static final int CMD_ID_SHANGHAI_REQUEST_STATISTIC_DATA	= 1;
	public static final int CMD_ID_SHANGHAI_REQUEST_TRACK_DATA		= 2;
	public static final int CMD_ID_SHANGHAI_REQUEST_GOAL_DATA		= 3;
	public static final int CMD_ID_SHANGHAI_REQUEST_TREND_DATA		= 4;
	public static final int	CMD_ID_SHANGHAI_REQUEST_STATIC_INFO		= 5;
	public static final int	CMD_ID_SHANGHAI_UPLOAD_STATIC_INFO		= 6;
	public static final int	CMD_ID_SHANGHAI_UPLOAD_STATISTIC_DATA	= 7;
	public static final int	CMD_ID_SHANGHAI_REQUEST_TREND_EX_DATA	= 9;
	public static final int	CMD_ID_SHANGHAI_REQUEST_TREND_EX2_DATA	= 10;

	public static final int	CMD_PARAM_ID_SHANGHAI_ACTIVITY_TYPE_RUN	 = 0;
	public static final int	CMD_PARAM_ID_SHANGHAI_ACTIVITY_TYPE_BIKE = 1;
	public static final int	CMD_PARAM_ID_SHANGHAI_ACTIVITY_TYPE_Non	 = 99;
	public static final int	CMD_PARAM_ID_SHANGHAI_ACTIVITY_TYPE_MULTI = 9;

	/**
	 * Calling getJsonData while this is still null throws NullPointerException.
	 */
	public		HttpCmdObjBase						m_httpCommand		= null;
	/**
	 * Every writer sends element 0 as SID, and the statistic upload also sends element 1 as EXTRA.
	 * The list therefore needs one entry, or two for id 7; fewer throws IndexOutOfBoundsException
	 * during getJsonData.
	 */
	ArrayList<String>		m_params			= null;

	/**
	 * Read only by the track (id 2) and goal (id 3) writers; the static-info writer (id 5) never
	 * touches it.
	 */
	List<Pair<Integer, Long>> m_dataPairList	= null;
	/**
	 * Written into the root object after TimeTags by HttpUploadDataBase.getJsonData, and skipped
	 * when null.
	 */
	IUploadData				m_dataObj			= null;
	/**
	 * Cast in toJsonData to HttpGetShanghaiTrendExCmdObj for id 9 or HttpGetShanghaiTrendEx2CmdObj
	 * for id 10. Any other type throws ClassCastException when the body is built, not at
	 * construction.
	 */
	Object					m_commandParamObj	= null;

	/**
	 * The writer keeps the caller's time tag and emits it as given, whereas the writers of the
	 * other overloads write a freshly built tag of zeros.
	 */
	public HttpCmdObjShanghai(int cmdId, HttpCmdTimeTag timeTag, ArrayList<String> params)
	{
		m_params = params;
		switch(cmdId)
		{
		case CMD_ID_SHANGHAI_REQUEST_STATISTIC_DATA:
			m_httpCommand = new HttpCmdObjRequestStatisticData(timeTag);
			break;

		case CMD_ID_SHANGHAI_REQUEST_TREND_DATA:
			m_httpCommand = new HttpCmdObjRequestTrendData(timeTag);
			break;

		default:
			break;
		}
	}

	/**
	 * EXObj is not checked here; its type matters only when getJsonData casts it. Ids other than 9
	 * and 10 fall through the switch.
	 */
	public HttpCmdObjShanghai(int cmdId, Object EXObj, ArrayList<String> params)
	{
		m_commandParamObj = EXObj;
		m_params = params;
		switch(cmdId)
		{
		case CMD_ID_SHANGHAI_REQUEST_TREND_EX_DATA:
			m_httpCommand = new HttpCmdObjRequestTrendDataEx();
			break;

		case CMD_ID_SHANGHAI_REQUEST_TREND_EX2_DATA:
			m_httpCommand = new HttpCmdObjRequestTrendDataEx2();
			break;
		}
	}

	/**
	 * Only the list reference is stored, so entries added to pairList before getJsonData are still
	 * written for ids 2 and 3.
	 */
	public HttpCmdObjShanghai(int cmdId, ArrayList<String> params, List<Pair<Integer, Long>> pairList)
	{
		m_params		= params;
		m_dataPairList	= pairList;
		switch(cmdId)
		{
		case CMD_ID_SHANGHAI_REQUEST_TRACK_DATA:
			m_httpCommand = new HttpCmdObjReuestTrackData();
			break;

		case CMD_ID_SHANGHAI_REQUEST_GOAL_DATA:
			m_httpCommand = new HttpCmdObjReuestGoalData();
			break;

		case CMD_ID_SHANGHAI_REQUEST_STATIC_INFO:
			m_httpCommand = new HttpCmdObjReuestStaticInfo();
			break;
		}
	}

	public HttpCmdObjShanghai(int cmdId, ArrayList<String> params, IUploadData dataObj)
	{
		m_params	= params;
		m_dataObj	= dataObj;

		switch(cmdId)
		{
		// For id 7, dataObj must be a HttpDataParserShanghaiStatisticUp or the cast below throws
		// ClassCastException; id 6 accepts any IUploadData.
		case CMD_ID_SHANGHAI_UPLOAD_STATISTIC_DATA:
			m_httpCommand = new HttpCmdObjUploadStatisticData();
			// statistic uploads carry the file list collected by their parser
			m_httpCommand.m_fileList = ((HttpDataParserShanghaiStatisticUp)m_dataObj).m_httpDataParser.m_parserCmdObj.m_fileList;
			break;

		case CMD_ID_SHANGHAI_UPLOAD_STATIC_INFO:
			m_httpCommand = new HttpCmdObjUploadStaticData();
			break;
		}
	}

	/**
	 * Each call builds a new stream and JsonWriter, so repeated calls give separate bodies. For
	 * every id except 1 and 4, the time tag is also rebuilt on each call.
	 */
	public ByteArrayOutputStream getJsonData() throws IOException
	{
		return m_httpCommand.getJsonData();
	}

	/**
	 * Writes only the Command object; getJsonData opens the root object around it and adds
	 * TimeTags. Each writer's CmdID literal has to stay equal to its CMD_ID constant.
	 */
	public class HttpCmdObjRequestStatisticData extends HttpRequestTimeBaseData
	{
		public HttpCmdObjRequestStatisticData(HttpCmdTimeTag timeTag)
		{
			super(timeTag);
		}

		/**
		 * With m_params ["abc"], the full body is
		 * {"Command":{"CmdGroup":1,"CmdID":1,"CmdParam":{"SID":"abc"}},"TimeTags":{...}}, indented
		 * by four spaces through setIndent.
		 */
		@Override
		public boolean toJsonData(JsonWriter jsonWriter) throws IOException
		{
			jsonWriter.name("Command");
			jsonWriter.beginObject();
			jsonWriter.name("CmdGroup").value(1L);
			jsonWriter.name("CmdID").value(1L);

			jsonWriter.name("CmdParam");
			jsonWriter.beginObject();
			jsonWriter.name(COMMAND_PARAM_SID).value(m_params.get(0));
			jsonWriter.endObject();

			jsonWriter.endObject();

			return true;
		}

	}

	/**
	 * Differs from the statistic request only in CmdID 4; both send the caller's time tag.
	 */
	public class HttpCmdObjRequestTrendData extends HttpRequestTimeBaseData
	{
		public HttpCmdObjRequestTrendData(HttpCmdTimeTag timeTag)
		{
			super(timeTag);
		}

		@Override
		public boolean toJsonData(JsonWriter jsonWriter) throws IOException
		{
			jsonWriter.name("Command");
			jsonWriter.beginObject();
			jsonWriter.name("CmdGroup").value(1L);
			jsonWriter.name("CmdID").value(4L);

			jsonWriter.name("CmdParam");
			jsonWriter.beginObject();
			jsonWriter.name(COMMAND_PARAM_SID).value(m_params.get(0));
			jsonWriter.endObject();

			jsonWriter.endObject();

			return true;
		}

	}

	public class HttpCmdObjRequestTrendDataEx extends HttpRequestStaticData
	{
		final String COMMAND_PARAM_COMMAND_TYPE_1 = "CmdType1";
		final String COMMAND_PARAM_BASE = "Base";
		final String COMMAND_PARAM_ACTIVITY_TYPE = "ActivityType";
		final String COMMAND_PARAM_START_TIME = "StartTime";
		final String COMMAND_PARAM_END_TIME = "EndTime";

		public HttpCmdObjRequestTrendDataEx()
		{
			super();
		}

		@Override
		public boolean toJsonData(JsonWriter jsonWriter) throws IOException
		{
			CommonService.HttpGetShanghaiTrendExCmdObj commandObj = (CommonService.HttpGetShanghaiTrendExCmdObj)m_commandParamObj;

			ArrayList<String> commandParam = m_params;

			jsonWriter.name("Command");
			jsonWriter.beginObject();
			jsonWriter.name("CmdGroup").value(1L);
			jsonWriter.name("CmdID").value(9L);

			jsonWriter.name("CmdParam");
			jsonWriter.beginObject();
				jsonWriter.name(COMMAND_PARAM_SID).value(m_params.get(0));

				jsonWriter.name(COMMAND_PARAM_COMMAND_TYPE_1);
				jsonWriter.beginArray();

				// One CmdType1 object is written per entry, in list order; an empty m_paramList
				// gives "CmdType1":[].
				for (HttpDataParserShanghaiTrendEx.ShanghaiTrendExCommandParamData parsedParam : commandObj.m_trendExCommandParam.m_paramList)
				{
					jsonWriter.beginObject();
					String baseStr = "";
					// For example, DPBT_Week yields "w". Any other base type leaves baseStr at its
					// initializer, and Base is still written.
					if(parsedParam.base == DataProvideOperator.DPBaseType.DPBT_Day)
					{
						baseStr = "d";
					}
					else if(parsedParam.base == DataProvideOperator.DPBaseType.DPBT_Week)
					{
						baseStr = "w";
					}
					else if (parsedParam.base == DataProvideOperator.DPBaseType.DPBT_Month)
					{
						baseStr = "m";
					}
					jsonWriter.name(COMMAND_PARAM_BASE).value(baseStr);

					jsonWriter.name(COMMAND_PARAM_ACTIVITY_TYPE);
					jsonWriter.beginArray();
					// The (int) cast unboxes each element, so a null entry throws
					// NullPointerException; an empty list writes [].
					for(Integer activityType : parsedParam.activityTypeList)
					{
						jsonWriter.value((int) activityType);
					}
					jsonWriter.endArray();

					// Start and end are written as stored, without the division by 1000 that the
					// Ex2 writer applies.
					jsonWriter.name(COMMAND_PARAM_START_TIME).value(parsedParam.startTime);
					jsonWriter.name(COMMAND_PARAM_END_TIME).value(parsedParam.endTime);

					jsonWriter.endObject();
				}

				jsonWriter.endArray();
			jsonWriter.endObject();

			jsonWriter.endObject();

			return true;
		}

	}

	public class HttpCmdObjRequestTrendDataEx2 extends HttpRequestStaticData
	{
		public static final String COMMAND_PARAM_SPORT_TYPE		= "SportType";
		public static final String COMMAND_PARAM_START_TIME		= "StartTime";
		public static final String COMMAND_PARAM_END_TIME		= "EndTime";
		public static final String COMMAND_PARAM_TIME_INTERVALS = "TimeIntervals";


		public HttpCmdObjRequestTrendDataEx2()
		{
			super();
		}

		@Override
		public boolean toJsonData(JsonWriter jsonWriter) throws IOException
		{
			CommonService.HttpGetShanghaiTrendEx2CmdObj commandObj = (CommonService.HttpGetShanghaiTrendEx2CmdObj)m_commandParamObj;

			jsonWriter.name("Command");
			jsonWriter.beginObject();
			jsonWriter.name("CmdGroup").value(1L);
			jsonWriter.name("CmdID").value(10L);

			jsonWriter.name("CmdParam");
			jsonWriter.beginObject();
				jsonWriter.name(COMMAND_PARAM_SID).value(m_params.get(0));


				jsonWriter.name(COMMAND_PARAM_TIME_INTERVALS);
				jsonWriter.beginArray();

				// Each entry becomes an object holding SportType, StartTime and EndTime; an empty
				// list gives "TimeIntervals":[].
				for (HttpDataParserShanghaiTrendEx2.ShanghaiTrendEx2CommandParamData parsedParam : commandObj.m_trendEx2CommandParam.m_paramList)
				{
					jsonWriter.beginObject();

					// times are sent in seconds
					jsonWriter.name(COMMAND_PARAM_SPORT_TYPE).value(parsedParam.sportType);
					// Integer division truncates: 1500999 / 1000 gives 1500, so sub-second parts
					// are dropped.
					jsonWriter.name(COMMAND_PARAM_START_TIME).value(parsedParam.startTime / 1000L);
					jsonWriter.name(COMMAND_PARAM_END_TIME).value(parsedParam.endTime / 1000L);

					jsonWriter.endObject();
				}

				jsonWriter.endArray();
			jsonWriter.endObject();

			jsonWriter.endObject();

			return true;
		}

	}

	public class HttpCmdObjReuestTrackData extends HttpRequestStaticData
	{
		/**
		 * Each pair becomes {"Type": first, "TrackID": second}; for example, Pair(2, 17L) writes
		 * {"Type":2,"TrackID":17}.
		 */
		final String COMMAND_PARAM_TrackIDs = "TrackIDs";
		final String COMMAND_PARAM_TrackIDs_Type = "Type";
		final String COMMAND_PARAM_TrackIDs_ID = "TrackID";


		public HttpCmdObjReuestTrackData()
		{
			super();
		}

		@Override
		public boolean toJsonData(JsonWriter jsonWriter) throws IOException
		{
			jsonWriter.name("Command");
			jsonWriter.beginObject();
			jsonWriter.name("CmdGroup").value(1L);
			jsonWriter.name("CmdID").value(2L);

			jsonWriter.name("CmdParam");
			jsonWriter.beginObject();
				jsonWriter.name(COMMAND_PARAM_SID).value(m_params.get(0));
				jsonWriter.name(COMMAND_PARAM_TrackIDs);
				jsonWriter.beginArray();
				// m_dataPairList must be non-null here, so this writer only works when built by
				// the pair-list constructor.
				for(Pair<Integer, Long> trackData : m_dataPairList)
				{
					jsonWriter.beginObject();
					jsonWriter.name(COMMAND_PARAM_TrackIDs_Type).value(trackData.first);
					jsonWriter.name(COMMAND_PARAM_TrackIDs_ID).value(trackData.second);
					jsonWriter.endObject();
				}
				jsonWriter.endArray();
			jsonWriter.endObject();

			jsonWriter.endObject();

			return true;
		}

	}

	public class HttpCmdObjReuestGoalData extends HttpRequestStaticData
	{
		/**
		 * Same layout as the track request, but with the GoalIDs and GoalID names and CmdID 3.
		 */
		final String COMMAND_PARAM_GoalIDs = "GoalIDs";
		final String COMMAND_PARAM_GoalIDs_Type = "Type";
		final String COMMAND_PARAM_GoalIDs_ID = "GoalID";


		public HttpCmdObjReuestGoalData()
		{
			super();
		}

		@Override
		public boolean toJsonData(JsonWriter jsonWriter) throws IOException
		{
			jsonWriter.name("Command");
			jsonWriter.beginObject();
			jsonWriter.name("CmdGroup").value(1L);
			jsonWriter.name("CmdID").value(3L);

			jsonWriter.name("CmdParam");
			jsonWriter.beginObject();
				jsonWriter.name(COMMAND_PARAM_SID).value(m_params.get(0));
				jsonWriter.name(COMMAND_PARAM_GoalIDs);
				jsonWriter.beginArray();
				for(Pair<Integer, Long> goalData : m_dataPairList)
				{
					jsonWriter.beginObject();
					jsonWriter.name(COMMAND_PARAM_GoalIDs_Type).value(goalData.first);
					jsonWriter.name(COMMAND_PARAM_GoalIDs_ID).value(goalData.second);
					jsonWriter.endObject();
				}
				jsonWriter.endArray();
			jsonWriter.endObject();

			jsonWriter.endObject();

			return true;
		}

	}

	public class HttpCmdObjReuestStaticInfo extends HttpRequestStaticData
	{
		public HttpCmdObjReuestStaticInfo()
		{
			super();
		}

		@Override
		public boolean toJsonData(JsonWriter jsonWriter) throws java.io.IOException
		{
			jsonWriter.name("Command");
			jsonWriter.beginObject();
			jsonWriter.name("CmdGroup").value(1L);
			jsonWriter.name("CmdID").value(5L);

			jsonWriter.name("CmdParam");
			jsonWriter.beginObject();
			jsonWriter.name(COMMAND_PARAM_SID).value(m_params.get(0));
			jsonWriter.endObject();

			jsonWriter.endObject();

			return true;
		}

	}

	/**
	 * Sends CmdID 6 with only SID; the uploaded data itself follows TimeTags and is added by the
	 * base class.
	 */
	public class HttpCmdObjUploadStaticData extends HttpUploadDataBase
	{
		@Override
		public boolean toJsonData(JsonWriter jsonWriter) throws IOException
		{
			jsonWriter.name("Command");
			jsonWriter.beginObject();
			jsonWriter.name("CmdGroup").value(1);
			jsonWriter.name("CmdID").value(6);
			jsonWriter.name("CmdParam");
			jsonWriter.beginObject();
			jsonWriter.name("SID").value(m_params.get(0));
			jsonWriter.endObject();
			
			jsonWriter.endObject();
			return true;
		}
		
	}

	/**
	 * Sends CmdID 7 with SID and EXTRA. The file list copied from the parser in the constructor is
	 * not written by this method.
	 */
	public class HttpCmdObjUploadStatisticData extends HttpUploadDataBase
	{
		@Override
		public boolean toJsonData(JsonWriter jsonWriter) throws IOException
		{
			jsonWriter.name("Command");
			jsonWriter.beginObject();
			jsonWriter.name("CmdGroup").value(1);
			jsonWriter.name("CmdID").value(7);

			jsonWriter.name("CmdParam");
			jsonWriter.beginObject();
			jsonWriter.name("SID").value(m_params.get(0));
			jsonWriter.name("EXTRA").value(m_params.get(1));
			jsonWriter.endObject();
			
			jsonWriter.endObject();

			return true;
		}
		
	}

	/**
	 * Base for ids 6 and 7, whose root object holds Command, a TimeTags of zeros, and then the
	 * upload data.
	 */
	public abstract class HttpUploadDataBase extends HttpCmdObjBase
	{
		final String COMMAND_PARAM_SID = "SID";
		final String COMMAND_PARAM_EXTRA	= "EXTRA";

		abstract public boolean toJsonData(JsonWriter jsonWriter) throws IOException;

		@Override
		public ByteArrayOutputStream getJsonData() throws IOException
		{
			ByteArrayOutputStream cmdOutputStream = new ByteArrayOutputStream();
			// The charset-name OutputStreamWriter constructor can throw
			// UnsupportedEncodingException, which is an IOException, and getJsonData passes it on.
			JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(cmdOutputStream, "UTF-8"));
			jsonWriter.setIndent("    ");
			jsonWriter.beginObject();

			//Command
			toJsonData(jsonWriter);

			// Replaces any earlier tag on every call, since the upload writers receive no tag from
			// the caller.
			m_timeTag = new HttpCmdTimeTag(0, 0, 0, 0, 0);
			m_timeTag.toJsonData(jsonWriter);

			// Data list
			if(m_dataObj != null)
			{
				// Runs while the root object is still open, so whatever uploadData writes lands
				// inside it after TimeTags. m_dataObj is passed both as receiver and as argument.
				m_dataObj.uploadData(jsonWriter, m_dataObj);
			}

			jsonWriter.endObject();
			// close flushes the OutputStreamWriter buffer into cmdOutputStream; returning the
			// stream before this could give truncated bytes.
			jsonWriter.close();
			return cmdOutputStream;
		}
	}

	/**
	 * Base for ids 1 and 4. Unlike the other two bases, it keeps the caller's time tag, so a null
	 * tag throws NullPointerException when TimeTags is written.
	 */
	public abstract class HttpRequestTimeBaseData extends HttpCmdObjBase
	{
		final String COMMAND_PARAM_SID = "SID";

		public HttpRequestTimeBaseData(HttpCmdTimeTag timeTag)
		{
			super(timeTag);
		}

		abstract public boolean toJsonData(JsonWriter jsonWriter) throws IOException;

		@Override
		public ByteArrayOutputStream getJsonData() throws IOException
		{
			ByteArrayOutputStream cmdOutputStream = new ByteArrayOutputStream();
			JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(cmdOutputStream, "UTF-8"));
			jsonWriter.setIndent("    ");
			jsonWriter.beginObject();

			//Command
			toJsonData(jsonWriter);
			// Must come after toJsonData and before endObject, so that TimeTags sits beside
			// Command in the root object.
			m_timeTag.toJsonData(jsonWriter);
			jsonWriter.endObject();
			jsonWriter.close();
			return cmdOutputStream;
		}

	}


	/**
	 * Base for ids 2, 3, 5, 9 and 10; its TimeTags is rebuilt from zeros on every call, replacing
	 * whatever tag the base object held.
	 */
	public abstract class HttpRequestStaticData extends HttpCmdObjBase
	{
		final String COMMAND_PARAM_SID = "SID";

		abstract public boolean toJsonData(JsonWriter jsonWriter) throws IOException;

		@Override
		public ByteArrayOutputStream getJsonData() throws IOException
		{
			ByteArrayOutputStream cmdOutputStream = new ByteArrayOutputStream();
			JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(cmdOutputStream, "UTF-8"));
			jsonWriter.setIndent("    ");
			jsonWriter.beginObject();

			//Command
			toJsonData(jsonWriter);
			m_timeTag = new HttpCmdTimeTag(0, 0, 0, 0, 0);
			m_timeTag.toJsonData(jsonWriter);
			jsonWriter.endObject();
			jsonWriter.close();
			return cmdOutputStream;
		}

	}


}
