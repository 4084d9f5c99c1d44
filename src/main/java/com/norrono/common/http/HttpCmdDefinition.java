/*
 * Collects the shared constants for HTTP commands: two command-group codes, a status enum, four
 * time-granularity codes and the key strings used to read and write JSON bodies. None of it has
 * behaviour, and every value is a compile-time constant read by name elsewhere. Changing a string
 * changes the JSON key for every reader and writer that uses the constant at once, so the new
 * spelling has to match what the other side of the exchange sends or expects.
 */
package com.norrono.common.http;

public class HttpCmdDefinition {

    ///////////////////////////////////////////////////////////
    //   CMD Group
    ///////////////////////////////////////////////////////////
    static final int CMD_GROUP_SHANGHAI = 1;
    /**
     * Both group codes are package-private, so only classes in com.norrono.common.http can refer
     * to them. A check against a group value can tell the two groups apart only while 1 and 2 stay
     * distinct.
     */
    static final int CMD_GROUP_SMALL_SHANGHAI = 2;

    /**
     * Declaration order fixes each constant's ordinal(): HttpCmdStatus_UnknowError is 0,
     * HttpParserStatus_Successful is 1 and HttpParserStatus_DBFail is 9. Adding a constant
     * anywhere but the end shifts the ordinal of every constant after it, which matters to any
     * code that stores or compares ordinals rather than names.
     */
    public enum HttpMngStatus{
        HttpCmdStatus_UnknowError,
        HttpParserStatus_Successful,
        HttpParserStatus_UnknowError,
        HttpParserStatus_UploadFail,
        HttpParserStatus_Empty,
        HttpParserStatus_NoFunction,
        HttpParserStatus_AuthenticationFail,
        HttpParserStatus_ProjectError,
        HttpParserStatus_JsonFormatError,
        HttpParserStatus_DBFail
    }


    ///////////////////////////////////////////////////////////
    //   TimeTag Definition
    ///////////////////////////////////////////////////////////
    public static final int TIME_TAG_DT_YEAR = 0x01;
    /**
     * The time tag codes run from 1 for year down to 4 for day, in the same order as the Years,
     * Months, Weeks and Days root key groups below. None of them is 0, so a zero value never
     * matches a granularity here.
     */
    public static final int TIME_TAG_DT_MONTH = 0x02;
    public static final int TIME_TAG_DT_WEEK = 0x03;
    public static final int TIME_TAG_DT_DAY = 0x04;

    ///////////////////////////////////////////////////////////
    //   JSON string tag - ROOT
    ///////////////////////////////////////////////////////////
    //TAG : JTAG_ROOT_YEARS / JTAG_ROOT_YEAR / JTAG_ROOT_YEAR_INFO
    public static final String JTAG_ROOT_YEARS = "Years";
    /**
     * Each period has three keys: a plural container (Years), a singular item (Year) and an info
     * entry (YearInfo). The month, week and day groups repeat the same three-key pattern with
     * their own names.
     */
    public static final String JTAG_ROOT_YEAR = "Year";
    public static final String JTAG_ROOT_YEAR_INFO = "YearInfo";
    //TAG : JTAG_ROOT_MONTHS / JTAG_ROOT_MONTH / JTAG_ROOT_MONTH_INFO
    public static final String JTAG_ROOT_MONTHS = "Months";
    public static final String JTAG_ROOT_MONTH = "Month";
    public static final String JTAG_ROOT_MONTH_INFO = "MonthInfo";
    //TAG : JTAG_ROOT_WEEKS / JTAG_ROOT_WEEK / JTAG_ROOT_WEEK_INFO
    public static final String JTAG_ROOT_WEEKS = "Weeks";
    public static final String JTAG_ROOT_WEEK = "Week";
    public static final String JTAG_ROOT_WEEK_INFO = "WeekInfo";
    //TAG : JTAG_ROOT_DAYS / JTAG_ROOT_DAY / JTAG_ROOT_DAY_INFO
    public static final String JTAG_ROOT_DAYS = "Days";
    public static final String JTAG_ROOT_DAY = "Day";
    public static final String JTAG_ROOT_DAY_INFO = "DayInfo";
    //TAG : JTAG_ROOT_DATA
    public static final String JTAG_ROOT_DATA = "Data";

    ///////////////////////////////////////////////////////////
    //   JSON string tag General
    ///////////////////////////////////////////////////////////
    //TAG : JTAG_Data / JTAG_DataType1
    public static final String JTAG_Data = "Data";
    /**
     * JTAG_Data holds "Data", the same string as JTAG_ROOT_DATA. Both constants therefore name one
     * JSON key, and within a single object the two cannot be told apart.
     */
    public static final String JTAG_DataType1 = "DataType1";
    //TAG : JTAG_Type
    public static final String JTAG_Type = "Type";
    //TAG : JTAG_Target/ JTAG_Date / JTAG_Value / JTAG_Time / JTAG_Time2 / JTAG_ValueI / JTAG_Unit / JTAG_Units / JTAG_TimeStamp / JTAG_BaseData / JTAG_TimeData / JTAG_Owner
    public static final String JTAG_Target = "Target";
    /**
     * JSON keys are compared by exact, case-sensitive string. "Time" and "Time2", and "Value" and
     * "ValueI", are therefore four separate fields, and a lookup with any other spelling or case
     * finds nothing.
     */
    public static final String JTAG_Date = "Date";
    public static final String JTAG_Value = "Value";
    public static final String JTAG_Time = "Time";
    public static final String JTAG_Time2 = "Time2";
    public static final String JTAG_ValueI = "ValueI";
    public static final String JTAG_Unit = "Unit";
    public static final String JTAG_Units = "Units";
    public static final String JTAG_TimeStamp = "TimeStamp";
    public static final String JTAG_BaseData = "BaseData";
    public static final String JTAG_TimeData = "TimeData";
    public static final String JTAG_Owner = "Owner";
    //TAG : JTAG_GoalInfo, JTAG_Goals, JTAG_GoalItem , JTAG_HRZone/ JTAG_HRZoneL / JTAG_HRZoneH
    public static final String JTAG_GoalInfo = "GoalInfo";
    public static final String JTAG_Goals = "Goals";
    public static final String JTAG_GoalItem = "GoalItem";
    public static final String JTAG_HRZone = "HRZone";
    /**
     * The seven numbered zone keys sit beside HRZone, HRZoneL and HRZoneH, giving ten heart-rate
     * keys in all. The digit is part of the key string, so zone 3 is read with the exact key
     * "HRZone3".
     */
    public static final String JTAG_HRZone1 = "HRZone1";
    public static final String JTAG_HRZone2 = "HRZone2";
    public static final String JTAG_HRZone3 = "HRZone3";
    public static final String JTAG_HRZone4 = "HRZone4";
    public static final String JTAG_HRZone5 = "HRZone5";
    public static final String JTAG_HRZone6 = "HRZone6";
    public static final String JTAG_HRZone7 = "HRZone7";
    public static final String JTAG_HRZoneL = "HRZoneL";
    public static final String JTAG_HRZoneH = "HRZoneH";

    public static final String JTAG_TrendInfo = "TrendInfo";
    public static final String JTAG_Base = "Base";
    public static final String JTAG_ModifyTime = "ModifyTime";
    public static final String JTAG_Retired = "Retired";
    public static final String JTAG_Name = "Name";

    public static final String JTAG_Comments = "Comments";
    public static final String JTAG_Comment = "Comment";

    public static final String JTAG_Weight = "Weight";
    public static final String JTAG_WeightI = "WeightI";
    public static final String JTAG_Height = "Height";
    public static final String JTAG_HeightI = "HeightI";
    public static final String JTAG_Profile = "Profile";

    public static final String JTAG_No = "No";

    public static final String JTAG_Result = "Result";
    /**
     * "Result" and "Error" are separate keys. The Java name JTAG_ERROR is upper case, but the key
     * it writes is the mixed-case "Error".
     */
    public static final String JTAG_ERROR = "Error";

    public static final String JTAG_UphillDist = "UphillDist";
    public static final String JTAG_Distance = "Distance";
    public static final String JTAG_Act = "Act";
    public static final String JTAG_AvgSpd = "AvgSpd";
    public static final String JTAG_MHR = "MHR";
    public static final String JTAG_AvgHR = "AvgHR";
    public static final String JTAG_Activity = "Activity";
    public static final String JTAG_ActData = "ActData";
    public static final String JTAG_Start = "Start";
    public static final String JTAG_End = "End";
    public static final String JTAG_Duration = "Duration";
    public static final String JTAG_Logos = "Logos";
    public static final String JTAG_DistanceData = "DistanceData";

    public static final String JTAG_UphillDistData = "UphillDistData";
    public static final String JTAG_ActivityType = "ActivityType";
    public static final String JTAG_Tracks = "Tracks";
    public static final String JTAG_TrackItem = "TrackItem";

    public static final String JTAG_AltitudeData = "AltitudeData";

    /**
     * Most ...Data keys pair with a shorter key that drops the suffix, such as AvgSpd, AvgHR,
     * Calorie, AvgPw, AvgCad, AvgStrideRate, AvgStrideLen and AvgPace. The exception is
     * CalorieFatData: its partner JTAG_CalorieFat writes only "Fat".
     */
    public static final String JTAG_AvgSpdData = "AvgSpdData";
    public static final String JTAG_AvgHRData = "AvgHRData";
    public static final String JTAG_CalorieData = "CalorieData";
    public static final String JTAG_CalorieFatData = "CalorieFatData";
    public static final String JTAG_AvgPwData = "AvgPwData";
    public static final String JTAG_AvgCadData = "AvgCadData";
    public static final String JTAG_AvgStrideRateData = "AvgStrideRateData";
    public static final String JTAG_AvgStrideLenData = "AvgStrideLenData";
    public static final String JTAG_AvgPaceData = "AvgPaceData";

    public static final String JTAG_Rate = "Rate";

    ///////////////////////////////////////////////////////////
    //   JSON string tag - Profile/ User
    ///////////////////////////////////////////////////////////
    public static final String JTAG_ID = "ID";
    public static final String JTAG_Bikes = "Bikes";
    public static final String JTAG_Gender = "Gender";
    public static final String JTAG_Birthday = "Birthday";

    ///////////////////////////////////////////////////////////
    //   JSON string tag - Bike profile
    ///////////////////////////////////////////////////////////
    public static final String JTAG_BikeID = "BikeID";
    public static final String JTAG_BikeName = "BikeName";
    /**
     * JTAG_VehicleID2 in the Tracks group writes "VehicleID2", a different key from "VehicleID"
     * here. Code that builds or reads a body must pick the matching constant; the two keys are not
     * interchangeable.
     */
    public static final String JTAG_VehicleID = "VehicleID";
    public static final String JTAG_PhotoID = "PhotoID";
    public static final String JTAG_LogoUrl = "LogoUrl";
    public static final String JTAG_PhotoUrl = "PhotoUrl";

    ///////////////////////////////////////////////////////////
    //   JSON string tag -Data
    ///////////////////////////////////////////////////////////
    public static final String JTAG_BikeInfoList = "BikeInfoList";
    public static final String JTAG_BikeObj = "BikeObj";
    public static final String JTAG_ShoesInfoList = "ShoesInfoList";

    ///////////////////////////////////////////////////////////
    //   JSON string tag - Tracks
    ///////////////////////////////////////////////////////////
    public static final String JTAG_TrackID = "TrackID";
    public static final String JTAG_LID = "LID";
    public static final String JTAG_VehicleID2 = "VehicleID2";
    public static final String JTAG_TrackUrl = "TrackUrl";
    /**
     * The Java name speaks of a mapping ID, but the key string is "Filename". JSON is matched by
     * the string, so a reader looking for this field must ask for "Filename".
     */
    public static final String JTAG_TrackMappingID = "Filename";
    public static final String JTAG_Flag = "Flag";

    public static final String JTAG_LapInfo = "LapInfo";
    public static final String JTAG_MultiObj = "MultiObj";
    public static final String JTAG_RunObj = "RunObj";
    public static final String JTAG_RBObj = "RBObj";

    public static final String JTAG_AltGain = "AltGain";
    public static final String JTAG_AltGainID = "AltGainID";
    public static final String JTAG_Altitude = "Altitude";
    public static final String JTAG_StrideRate = "StrideRate";

    public static final String JTAG_AvgSpdID = "AvgSpdID";
    public static final String JTAG_AvgHRID = "AvgHRID";
    public static final String JTAG_Calorie = "Calorie";
    /**
     * The key is "Fat", not "CalorieFat". A reader that derives key names from the constant's Java
     * name would therefore miss this field.
     */
    public static final String JTAG_CalorieFat = "Fat";
    public static final String JTAG_AvgPw = "AvgPw";
    public static final String JTAG_AvgCad = "AvgCad";
    public static final String JTAG_AvgCadID = "AvgCadID";
    public static final String JTAG_AvgStrideRate = "AvgStrideRate";
    public static final String JTAG_AvgStrideLen = "AvgStrideLen";
    public static final String JTAG_AvgPace = "AvgPace";

    ///////////////////////////////////////////////////////////
    //   JSON string tag - Shoes
    ///////////////////////////////////////////////////////////
    public static final String JTAG_Shoes = "Shoes";
    /**
     * The shoe keys follow the bike ones: Shoes, ShoeID and ShoeName against Bikes, BikeID and
     * BikeName. The list key ShoesInfoList, however, sits in the Data group next to BikeInfoList.
     */
    public static final String JTAG_ShoeID = "ShoeID";
    public static final String JTAG_ShoeName = "ShoeName";


}
