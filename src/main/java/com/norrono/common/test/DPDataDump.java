/*
 * Prints the data items of each data-provider kind (statistic, track, goal and trend summaries for
 * run, bike and multi, the trend total, and the static shoe and bike lists) to standard output as
 * labeled lines between a Start banner and an End banner. Most dump methods ask the provider's
 * getDataItem for one enum key at a time, cast the result to the matching DataItemSet wrapper and
 * print its getValue, often with a unit appended. Lists such as runs, goals, laps, comments and
 * chart series are walked with for-each loops that print one block or one bracketed pair per
 * element. The methods share no state and may be called in any order, because every formatter and
 * buffer string they use is created inside the method itself.
 */
package com.norrono.common.test;

import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.DataItemSet.BikeLap;
import com.norrono.common.dataprovider.DataItemSet.Comment;
import com.norrono.common.dataprovider.DataItemSet.ILap;
import com.norrono.common.dataprovider.DataItemSet.RunLap;
import com.norrono.common.dataprovider.GoalDataBike;
import com.norrono.common.dataprovider.GoalDataBike.GoalBikeDataItemType;
import com.norrono.common.dataprovider.GoalDataRun;
import com.norrono.common.dataprovider.GoalDataRun.GoalRunDataItemType;
import com.norrono.common.dataprovider.StaticDataShanghai;
import com.norrono.common.dataprovider.StaticDataShanghai.BikeData;
import com.norrono.common.dataprovider.StaticDataShanghai.ShoesData;
import com.norrono.common.dataprovider.StatisticDataBike;
import com.norrono.common.dataprovider.StatisticDataBike.BikeDataItemType;
import com.norrono.common.dataprovider.StatisticDataMulti;
import com.norrono.common.dataprovider.StatisticDataMulti.MultiDataItemType;
import com.norrono.common.dataprovider.StatisticDataRun;
import com.norrono.common.dataprovider.StatisticDataRun.RunDataItemType;
import com.norrono.common.dataprovider.TrackDataBike;
import com.norrono.common.dataprovider.TrackDataBike.TrackBikeDataItemType;
import com.norrono.common.dataprovider.TrackDataMulti;
import com.norrono.common.dataprovider.TrackDataMulti.TrackMultiDataItemType;
import com.norrono.common.dataprovider.TrackDataRun;
import com.norrono.common.dataprovider.TrackDataRun.TrackRunDataItemType;
import com.norrono.common.dataprovider.TrendDataBike;
import com.norrono.common.dataprovider.TrendDataBike.TrendBikeDataItemType;
import com.norrono.common.dataprovider.TrendDataMulti;
import com.norrono.common.dataprovider.TrendDataMulti.TrendMultiDataItemType;
import com.norrono.common.dataprovider.TrendDataRun;
import com.norrono.common.dataprovider.TrendDataRun.TrendRunDataItemType;
import com.norrono.common.dataprovider.TrendDataTotal;
import com.norrono.common.dataprovider.TrendDataTotal.TrendTotalDataItemType;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/**
 * Declares no fields, so one instance can dump any number of providers in sequence, and calls have
 * no effect on each other apart from interleaving on System.out.
 */
public class DPDataDump {
    /**
     * Output order is fixed: the run count, then one block per listed run, then distance, time,
     * calories, fat share and pace, then the goal count and one block per goal. Each getDataItem
     * result is cast before use, so an item stored under a different wrapper type throws
     * ClassCastException. A null result throws NullPointerException at getValue. Either exception
     * stops the dump partway, after the Start banner and before the End banner.
     */
    public void dumpStatisticRun(StatisticDataRun data) {
        System.out.println("Statistic Run test >> Start ========================================== ");
        // The count and the list are separate items, so the printed count is whatever TimesCount
        // holds and is not recomputed from the list length; the two can therefore differ.
        DataItemSet.DITimesCount aTimeCount = 
            (DataItemSet.DITimesCount) data.getDataItem(RunDataItemType.TimesCount);
        System.out.println("Run times = " + String.valueOf(aTimeCount.getValue()));
        DataItemSet.DITimesList aTimeCountList = 
            (DataItemSet.DITimesList) data.getDataItem(RunDataItemType.TimesList);
        // An empty list prints no entry blocks, and the dump carries on with the distance line.
        for (DataItemSet.TimesCount tcr : aTimeCountList.getValue()) {
            System.out.println("==> Run ID = " + tcr.m_ID);
            System.out.println("==> Run Name = " + tcr.m_name);
            
            // A new formatter is built for each entry. The pattern gives a 24-hour clock, and the
            // zone is pinned to UTC so the printed time does not depend on the host's default
            // zone. For example, an instant at 13:05:09 UTC prints its hour as 13 on any machine.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The null check keeps format from being handed a null Date; an entry without a date
            // prints the word NULL in its place.
            if (tcr.m_date != null) {
                System.out.println("==> Run date = " + dateFormat.format(tcr.m_date));
            } else {
                System.out.println("==> Run date = NULL ");
            }
            
            // The unit is appended with no space, so an m_time of 95 prints as "95sec".
            System.out.println("==> Run time = " + tcr.m_time + "sec");
            System.out.println("==> Run distance = " + tcr.m_distance);
            System.out.println("==> Photo ID = " + tcr.m_photoID);
        }
        // The totals from here on are single values, each fetched under its own RunDataItemType
        // key and printed through String.valueOf with a unit suffix.
        DataItemSet.DIDistance aDistance = 
            (DataItemSet.DIDistance) data.getDataItem(RunDataItemType.Distance);
        System.out.println("Run distance = " + String.valueOf(aDistance.getValue()) + " km");
        
        DataItemSet.DITimeCost aRunTime = 
            (DataItemSet.DITimeCost) data.getDataItem(RunDataItemType.TimeCost);
        System.out.println("Run rime = " + String.valueOf(aRunTime.getValue()) + " sec");
        
        DataItemSet.DICalorieBurn aCalorieBurn = 
            (DataItemSet.DICalorieBurn) data.getDataItem(RunDataItemType.CalorieBurn);
        System.out.println("Calorie burn = " + String.valueOf(aCalorieBurn.getValue()) + " kcal");
        
        DataItemSet.DICalorieInFat aCalorieBurnFat = 
            (DataItemSet.DICalorieInFat) data.getDataItem(RunDataItemType.CalorieInFat);
        System.out.println("Calorie burn in fat = " + 
                            String.valueOf(aCalorieBurnFat.getValue()) + " %");
        
        DataItemSet.DIAveragePace aAveragePace = 
            (DataItemSet.DIAveragePace) data.getDataItem(RunDataItemType.AveragePace);
        System.out.println("Average Pace = " + 
                String.valueOf(aAveragePace.getValue()) + " min/km");
        
        // Like the run count, the goal count comes from its own item and is printed independently
        // of the goal list's length.
        DataItemSet.DIGoalsCount aGoalCount = 
            (DataItemSet.DIGoalsCount) data.getDataItem(RunDataItemType.GoalsCount);
        System.out.println("Goal count = " + String.valueOf(aGoalCount.getValue()));
        
        DataItemSet.DIGoalsList aGoalCountList = 
            (DataItemSet.DIGoalsList) data.getDataItem(RunDataItemType.GoalsList);
        // Each goal prints seven plain fields and then its start and end times. Fields are
        // concatenated as they are, so a null name prints as "null" rather than NULL.
        for (DataItemSet.GoalInfo gif : aGoalCountList.getValue()) {
            System.out.println("==> Goal ID = " + gif.m_ID);
            System.out.println("==> Goal name = " + gif.m_name);
            System.out.println("==> Goal type = " + gif.m_goalType);
            System.out.println("==> target = " + gif.m_targetValue);
            System.out.println("==> Goal achieve rate = " + gif.m_achieveRate + "%");
            System.out.println("==> duration type = " + gif.m_duration);
            System.out.println("==> flag = " + gif.m_flag);
            
            // Within one goal, the start and end dates share a single UTC formatter. Each date is
            // null-checked on its own, so a goal with a start date but no end date prints a
            // formatted start followed by "End time = NULL".
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            if (gif.m_startDate != null) {
                System.out.println("==> Start time = " + dateFormat.format(gif.m_startDate));
            } else {
                System.out.println("==> Start time = NULL");
            }
            
            if (gif.m_endDate != null) {
                System.out.println("==> End time = " + dateFormat.format(gif.m_endDate));
            } else {
                System.out.println("==> End time = NULL");
            }
        }
        
        System.out.println("Statistic Run test >> End ========================================== ");
    }
    
    /**
     * Prints the bike count and rides the same way as the run dump. It then prints four metric
     * groups: speed, heart rate, power and altitude gain. Each group has a summary value, an item
     * ID and an index/value series, followed by the goal count and the goal blocks.
     */
    public void dumpStatisticBike(StatisticDataBike data) {
        System.out.println("Statistic Bike test >> Start ========================================== ");
        DataItemSet.DITimesCount aTimeCount = 
            (DataItemSet.DITimesCount) data.getDataItem(BikeDataItemType.TimesCount);
        System.out.println("Bike times = " + String.valueOf(aTimeCount.getValue()));
        DataItemSet.DITimesList aTimeCountList = 
            (DataItemSet.DITimesList) data.getDataItem(BikeDataItemType.TimesList);
        // Each ride prints the same seven TimesCount fields as a run entry, with ride labels. Null
        // dates print as NULL.
        for (DataItemSet.TimesCount tcr : aTimeCountList.getValue()) {
            System.out.println("==> Bike ID = " + tcr.m_ID);
            System.out.println("==> Bike Name = " + tcr.m_name);
            
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            if (tcr.m_date != null) {
                System.out.println("==> Ride date = " + dateFormat.format(tcr.m_date));
            } else {
                System.out.println("==> Ride date = NULL");
            }
            
            System.out.println("==> Ride time = " + tcr.m_time + "sec");
            System.out.println("==> Ride distance = " + tcr.m_distance);
            System.out.println("==> Photo ID = " + tcr.m_photoID);
        }
        
        DataItemSet.DIDistance aDistance = 
            (DataItemSet.DIDistance) data.getDataItem(BikeDataItemType.Distance);
        System.out.println("Bike distance = " + String.valueOf(aDistance.getValue()) + " km");
        
        DataItemSet.DITimeCost aRideTime = 
            (DataItemSet.DITimeCost) data.getDataItem(BikeDataItemType.TimeCost);
        System.out.println("Ride rime = " + String.valueOf(aRideTime.getValue()) + " sec");

        DataItemSet.DICalorieBurn aCalorieBurn = 
            (DataItemSet.DICalorieBurn) data.getDataItem(BikeDataItemType.CalorieBurn);
        System.out.println("Calorie burn = " + String.valueOf(aCalorieBurn.getValue()) + " kcal");
        
        DataItemSet.DICalorieInFat aCalorieBurnFat = 
            (DataItemSet.DICalorieInFat) data.getDataItem(BikeDataItemType.CalorieInFat);
        System.out.println("Calorie burn in fat = " + 
                            String.valueOf(aCalorieBurnFat.getValue()) + " %");

        // The speed group reads three keys in turn: AverageSpeed for the summary, AverageSpeedID
        // for the ID, and AverageSpeedData for the series.
        DataItemSet.DIAverageSpeed aAverageSpeed = 
            (DataItemSet.DIAverageSpeed) data.getDataItem(BikeDataItemType.AverageSpeed);
        System.out.println("Average speed = " + 
                            String.valueOf(aAverageSpeed.getValue()) + " km/hr");
        // The ID item is a DIItemID wrapper whose value is passed to String.valueOf; only the
        // label differs between the four ID lines in this method.
        DataItemSet.DIItemID aAverageSpeedID =
                (DataItemSet.DIItemID) data.getDataItem(BikeDataItemType.AverageSpeedID);
        System.out.println("Average speed ID = " +  String.valueOf(aAverageSpeedID.getValue()));
        // The getDataItem result is cast to DICommDataListFloat first, and getValue is then cast
        // to a List of CommDataFloat. The generic part of that cast is unchecked, so elements of
        // another type only fail with ClassCastException inside the for-each.
        List<DataItemSet.CommDataFloat> aAverageSpeedData = 
            (List<DataItemSet.CommDataFloat>) ((DataItemSet.DICommDataListFloat)
                data.getDataItem(BikeDataItemType.AverageSpeedData)).getValue();
        // tmpStr collects "[index,value]" pairs with no separator between them. For example,
        // points (0, 12.5) and (1, 13.0) give "[0,12.5][1,13.0]". An empty series leaves the text
        // after "= " empty.
        String tmpStr ="";
        for (DataItemSet.CommDataFloat aData : aAverageSpeedData) {
            tmpStr += "[" + aData.m_index + "," + aData.m_value + "]";
        }
        System.out.println("Average speed data = " +  tmpStr);

        DataItemSet.DIAverageHR aAverageHR = 
            (DataItemSet.DIAverageHR) data.getDataItem(BikeDataItemType.AverageHR);
        System.out.println("Average HR = " + 
                            String.valueOf(aAverageHR.getValue()) + " bpm");
        // The heart-rate ID is fetched under its own key, separate from the summary and the
        // series, so the three can be changed independently in the provider.
        DataItemSet.DIItemID aAverageHRID =
                (DataItemSet.DIItemID) data.getDataItem(BikeDataItemType.AverageHRID);
        System.out.println("Average HR ID = " +  String.valueOf(aAverageHRID.getValue()));
        // The heart-rate series is read as DICommDataListInt with CommDataInt elements, unlike the
        // float series around it. The wrapper cast must match what the provider stores under
        // AverageHRData.
        List<DataItemSet.CommDataInt> aAverageHRData = 
            (List<DataItemSet.CommDataInt>) ((DataItemSet.DICommDataListInt)
                data.getDataItem(BikeDataItemType.AverageHRData)).getValue();
        // tmpStr is reset before each series so pairs from the previous group are not carried into
        // the next printed line.
        tmpStr ="";
        for (DataItemSet.CommDataInt aData : aAverageHRData) {
            tmpStr += "[" + aData.m_index + "," + aData.m_value + "]";
        }
        System.out.println("Average HR data = " +  tmpStr);
        
        DataItemSet.DIAveragePower aAveragePower = 
            (DataItemSet.DIAveragePower) data.getDataItem(BikeDataItemType.AveragePower);
        System.out.println("Average HR = " + 
                            String.valueOf(aAveragePower.getValue()) + " bpm");
        // The power ID and power series follow the same three-key pattern as speed, with a float
        // series.
        DataItemSet.DIItemID aAveragePowerID =
                (DataItemSet.DIItemID) data.getDataItem(BikeDataItemType.AveragePowerID);
        System.out.println("Average Power ID = " +  String.valueOf(aAveragePowerID.getValue()));
        List<DataItemSet.CommDataFloat> aAveragePowerData = 
            (List<DataItemSet.CommDataFloat>) ((DataItemSet.DICommDataListFloat)
                data.getDataItem(BikeDataItemType.AveragePowerData)).getValue();
        // The buffer is cleared again, so the power line holds only AveragePowerData pairs.
        tmpStr ="";
        for (DataItemSet.CommDataFloat aData : aAveragePowerData) {
            tmpStr += "[" + aData.m_index + "," + aData.m_value + "]";
        }
        System.out.println("Average power data = " +  tmpStr);
        
        DataItemSet.DIAltitudeGain aAltitudeGain = 
            (DataItemSet.DIAltitudeGain) data.getDataItem(BikeDataItemType.AltitudeGain);
        System.out.println("Altitude gain = " + 
                            String.valueOf(aAltitudeGain.getValue()) + " km");
        // The altitude ID and series are read under the AltitudeGain keys; the series is a float
        // list like speed and power.
        DataItemSet.DIItemID aAltitudeGainID =
                (DataItemSet.DIItemID) data.getDataItem(BikeDataItemType.AltitudeGainID);
        System.out.println("Altitude gain ID = " +  String.valueOf(aAltitudeGainID.getValue()));
        List<DataItemSet.CommDataFloat> aAverageAltitudeData = 
            (List<DataItemSet.CommDataFloat>) ((DataItemSet.DICommDataListFloat)
                data.getDataItem(BikeDataItemType.AltitudeGainData)).getValue();
        // The buffer is cleared before the altitude pairs; it is the last series in this method,
        // and the goal section follows.
        tmpStr ="";
        for (DataItemSet.CommDataFloat aData : aAverageAltitudeData) {
            tmpStr += "[" + aData.m_index + "," + aData.m_value + "]";
        }
        System.out.println("Average altitude data = " +  tmpStr);
        
        DataItemSet.DIGoalsCount aGoalCount = 
            (DataItemSet.DIGoalsCount) data.getDataItem(BikeDataItemType.GoalsCount);
        System.out.println("Goal count = " + String.valueOf(aGoalCount.getValue()));
        // The goal list is walked exactly as in the run dump, with BikeDataItemType keys.
        DataItemSet.DIGoalsList aGoalCountList = 
            (DataItemSet.DIGoalsList) data.getDataItem(BikeDataItemType.GoalsList);
        for (DataItemSet.GoalInfo gif : aGoalCountList.getValue()) {
            System.out.println("==> Goal ID = " + gif.m_ID);
            System.out.println("==> Goal name = " + gif.m_name);
            System.out.println("==> Goal type = " + gif.m_goalType);
            System.out.println("==> target = " + gif.m_targetValue);
            System.out.println("==> Goal achieve rate = " + gif.m_achieveRate + "%");
            System.out.println("==> duration type = " + gif.m_duration);
            System.out.println("==> flag = " + gif.m_flag);
            
            // A UTC formatter is built for each goal and shared by that goal's start and end
            // dates.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            if (gif.m_startDate != null) {
                System.out.println("==> Start time = " + dateFormat.format(gif.m_startDate));
            } else {
                System.out.println("==> Start time = NULL");
            }
            
            if (gif.m_endDate != null) {
                System.out.println("==> End time = " + dateFormat.format(gif.m_endDate));
            } else {
                System.out.println("==> End time = NULL");
            }
        }
       
        System.out.println("Statistic Bike test >> End ========================================== ");
    }
    
    /**
     * Prints only the count, the per-exercise list and four totals: distance, time, calories and
     * fat share. It reads no averages, series or goals.
     */
    public void dumpStatisticMulti(StatisticDataMulti data) {
        System.out.println("Statistic Multi test >> Start ========================================== ");
        DataItemSet.DITimesCount aTimeCount = 
            (DataItemSet.DITimesCount) data.getDataItem(MultiDataItemType.TimesCount);
        System.out.println("nulti times = " + String.valueOf(aTimeCount.getValue()));
        DataItemSet.DITimesList aTimeCountList = 
            (DataItemSet.DITimesList) data.getDataItem(MultiDataItemType.TimesList);
        // Exercise entries use the same TimesCount fields as runs and rides, with generic labels,
        // and the same null-date handling.
        for (DataItemSet.TimesCount tcr : aTimeCountList.getValue()) {
            System.out.println("==> multi ID = " + tcr.m_ID);
            System.out.println("==> multi Name = " + tcr.m_name);
            
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            if (tcr.m_date != null) {
                System.out.println("==> exercise date = " + dateFormat.format(tcr.m_date));
            } else {
                System.out.println("==> exercise date = NULL");
            }
            
            System.out.println("==> time = " + tcr.m_time + "sec");
            System.out.println("==> distance = " + tcr.m_distance);
            System.out.println("==> Photo ID = " + tcr.m_photoID);
        }
        
        // The totals are fetched under MultiDataItemType keys with the same wrapper casts as the
        // run and bike dumps, so the provider must store the same wrapper types under these keys.
        DataItemSet.DIDistance aDistance = 
            (DataItemSet.DIDistance) data.getDataItem(MultiDataItemType.Distance);
        System.out.println("multi distance = " + String.valueOf(aDistance.getValue()) + " km");
        
        DataItemSet.DITimeCost aRideTime = 
            (DataItemSet.DITimeCost) data.getDataItem(MultiDataItemType.TimeCost);
        System.out.println("multi rime = " + String.valueOf(aRideTime.getValue()) + " sec");

        DataItemSet.DICalorieBurn aCalorieBurn = 
            (DataItemSet.DICalorieBurn) data.getDataItem(MultiDataItemType.CalorieBurn);
        System.out.println("Calorie burn = " + String.valueOf(aCalorieBurn.getValue()) + " kcal");
        
        DataItemSet.DICalorieInFat aCalorieBurnFat = 
            (DataItemSet.DICalorieInFat) data.getDataItem(MultiDataItemType.CalorieInFat);
        System.out.println("Calorie burn in fat = " + 
                            String.valueOf(aCalorieBurnFat.getValue()) + " %");
        System.out.println("Statistic Multi test >> End ========================================== ");
    }

    /**
     * Dumps one run track: its identifiers and name, the record date, totals, averages, stride
     * figures, the shoes used, a lap table and the comments. The formatter built for the record
     * date is reused later for the comment times.
     */
    public void dumpTrackRun(TrackDataRun data) {
        System.out.println("Track Run test >> Start ==========================================");
        DataItemSet.DIItemID aTrackID = 
            (DataItemSet.DIItemID) data.getDataItem(TrackRunDataItemType.TrackID);
        System.out.println("track id = " + String.valueOf(aTrackID.getValue()));

        // PhotoID is read through a DIName wrapper, and its value is concatenated directly rather
        // than through String.valueOf.
        DataItemSet.DIName aPhotoID = 
            (DataItemSet.DIName) data.getDataItem(TrackRunDataItemType.PhotoID);
        System.out.println("photo id = " + aPhotoID.getValue());
        
        DataItemSet.DIName aName = 
            (DataItemSet.DIName) data.getDataItem(TrackRunDataItemType.Name);
        System.out.println("name = " + aName.getValue());

        DataItemSet.DIDate aDate = 
            (DataItemSet.DIDate) data.getDataItem(TrackRunDataItemType.RecordDate);
        // The formatter is created once for the whole method and pinned to UTC. Both the record
        // date and every comment time below are printed with it.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A null record date prints NULL instead of being formatted.
        if (aDate.getValue() != null) {
            System.out.println("record date = " + dateFormat.format(aDate.getValue()));
        } else {
            System.out.println("record date = NULL");
        }
        
        DataItemSet.DIDistance aDistance = 
            (DataItemSet.DIDistance) data.getDataItem(TrackRunDataItemType.Distance);
        System.out.println("distance = " + String.valueOf(aDistance.getValue()) + " km");
        
        DataItemSet.DITimeCost aRunTime = 
            (DataItemSet.DITimeCost) data.getDataItem(TrackRunDataItemType.TimeCost);
        System.out.println("time = " + String.valueOf(aRunTime.getValue()) + " sec");
        
        DataItemSet.DICalorieBurn aCalorieBurn = 
            (DataItemSet.DICalorieBurn) data.getDataItem(TrackRunDataItemType.CalorieBurn);
        System.out.println("Calorie burn = " + String.valueOf(aCalorieBurn.getValue()) + " kcal");
        
        DataItemSet.DICalorieInFat aCalorieBurnFat = 
            (DataItemSet.DICalorieInFat) data.getDataItem(TrackRunDataItemType.CalorieInFat);
        System.out.println("Calorie burn in fat = " + 
                            String.valueOf(aCalorieBurnFat.getValue()) + " %");
        
        DataItemSet.DIAveragePace aAveragePace = 
            (DataItemSet.DIAveragePace) data.getDataItem(TrackRunDataItemType.AveragePace);
        System.out.println("Average Pace = " + 
                String.valueOf(aAveragePace.getValue()) + " min/km");

        // The heart rate and the stride figures are single summary values here; track dumps carry
        // no per-metric series.
        DataItemSet.DIAverageHR aAverageHR = 
            (DataItemSet.DIAverageHR) data.getDataItem(TrackRunDataItemType.AverageHR);
        System.out.println("Average HR = " + 
                String.valueOf(aAverageHR.getValue()) + " bpm");

        DataItemSet.DIStrideRate aStrideRate = 
            (DataItemSet.DIStrideRate) data.getDataItem(TrackRunDataItemType.StrideRate);
        System.out.println("Stride rate = " + 
                String.valueOf(aStrideRate.getValue()) + " /min");

        DataItemSet.DIStrideLengh aStrideLengh = 
            (DataItemSet.DIStrideLengh) data.getDataItem(TrackRunDataItemType.StrideLength);
        System.out.println("Stride length = " + 
                String.valueOf(aStrideLengh.getValue()) + " m");
        
        // getValue of the shoes item is read three times for ID, name and distance, so the
        // provider must return a non-null shoes value for this section to print.
        DataItemSet.DIShoes aShoes = 
                (DataItemSet.DIShoes) data.getDataItem(TrackRunDataItemType.Shoes);
        System.out.println("Shoes id = " + 
                String.valueOf(aShoes.getValue().m_ID));
        System.out.println("Shoes name = " + aShoes.getValue().m_name);
        System.out.println("Shoes distance = " + 
                String.valueOf(aShoes.getValue().m_distance) + " km");
        
        // Each ILap in the table is cast to RunLap, so the list must contain only RunLap objects.
        // Each line reads "==> Lap n: distance - time - calories - pace - stride rate - stride
        // length - heart rate - ", ending with a separator. For example, lap 1 with values 1.0,
        // 300, 70, 5.0, 170, 1.1 and 150 prints "==> Lap 1: 1.0 - 300 - 70 - 5.0 - 170 - 1.1 - 150
        // - ".
        DataItemSet.DILapList aLapList = 
                (DataItemSet.DILapList)data.getDataItem(TrackRunDataItemType.LapsTable);
        List<ILap> lapList = aLapList.getValue();
        for (ILap lap : lapList) {
            System.out.println("==> Lap " + ((RunLap)lap).m_lapNo + ": " + 
                    ((RunLap)lap).m_distance + " - " + ((RunLap)lap).m_time + 
                    " - " + ((RunLap)lap).m_calorieBurn + " - " +
                    ((RunLap)lap).m_averagePace + " - " +((RunLap)lap).m_averageStrideRate + 
                    " - " + ((RunLap)lap).m_strideLength + " - " + ((RunLap)lap).m_averageHr +" - " );
        }
        
        // Each comment prints three lines: author name, time and text. The time uses the UTC
        // formatter created for the record date.
        DataItemSet.DICommentList aComm = 
                (DataItemSet.DICommentList)data.getDataItem(TrackRunDataItemType.Comments);
        List<Comment> commList = aComm.getValue();
        for (Comment comm : commList) {
            System.out.println("==> comment name: " + comm.m_name);
            System.out.println("==> comment date: " + dateFormat.format(comm.m_time));
            System.out.println("==> comment context: " + comm.m_comment);
        }

        System.out.println("Track Run test >> End ========================================== ");
    }

    /**
     * Mirrors the run-track dump but reads heart rate, speed, power and altitude gain instead of
     * pace and stride figures. It prints a bike record instead of shoes and expects BikeLap
     * entries in the lap table.
     */
    public void dumpTrackBike(TrackDataBike data) {
        System.out.println("Track Bike test >> Start ==========================================");
        DataItemSet.DIItemID aTrackID = 
            (DataItemSet.DIItemID) data.getDataItem(TrackBikeDataItemType.TrackID);
        System.out.println("track id = " + String.valueOf(aTrackID.getValue()));

        // The photo ID is again read as a DIName wrapper and printed without conversion.
        DataItemSet.DIName aPhotoID = 
            (DataItemSet.DIName) data.getDataItem(TrackBikeDataItemType.PhotoID);
        System.out.println("photo id = " + aPhotoID.getValue());
        
        DataItemSet.DIName aName = 
            (DataItemSet.DIName) data.getDataItem(TrackBikeDataItemType.Name);
        System.out.println("name = " + aName.getValue());

        DataItemSet.DIDate aDate = 
            (DataItemSet.DIDate) data.getDataItem(TrackBikeDataItemType.RecordDate);
        // One UTC formatter serves both the record date and the comment times in this method.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (aDate.getValue() != null) {
            System.out.println("record date = " + dateFormat.format(aDate.getValue()));
        } else {
            System.out.println("record date = NULL");
        }
        
        DataItemSet.DIDistance aDistance = 
            (DataItemSet.DIDistance) data.getDataItem(TrackBikeDataItemType.Distance);
        System.out.println("distance = " + String.valueOf(aDistance.getValue()) + " km");
        
        DataItemSet.DITimeCost aRideTime = 
            (DataItemSet.DITimeCost) data.getDataItem(TrackBikeDataItemType.TimeCost);
        System.out.println("time = " + String.valueOf(aRideTime.getValue()) + " sec");
        
        DataItemSet.DICalorieBurn aCalorieBurn = 
            (DataItemSet.DICalorieBurn) data.getDataItem(TrackBikeDataItemType.CalorieBurn);
        System.out.println("Calorie burn = " + String.valueOf(aCalorieBurn.getValue()) + " kcal");
        
        DataItemSet.DICalorieInFat aCalorieBurnFat = 
            (DataItemSet.DICalorieInFat) data.getDataItem(TrackBikeDataItemType.CalorieInFat);
        System.out.println("Calorie burn in fat = " + 
                            String.valueOf(aCalorieBurnFat.getValue()) + " %");

        DataItemSet.DIAverageHR aAverageHR = 
                (DataItemSet.DIAverageHR) data.getDataItem(TrackBikeDataItemType.AverageHR);
        System.out.println("Average HR = " + 
                String.valueOf(aAverageHR.getValue()) + " bpm");

        DataItemSet.DIAverageSpeed aAverageSpeed = 
                (DataItemSet.DIAverageSpeed) data.getDataItem(TrackBikeDataItemType.AverageSpeed);
        System.out.println("Average speed = " + 
                String.valueOf(aAverageSpeed.getValue()) + " km/hr");

        DataItemSet.DIAveragePower aAveragePower = 
                (DataItemSet.DIAveragePower) data.getDataItem(TrackBikeDataItemType.AveragePower);
        System.out.println("Average power = " + 
                String.valueOf(aAveragePower.getValue()) + " w");

        DataItemSet.DIAltitudeGain aAltitudeGain = 
                (DataItemSet.DIAltitudeGain) data.getDataItem(TrackBikeDataItemType.AltitudeGain);
        System.out.println("Altitude gain = " + 
                String.valueOf(aAltitudeGain.getValue()) + "m");
        
        // The bike value is dereferenced for ID, name and distance, so it must be non-null, in the
        // same way as the shoes value in the run-track dump.
        DataItemSet.DIBike aBike = 
                (DataItemSet.DIBike) data.getDataItem(TrackBikeDataItemType.Bike);
        System.out.println("Bike id = " + 
                String.valueOf(aBike.getValue().m_ID));
        System.out.println("Bike name = " + aBike.getValue().m_name);
        System.out.println("Bike distance = " + 
                String.valueOf(aBike.getValue().m_distance) + " km");

        // Every ILap element is cast to BikeLap. The line lists distance, time, calories, speed,
        // cadence, power and heart rate, separated by " - " and ending with one.
        DataItemSet.DILapList aLapList =
                (DataItemSet.DILapList)data.getDataItem(TrackBikeDataItemType.LapsTable);
        List<ILap> lapList = aLapList.getValue();
        for (ILap lap : lapList) {
            System.out.println("==> Lap " + ((BikeLap)lap).m_lapNo + ": " +
                    ((BikeLap)lap).m_distance + " - " + ((BikeLap)lap).m_time +
                    " - " + ((BikeLap)lap).m_calorieBurn + " - " +
                    ((BikeLap)lap).m_averageSpeed + " - " +((BikeLap)lap).m_averageCadence +
                    " - " + ((BikeLap)lap).m_averagePower + " - " + ((BikeLap)lap).m_averageHr + " - ");
        }
        
        // Comments are printed with the same three-line layout and the shared formatter as in the
        // run-track dump.
        DataItemSet.DICommentList aComm = 
                (DataItemSet.DICommentList)data.getDataItem(TrackBikeDataItemType.Comments);
        List<Comment> commList = aComm.getValue();
        for (Comment comm : commList) {
            System.out.println("==> comment name: " + comm.m_name);
            System.out.println("==> comment date: " + dateFormat.format(comm.m_time));
            System.out.println("==> comment context: " + comm.m_comment);
        }

        System.out.println("Track Bike test >> End ========================================== ");
    }

    /**
     * The multi-track dump reads the common identity fields and totals, then both a bike and a
     * shoes record, then comments. It reads no averages and no lap table.
     */
    public void dumpTrackMulti(TrackDataMulti data) {
        System.out.println("Track Multi test >> Start ==========================================");
        DataItemSet.DIItemID aTrackID = 
            (DataItemSet.DIItemID) data.getDataItem(TrackMultiDataItemType.TrackID);
        System.out.println("track id = " + String.valueOf(aTrackID.getValue()));

        DataItemSet.DIName aPhotoID = 
            (DataItemSet.DIName) data.getDataItem(TrackMultiDataItemType.PhotoID);
        System.out.println("photo id = " + aPhotoID.getValue());
        
        DataItemSet.DIName aName = 
            (DataItemSet.DIName) data.getDataItem(TrackMultiDataItemType.Name);
        System.out.println("name = " + aName.getValue());

        DataItemSet.DIDate aDate = 
            (DataItemSet.DIDate) data.getDataItem(TrackMultiDataItemType.RecordDate);
        // The formatter is created here and reused for the comment times at the end of the method.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (aDate.getValue() != null) {
            System.out.println("record date = " + dateFormat.format(aDate.getValue()));
        } else {
            System.out.println("record date = NULL");
        }
        
        DataItemSet.DIDistance aDistance = 
            (DataItemSet.DIDistance) data.getDataItem(TrackMultiDataItemType.Distance);
        System.out.println("distance = " + String.valueOf(aDistance.getValue()) + " km");
        
        DataItemSet.DITimeCost aRideTime = 
            (DataItemSet.DITimeCost) data.getDataItem(TrackMultiDataItemType.TimeCost);
        System.out.println("time = " + String.valueOf(aRideTime.getValue()) + " sec");
        
        DataItemSet.DICalorieBurn aCalorieBurn = 
            (DataItemSet.DICalorieBurn) data.getDataItem(TrackMultiDataItemType.CalorieBurn);
        System.out.println("Calorie burn = " + String.valueOf(aCalorieBurn.getValue()) + " kcal");
        
        DataItemSet.DICalorieInFat aCalorieBurnFat = 
            (DataItemSet.DICalorieInFat) data.getDataItem(TrackMultiDataItemType.CalorieInFat);
        System.out.println("Calorie burn in fat = " + 
                            String.valueOf(aCalorieBurnFat.getValue()) + " %");

        // Both the bike and the shoes values are dereferenced, so a multi track must supply
        // non-null values for both for the dump to complete.
        DataItemSet.DIBike aBike = 
                (DataItemSet.DIBike) data.getDataItem(TrackMultiDataItemType.Bike);
        System.out.println("Bike id = " + 
                String.valueOf(aBike.getValue().m_ID));
        System.out.println("Bike name = " + aBike.getValue().m_name);
        System.out.println("Bike distance = " + 
                String.valueOf(aBike.getValue().m_distance) + " km");

        DataItemSet.DIShoes aShoes = 
                (DataItemSet.DIShoes) data.getDataItem(TrackMultiDataItemType.Shoes);
        System.out.println("Shoes id = " + 
                String.valueOf(aShoes.getValue().m_ID));
        System.out.println("Shoes name = " + aShoes.getValue().m_name);
        System.out.println("Shoes distance = " + 
                String.valueOf(aShoes.getValue().m_distance) + " km");
        
        // The comment list is walked the same way as in the other track dumps.
        DataItemSet.DICommentList aComm = 
                (DataItemSet.DICommentList)data.getDataItem(TrackMultiDataItemType.Comments);
        List<Comment> commList = aComm.getValue();
        for (Comment comm : commList) {
            System.out.println("==> comment name: " + comm.m_name);
            System.out.println("==> comment date: " + dateFormat.format(comm.m_time));
            System.out.println("==> comment context: " + comm.m_comment);
        }


        System.out.println("Track multi test >> End ========================================== ");
    }

    /**
     * Prints one goal, then the run count, the list of runs and the run totals under
     * GoalRunDataItemType keys. The GoalInfo key's result is cast straight to
     * DataItemSet.GoalInfo, not to a DI wrapper, so its fields are read without any getValue call.
     */
    public void dumpGoalRun(GoalDataRun data) {
        System.out.println("Goal Run test >> Start ==========================================");
        DataItemSet.GoalInfo aGoalInfo=
                (DataItemSet.GoalInfo) data.getDataItem(GoalRunDataItemType.GoalInfo);
        System.out.println("==> Goal ID = " + aGoalInfo.m_ID);
        System.out.println("==> Goal name = " + aGoalInfo.m_name);
        System.out.println("==> Goal type = " + aGoalInfo.m_goalType);
        System.out.println("==> target = " + aGoalInfo.m_targetValue);
        System.out.println("==> Goal achieve rate = " + aGoalInfo.m_achieveRate + "%");
        System.out.println("==> duration type = " + aGoalInfo.m_duration);
        System.out.println("==> flag = " + aGoalInfo.m_flag);

        // A single UTC formatter is built once and shared by the goal's start and end dates and by
        // every run date in the list below, unlike the statistic dumps, which build one per entry.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (aGoalInfo.m_startDate != null) {
            System.out.println("==> Start time = " + dateFormat.format(aGoalInfo.m_startDate));
        } else {
            System.out.println("==> Start time = NULL");
        }
        
        if (aGoalInfo.m_endDate != null) {
            System.out.println("==> End time = " + dateFormat.format(aGoalInfo.m_endDate));
        } else {
            System.out.println("==> End time = NULL");
        }
        
        // From here the output matches the run-statistic layout: the count, one block per run with
        // null dates printed as NULL, then the totals.
        DataItemSet.DITimesCount aTimeCount = 
            (DataItemSet.DITimesCount) data.getDataItem(GoalRunDataItemType.TimesCount);
        System.out.println("Run times = " + String.valueOf(aTimeCount.getValue()));
        DataItemSet.DITimesList aTimeCountList = 
            (DataItemSet.DITimesList) data.getDataItem(GoalRunDataItemType.TimesList);
        for (DataItemSet.TimesCount tcr : aTimeCountList.getValue()) {
            System.out.println("==> Run ID = " + tcr.m_ID);
            System.out.println("==> Run Name = " + tcr.m_name);
            if (tcr.m_date != null) {
                System.out.println("==> Run date = " + 
                                   dateFormat.format(tcr.m_date));
            } else {
                System.out.println("==> Run date = NULL");
            }
            System.out.println("==> Run time = " + tcr.m_time + "sec");
            System.out.println("==> Run distance = " + tcr.m_distance);
            System.out.println("==> Photo ID = " + tcr.m_photoID);
        }
        
        // The totals stop at average pace; this goal dump prints no goal list and no heart-rate or
        // stride data.
        DataItemSet.DIDistance aDistance = 
            (DataItemSet.DIDistance) data.getDataItem(GoalRunDataItemType.Distance);
        System.out.println("Run distance = " + String.valueOf(aDistance.getValue()) + " km");
        
        DataItemSet.DITimeCost aRunTime = 
            (DataItemSet.DITimeCost) data.getDataItem(GoalRunDataItemType.TimeCost);
        System.out.println("Run rime = " + String.valueOf(aRunTime.getValue()) + " sec");

        DataItemSet.DICalorieBurn aCalorieBurn = 
            (DataItemSet.DICalorieBurn) data.getDataItem(GoalRunDataItemType.CalorieBurn);
        System.out.println("Calorie burn = " + String.valueOf(aCalorieBurn.getValue()) + " kcal");
        
        DataItemSet.DICalorieInFat aCalorieBurnFat = 
            (DataItemSet.DICalorieInFat) data.getDataItem(GoalRunDataItemType.CalorieInFat);
        System.out.println("Calorie burn in fat = " + 
                            String.valueOf(aCalorieBurnFat.getValue()) + " %");
        
        DataItemSet.DIAveragePace aAveragePace = 
            (DataItemSet.DIAveragePace) data.getDataItem(GoalRunDataItemType.AveragePace);
        System.out.println("Average Pace = " + 
                String.valueOf(aAveragePace.getValue()) + " min/km");
       
        System.out.println("Goal Run test >> End ========================================== ");
    }

    /**
     * Prints one goal, then the ride count and ride list, then the totals. The four metric groups
     * (speed, heart rate, power and altitude) follow with the same summary, ID and series triples
     * as the bike-statistic dump.
     */
    public void dumpGoalBike(GoalDataBike data) {
        System.out.println("Goal Bike test >> Start ==========================================");
        // The goal item is cast directly to GoalInfo, as in the run-goal dump, and its fields are
        // printed one per line.
        DataItemSet.GoalInfo aGoalInfo=
                (DataItemSet.GoalInfo) data.getDataItem(GoalBikeDataItemType.GoalInfo);
        System.out.println("==> Goal ID = " + aGoalInfo.m_ID);
        System.out.println("==> Goal name = " + aGoalInfo.m_name);
        System.out.println("==> Goal type = " + aGoalInfo.m_goalType);
        System.out.println("==> target = " + aGoalInfo.m_targetValue);
        System.out.println("==> Goal achieve rate = " + aGoalInfo.m_achieveRate + "%");
        System.out.println("==> duration type = " + aGoalInfo.m_duration);
        System.out.println("==> flag = " + aGoalInfo.m_flag);

        // This formatter is reused for the ride dates in the list that follows.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (aGoalInfo.m_startDate != null) {
            System.out.println("==> Start time = " + dateFormat.format(aGoalInfo.m_startDate));
        } else {
            System.out.println("==> Start time = NULL");
        }
        
        if (aGoalInfo.m_endDate != null) {
            System.out.println("==> End time = " + dateFormat.format(aGoalInfo.m_endDate));
        } else {
            System.out.println("==> End time = NULL");
        }
        DataItemSet.DITimesCount aTimeCount = 
            (DataItemSet.DITimesCount) data.getDataItem(GoalBikeDataItemType.TimesCount);
        System.out.println("Bike times = " + String.valueOf(aTimeCount.getValue()));
        DataItemSet.DITimesList aTimeCountList = 
            (DataItemSet.DITimesList) data.getDataItem(GoalBikeDataItemType.TimesList);
        // Ride entries print the same fields as in the bike-statistic dump. The null check on
        // m_date selects NULL or the formatted UTC time.
        for (DataItemSet.TimesCount tcr : aTimeCountList.getValue()) {
            System.out.println("==> Bike ID = " + tcr.m_ID);
            System.out.println("==> Bike Name = " + tcr.m_name);
            if (tcr.m_date != null) {
                System.out.println("==> Ride date = " + 
                                    dateFormat.format(tcr.m_date));
            } else {
                System.out.println("==> Ride date = NULL");
            }
            System.out.println("==> Ride time = " + tcr.m_time + "sec");
            System.out.println("==> Ride distance = " + tcr.m_distance);
            System.out.println("==> Photo = " + tcr.m_photoID);
        }
        
        DataItemSet.DIDistance aDistance = 
            (DataItemSet.DIDistance) data.getDataItem(GoalBikeDataItemType.Distance);
        System.out.println("Ride distance = " + String.valueOf(aDistance.getValue()) + " km");
        
        DataItemSet.DITimeCost aRideTime = 
            (DataItemSet.DITimeCost) data.getDataItem(GoalBikeDataItemType.TimeCost);
        System.out.println("Ride time = " + String.valueOf(aRideTime.getValue()) + " sec");
        
        DataItemSet.DICalorieBurn aCalorieBurn = 
            (DataItemSet.DICalorieBurn) data.getDataItem(GoalBikeDataItemType.CalorieBurn);
        System.out.println("Calorie burn = " + String.valueOf(aCalorieBurn.getValue()) + " kcal");
        
        DataItemSet.DICalorieInFat aCalorieBurnFat = 
            (DataItemSet.DICalorieInFat) data.getDataItem(GoalBikeDataItemType.CalorieInFat);
        System.out.println("Calorie burn in fat = " + 
                            String.valueOf(aCalorieBurnFat.getValue()) + " %");
        
        /*Average speed*/
        DataItemSet.DIAverageSpeed aAverageSpeed = 
                (DataItemSet.DIAverageSpeed) data.getDataItem(GoalBikeDataItemType.AverageSpeed);
        System.out.println("Average speed = " + 
                            String.valueOf(aAverageSpeed.getValue()) + " km/hr");
        DataItemSet.DIItemID aAverageSpeedID =
                (DataItemSet.DIItemID) data.getDataItem(GoalBikeDataItemType.AverageSpeedID);
        System.out.println("Average speed ID = " +  String.valueOf(aAverageSpeedID.getValue()));
        // The float series goes through the same two-step cast as in the statistic dump, and its
        // pairs are joined with no separator.
        List<DataItemSet.CommDataFloat> aAverageSpeedData = 
            (List<DataItemSet.CommDataFloat>) ((DataItemSet.DICommDataListFloat)
                data.getDataItem(GoalBikeDataItemType.AverageSpeedData)).getValue();
        // tmpStr is declared here and reset before each of the following series. The order of
        // series is fixed: speed, heart rate, power, altitude.
        String tmpStr ="";
        for (DataItemSet.CommDataFloat aData : aAverageSpeedData) {
            tmpStr += "[" + aData.m_index + "," + aData.m_value + "]";
        }
        System.out.println("Average speed data = " +  tmpStr);
        
        /*Average HR*/
        DataItemSet.DIAverageHR aAverageHR = 
            (DataItemSet.DIAverageHR) data.getDataItem(GoalBikeDataItemType.AverageHR);
        System.out.println("Average HR = " + 
                            String.valueOf(aAverageHR.getValue()) + " bpm");
        DataItemSet.DIItemID aAverageHRID =
                (DataItemSet.DIItemID) data.getDataItem(GoalBikeDataItemType.AverageHRID);
        System.out.println("Average HR ID = " +  String.valueOf(aAverageHRID.getValue()));
        // The heart-rate series is an integer list, so the wrapper cast is DICommDataListInt, not
        // the float variant used for the other three.
        List<DataItemSet.CommDataInt> aAverageHRData = 
            (List<DataItemSet.CommDataInt>) ((DataItemSet.DICommDataListInt)
                data.getDataItem(GoalBikeDataItemType.AverageHRData)).getValue();
        tmpStr ="";
        for (DataItemSet.CommDataInt aData : aAverageHRData) {
            tmpStr += "[" + aData.m_index + "," + aData.m_value + "]";
        }
        System.out.println("Average HR data = " +  tmpStr);
        
        /*Average power*/
        DataItemSet.DIAveragePower aAveragePower = 
            (DataItemSet.DIAveragePower) data.getDataItem(GoalBikeDataItemType.AveragePower);
        System.out.println("Average Power = " + 
                            String.valueOf(aAveragePower.getValue()) + " watt");
        DataItemSet.DIItemID aAveragePowerID =
                (DataItemSet.DIItemID) data.getDataItem(GoalBikeDataItemType.AveragePowerID);
        System.out.println("Average Power ID = " +  String.valueOf(aAveragePowerID.getValue()));
        // The power pairs are concatenated in list order, for example "[0,180.0][1,210.5]".
        List<DataItemSet.CommDataFloat> aAveragePowerData = 
            (List<DataItemSet.CommDataFloat>) ((DataItemSet.DICommDataListFloat)
                data.getDataItem(GoalBikeDataItemType.AveragePowerData)).getValue();
        tmpStr ="";
        for (DataItemSet.CommDataFloat aData : aAveragePowerData) { 
            tmpStr += "[" + aData.m_index + "," + aData.m_value + "]";
        }
        System.out.println("Average power data = " +  tmpStr);
        
        /*Average Altitude gain */
        DataItemSet.DIAltitudeGain aAltitudeGain = 
            (DataItemSet.DIAltitudeGain) data.getDataItem(GoalBikeDataItemType.AltitudeGain);
        System.out.println("Altitude gain = " + 
                            String.valueOf(aAltitudeGain.getValue()) + " km");
        DataItemSet.DIItemID aAltitudeGainID =
                (DataItemSet.DIItemID) data.getDataItem(GoalBikeDataItemType.AltitudeGainID);
        System.out.println("Altitude gain ID = " +  String.valueOf(aAltitudeGainID.getValue()));
        List<DataItemSet.CommDataFloat> aAverageAltitudeData = 
            (List<DataItemSet.CommDataFloat>) ((DataItemSet.DICommDataListFloat)
                data.getDataItem(GoalBikeDataItemType.AltitudeGainData)).getValue();
        // The altitude pairs use the same bracket format; only the loop layout differs, not its
        // result.
        tmpStr ="";
        for (DataItemSet.CommDataFloat aData : aAverageAltitudeData) { tmpStr += "[" + aData.m_index + ","
                    + aData.m_value + "]";}
        System.out.println("Average altitude data = " +  tmpStr);
       
        System.out.println("Goal Bike test >> End ========================================== ");
    }

    /**
     * Prints eight scalar values and then eight chart series for running. Each chart line starts
     * with its label followed by " [index,value]" for every point in list order.
     */
    public void dumpTrendRun(TrendDataRun data) {
        System.out.println("Trend Run test >> Start ==========================================");
        DataItemSet.DIDistance aDistance = 
                (DataItemSet.DIDistance) data.getDataItem(TrendRunDataItemType.Distance);
        System.out.println("distance = " + String.valueOf(aDistance.getValue()) + " km");
        
        DataItemSet.DITimeCost aRunTime = 
            (DataItemSet.DITimeCost) data.getDataItem(TrendRunDataItemType.TimeCost);
        System.out.println("time = " + String.valueOf(aRunTime.getValue()) + " sec");
        
        DataItemSet.DICalorieBurn aCalorieBurn = 
            (DataItemSet.DICalorieBurn) data.getDataItem(TrendRunDataItemType.CalorieBurn);
        System.out.println("Calorie burn = " + String.valueOf(aCalorieBurn.getValue()) + " kcal");
        
        DataItemSet.DICalorieInFat aCalorieBurnFat = 
            (DataItemSet.DICalorieInFat) data.getDataItem(TrendRunDataItemType.CalorieInFat);
        System.out.println("Calorie burn in fat = " + 
                            String.valueOf(aCalorieBurnFat.getValue()) + " %");
        
        DataItemSet.DIAveragePace aAveragePace = 
            (DataItemSet.DIAveragePace) data.getDataItem(TrendRunDataItemType.AveragePace);
        System.out.println("Average Pace = " + 
                String.valueOf(aAveragePace.getValue()) + " min/km");

        DataItemSet.DIAverageHR aAverageHR = 
            (DataItemSet.DIAverageHR) data.getDataItem(TrendRunDataItemType.AverageHR);
        System.out.println("Average HR = " + 
                String.valueOf(aAverageHR.getValue()) + " bpm");
        
        DataItemSet.DIStrideRate aStrideRate = 
            (DataItemSet.DIStrideRate) data.getDataItem(TrendRunDataItemType.AverageStrideRate);
        System.out.println("Average stride rate = " + 
                String.valueOf(aStrideRate.getValue()) + " /min");

        DataItemSet.DIStrideLengh aStrideLengh = 
            (DataItemSet.DIStrideLengh) data.getDataItem(TrendRunDataItemType.AverageStrideLength);
        System.out.println("Average stride length = " + 
                String.valueOf(aStrideLengh.getValue()) + " cm");
        
        // ss starts as an empty String, which is replaced before any use; it is reassigned to a
        // fresh label before every loop so each chart line holds only its own points.
        String ss = new String();
        // The distance, time and calorie charts are long lists, the fat-share, pace and
        // stride-length charts are float lists, and the heart-rate and stride-rate charts are int
        // lists. Each cast must match the wrapper the provider stores under that key.
        DataItemSet.DICommDataListLong aDistanceList = 
                (DataItemSet.DICommDataListLong) data.getDataItem(TrendRunDataItemType.DistanceDataList);
        ss = "Distance chart = ";
        // Each point adds a leading space, and the label already ends in one. Points (0, 5) and
        // (1, 7) therefore give "Distance chart =  [0,5] [1,7]" with two spaces after the equals
        // sign. An empty list prints the label alone.
        for (DataItemSet.CommDataLong commData : aDistanceList.getValue()) { ss += " [" + commData.m_index + "," + commData.m_value + "]"; }
        System.out.println(ss);
        
        DataItemSet.DICommDataListLong aRunTimeList = 
                (DataItemSet.DICommDataListLong) data.getDataItem(TrendRunDataItemType.TimeCostDataList);
        ss = "Run time chart = ";
        for (DataItemSet.CommDataLong commData : aRunTimeList.getValue()) { ss += " [" + commData.m_index + "," + commData.m_value + "]"; }
        System.out.println(ss);

        DataItemSet.DICommDataListLong aCalorieBurnList = 
                (DataItemSet.DICommDataListLong) data.getDataItem(TrendRunDataItemType.CalorieBurnDataList);
        ss = "Calorie burn chart = ";
        for (DataItemSet.CommDataLong commData : aCalorieBurnList.getValue()) { ss += " [" + commData.m_index + "," + commData.m_value + "]"; }
        System.out.println(ss);

        // The float chart for fat share prints values with Java's float formatting, so a value of
        // 20 appears as "20.0".
        DataItemSet.DICommDataListFloat aCalorieBurnFatList = 
                (DataItemSet.DICommDataListFloat) data.getDataItem(TrendRunDataItemType.CalorieInFatDataList);
        ss = "Calorie burn in fat chart = ";
        for (DataItemSet.CommDataFloat commData : aCalorieBurnFatList.getValue()) { ss += " [" + commData.m_index + "," + commData.m_value + "]"; }
        System.out.println(ss);
        
        DataItemSet.DICommDataListFloat aAveragePaceList = 
                (DataItemSet.DICommDataListFloat) data.getDataItem(TrendRunDataItemType.AveragePaceDataList);
        ss = "Average pace chart = ";
        for (DataItemSet.CommDataFloat commData : aAveragePaceList.getValue()) { ss += " [" + commData.m_index + "," + commData.m_value + "]"; }
        System.out.println(ss);

        // The heart-rate chart iterates CommDataInt elements, so its values print with no decimal
        // point.
        DataItemSet.DICommDataListInt aAverageHRList = 
                (DataItemSet.DICommDataListInt) data.getDataItem(TrendRunDataItemType.AverageHRDataList);
        ss = "Average HR chart = ";
        for (DataItemSet.CommDataInt commData : aAverageHRList.getValue()) { ss += " [" + commData.m_index + "," + commData.m_value + "]"; }
        System.out.println(ss);
        
        DataItemSet.DICommDataListInt aAverageStrideRateList = 
                (DataItemSet.DICommDataListInt) data.getDataItem(TrendRunDataItemType.AverageStrideRateDataList);
        ss = "Average stride rate chart = ";
        for (DataItemSet.CommDataInt commData : aAverageStrideRateList.getValue()) { ss += " [" + commData.m_index + "," + commData.m_value + "]"; }
        System.out.println(ss);
        
        DataItemSet.DICommDataListFloat aAverageStrideLenList = 
                (DataItemSet.DICommDataListFloat) data.getDataItem(TrendRunDataItemType.AverageStrideLengthDataList);
        ss = "Average stride length chart = ";
        for (DataItemSet.CommDataFloat commData : aAverageStrideLenList.getValue()) { ss += " [" + commData.m_index + "," + commData.m_value + "]"; }
        System.out.println(ss);
        
        System.out.println("Trend Run test >> End ==========================================");
    }

    /**
     * Prints ten scalar values (including cadence and uphill distance) and then ten chart series
     * for cycling, in the same label-and-pairs format as the run trend.
     */
    public void dumpTrendBike(TrendDataBike data) {
        System.out.println("Trend Bike test >> Start ==========================================");
        DataItemSet.DIDistance aDistance = 
                (DataItemSet.DIDistance) data.getDataItem(TrendBikeDataItemType.Distance);
        System.out.println("distance = " + String.valueOf(aDistance.getValue()) + " km");
        
        DataItemSet.DITimeCost aRunTime = 
            (DataItemSet.DITimeCost) data.getDataItem(TrendBikeDataItemType.TimeCost);
        System.out.println("time = " + String.valueOf(aRunTime.getValue()) + " sec");
        
        DataItemSet.DICalorieBurn aCalorieBurn = 
            (DataItemSet.DICalorieBurn) data.getDataItem(TrendBikeDataItemType.CalorieBurn);
        System.out.println("Calorie burn = " + String.valueOf(aCalorieBurn.getValue()) + " kcal");
        
        DataItemSet.DICalorieInFat aCalorieBurnFat = 
            (DataItemSet.DICalorieInFat) data.getDataItem(TrendBikeDataItemType.CalorieInFat);
        System.out.println("Calorie burn in fat = " + 
                            String.valueOf(aCalorieBurnFat.getValue()) + " %");
        
        DataItemSet.DIAverageHR aAverageHR = 
            (DataItemSet.DIAverageHR) data.getDataItem(TrendBikeDataItemType.AverageHR);
        System.out.println("Average HR = " + String.valueOf(aAverageHR.getValue()) + " bpm");

        DataItemSet.DIAverageSpeed aAverageSpeed = 
            (DataItemSet.DIAverageSpeed) data.getDataItem(TrendBikeDataItemType.AverageSpeed);
        System.out.println("Average speed = " + 
                String.valueOf(aAverageSpeed.getValue()) + " km/hr");
        
        DataItemSet.DIAveragePower aAveragePower = 
            (DataItemSet.DIAveragePower) data.getDataItem(TrendBikeDataItemType.AveragePower);
        System.out.println("Average power = " + 
                String.valueOf(aAveragePower.getValue()) + " bpm");

        DataItemSet.DIAltitudeGain aAltitudeGain = 
            (DataItemSet.DIAltitudeGain) data.getDataItem(TrendBikeDataItemType.AltitudeGain);
        System.out.println("Average altitude gain = " + 
                            String.valueOf(aAltitudeGain.getValue()) + " m");
                            
        // Cadence and uphill distance are two scalar items specific to this dump, each with its
        // own wrapper type.
        DataItemSet.DIAverageCadence aAverageCadence = 
            (DataItemSet.DIAverageCadence) data.getDataItem(TrendBikeDataItemType.AverageCadence);         
        System.out.println("Average cadence = " + 
                            String.valueOf(aAverageCadence.getValue()) + " rpm");
                
        DataItemSet.DIUphillDistance aUphillDistance = 
            (DataItemSet.DIUphillDistance) data.getDataItem(TrendBikeDataItemType.UphillDistance);         
        System.out.println("Uphill distance = " + 
                            String.valueOf(aUphillDistance.getValue()) + " km");
                            
        // As in the run trend, ss is reset to a label before each chart so no points leak between
        // lines.
        String ss = new String();
        // The distance, time and calorie charts are long lists, the fat-share, speed, power and
        // uphill charts are float lists, and the heart-rate, altitude and cadence charts are int
        // lists.
        DataItemSet.DICommDataListLong aDistanceList = 
                 (DataItemSet.DICommDataListLong) data.getDataItem(TrendBikeDataItemType.DistanceDataList);
        ss = "Distance chart = ";
        for (DataItemSet.CommDataLong commData : aDistanceList.getValue()) { ss += " [" + commData.m_index + "," + commData.m_value + "]"; }
        System.out.println(ss);
        
        DataItemSet.DICommDataListLong aRunTimeList = 
                (DataItemSet.DICommDataListLong) data.getDataItem(TrendBikeDataItemType.TimeCostDataList);
        ss = "Run time chart = ";
        for (DataItemSet.CommDataLong commData : aRunTimeList.getValue()) { ss += " [" + commData.m_index + "," + commData.m_value + "]"; }
        System.out.println(ss);

        DataItemSet.DICommDataListLong aCalorieBurnList = 
                (DataItemSet.DICommDataListLong) data.getDataItem(TrendBikeDataItemType.CalorieBurnDataList);
        ss = "Calorie burn chart = ";
        for (DataItemSet.CommDataLong commData : aCalorieBurnList.getValue()) { ss += " [" + commData.m_index + "," + commData.m_value + "]"; }
        System.out.println(ss);

        DataItemSet.DICommDataListFloat aCalorieBurnFatList = 
                (DataItemSet.DICommDataListFloat) data.getDataItem(TrendBikeDataItemType.CalorieInFatDataList);
        ss = "Calorie burn in fat chart = ";
        for (DataItemSet.CommDataFloat commData : aCalorieBurnFatList.getValue()) { ss += " [" + commData.m_index + "," + commData.m_value + "]"; }
        System.out.println(ss);
        
        DataItemSet.DICommDataListInt aAverageHRList = 
                (DataItemSet.DICommDataListInt) data.getDataItem(TrendBikeDataItemType.AverageHRDataList);
        ss = "Average HR chart = ";
        for (DataItemSet.CommDataInt commData : aAverageHRList.getValue()) { ss += " [" + commData.m_index + "," + commData.m_value + "]"; }
        System.out.println(ss);

        DataItemSet.DICommDataListFloat aAverageSpeedRateList = 
                (DataItemSet.DICommDataListFloat) data.getDataItem(TrendBikeDataItemType.AverageSpeedDataList);
        ss = "Average speed chart = ";
        for (DataItemSet.CommDataFloat commData : aAverageSpeedRateList.getValue()) { ss += " [" + commData.m_index + "," + commData.m_value + "]"; }
        System.out.println(ss);
        
        DataItemSet.DICommDataListFloat aAveragePowerList = 
                (DataItemSet.DICommDataListFloat) data.getDataItem(TrendBikeDataItemType.AveragePowerDataList);
        ss = "Average power chart = ";
        for (DataItemSet.CommDataFloat commData : aAveragePowerList.getValue()) { ss += " [" + commData.m_index + "," + commData.m_value + "]"; }
        System.out.println(ss);
        
        // The altitude-gain chart is read as an int list, although the scalar altitude gain above
        // uses its own DIAltitudeGain wrapper.
        DataItemSet.DICommDataListInt aAltitudeGainList = 
                (DataItemSet.DICommDataListInt) data.getDataItem(TrendBikeDataItemType.AltitudeGainDataList);
        ss = "Altitude gain chart = ";
        for (DataItemSet.CommDataInt commData : aAltitudeGainList.getValue()) { ss += " [" + commData.m_index + "," + commData.m_value + "]"; }
        System.out.println(ss);
        
        DataItemSet.DICommDataListInt aAverageCadenceList = 
                (DataItemSet.DICommDataListInt) data.getDataItem(TrendBikeDataItemType.AverageCadenceDataList);
        ss = "Average cadence chart = ";
        for (DataItemSet.CommDataInt commData : aAverageCadenceList.getValue()) { ss += " [" + commData.m_index + "," + commData.m_value + "]"; }
        System.out.println(ss);
        
        DataItemSet.DICommDataListFloat aUphillDistanceList = 
                (DataItemSet.DICommDataListFloat) data.getDataItem(TrendBikeDataItemType.UphillDistanceDataList);
        ss = "Uphill distance chart = ";
        for (DataItemSet.CommDataFloat commData : aUphillDistanceList.getValue()) { ss += " [" + commData.m_index + "," + commData.m_value + "]"; }
        System.out.println(ss);
        
        System.out.println("Trend Bike test >> End ==========================================");
    }

    /**
     * Prints four totals (distance, time cost, calories and fat share) and then four chart series
     * for the same quantities.
     */
    public void dumpTrendTotal(TrendDataTotal data) {
        System.out.println("Trend Total test >> Start ==========================================");
        DataItemSet.DIDistance aDistance = 
                (DataItemSet.DIDistance) data.getDataItem(TrendTotalDataItemType.Distance);
        System.out.println("distance = " + String.valueOf(aDistance.getValue()) + " km");
        
        DataItemSet.DITimeCost aTimeCost = 
            (DataItemSet.DITimeCost) data.getDataItem(TrendTotalDataItemType.TimeCost);
        System.out.println("time cost = " + String.valueOf(aTimeCost.getValue()) + " sec");
        
        DataItemSet.DICalorieBurn aCalorieBurn = 
            (DataItemSet.DICalorieBurn) data.getDataItem(TrendTotalDataItemType.CalorieBurn);
        System.out.println("Calorie burn = " + String.valueOf(aCalorieBurn.getValue()) + " kcal");
        
        DataItemSet.DICalorieInFat aCalorieBurnFat = 
            (DataItemSet.DICalorieInFat) data.getDataItem(TrendTotalDataItemType.CalorieInFat);
        System.out.println("Calorie burn in fat = " + 
                            String.valueOf(aCalorieBurnFat.getValue()) + " %");
        
        // The label is reassigned before each of the four loops, which keeps every chart on its
        // own line with only its own points.
        String ss = new String();
        DataItemSet.DICommDataListLong aDistanceList = 
                 (DataItemSet.DICommDataListLong) data.getDataItem(TrendTotalDataItemType.DistanceDataList);
        ss = "Distance chart = ";
        for (DataItemSet.CommDataLong commData : aDistanceList.getValue()) { ss += " [" + commData.m_index + "," + commData.m_value + "]"; }
        System.out.println(ss);
        
        // The time-cost chart is a long list like distance and calories; only the fat-share chart
        // is a float list.
        DataItemSet.DICommDataListLong aTimeCostList = 
                (DataItemSet.DICommDataListLong) data.getDataItem(TrendTotalDataItemType.TimeCostDataList);
        ss = "Time cost chart = ";
        for (DataItemSet.CommDataLong commData : aTimeCostList.getValue()) { ss += " [" + commData.m_index + "," + commData.m_value + "]"; }
        System.out.println(ss);

        DataItemSet.DICommDataListLong aCalorieBurnList = 
                (DataItemSet.DICommDataListLong) data.getDataItem(TrendTotalDataItemType.CalorieBurnDataList);
        ss = "Calorie burn chart = ";
        for (DataItemSet.CommDataLong commData : aCalorieBurnList.getValue()) { ss += " [" + commData.m_index + "," + commData.m_value + "]"; }
        System.out.println(ss);

        DataItemSet.DICommDataListFloat aCalorieBurnFatList = 
                (DataItemSet.DICommDataListFloat) data.getDataItem(TrendTotalDataItemType.CalorieInFatDataList);
        ss = "Calorie burn in fat chart = ";
        for (DataItemSet.CommDataFloat commData : aCalorieBurnFatList.getValue()) { ss += " [" + commData.m_index + "," + commData.m_value + "]"; }
        System.out.println(ss);
        
        System.out.println("Trend Total test >> End ==========================================");
    }

    /**
     * Prints the four common totals and then only two charts, distance and time cost, both read as
     * long lists.
     */
    public void dumpTrendMulti(TrendDataMulti data) {
        System.out.println("Trend multi test >> Start ==========================================");
        DataItemSet.DIDistance aDistance = 
                (DataItemSet.DIDistance) data.getDataItem(TrendMultiDataItemType.Distance);
        System.out.println("distance = " + String.valueOf(aDistance.getValue()) + " km");
        
        DataItemSet.DITimeCost aRunTime = 
            (DataItemSet.DITimeCost) data.getDataItem(TrendMultiDataItemType.TimeCost);
        System.out.println("time = " + String.valueOf(aRunTime.getValue()) + " sec");
        
        DataItemSet.DICalorieBurn aCalorieBurn = 
            (DataItemSet.DICalorieBurn) data.getDataItem(TrendMultiDataItemType.CalorieBurn);
        System.out.println("Calorie burn = " + String.valueOf(aCalorieBurn.getValue()) + " kcal");
        
        DataItemSet.DICalorieInFat aCalorieBurnFat = 
            (DataItemSet.DICalorieInFat) data.getDataItem(TrendMultiDataItemType.CalorieInFat);
        System.out.println("Calorie burn in fat = " + 
                            String.valueOf(aCalorieBurnFat.getValue()) + " %");
        
        // The same label-then-pairs pattern is used; for example, points (0, 30) and (1, 45) give
        // "Distance chart =  [0,30] [1,45]".
        String ss = new String();
        DataItemSet.DICommDataListLong aDistanceList = 
                 (DataItemSet.DICommDataListLong) data.getDataItem(TrendMultiDataItemType.DistanceDataList);
        ss = "Distance chart = ";
        for (DataItemSet.CommDataLong commData : aDistanceList.getValue()) { ss += " [" + commData.m_index + "," + commData.m_value + "]"; }
        System.out.println(ss);
        
        DataItemSet.DICommDataListLong aRunTimeList = 
                (DataItemSet.DICommDataListLong) data.getDataItem(TrendMultiDataItemType.TimeCostDataList);
        ss = "Run time chart = ";
        for (DataItemSet.CommDataLong commData : aRunTimeList.getValue()) { ss += " [" + commData.m_index + "," + commData.m_value + "]"; }
        System.out.println(ss);

        System.out.println("Trend multi test >> End ==========================================");
    }

    /**
     * Reads the provider's m_shoesDataList field directly instead of calling getDataItem. Each
     * shoe prints ID, name, distance and retired flag on separate lines. An empty list prints only
     * the two banners.
     */
    public void dumpShoesList(StaticDataShanghai data) {
        System.out.println("Static shoes loist test >> Start ==========================================");
        // Only a reference to the provider's list is taken. The loop reads the elements and never
        // modifies them, so the list must be non-null when this runs.
        List<ShoesData> dataList = data.m_shoesDataList;
        for (ShoesData aData : dataList) {
            System.out.println("==> ID = " + aData.id);
            System.out.println("==> name = " + aData.name);
            System.out.println("==> distance = " + aData.distance);
            System.out.println("==> retired = " + aData.retired);
        }
        System.out.println("Static shoes loist test >> End ==========================================");
    }

    /**
     * Same layout as the shoes list, reading m_bikeDataList and printing ID, name, distance and
     * retired flag for each bike.
     */
    public void dumpBikesList(StaticDataShanghai data) {
        System.out.println("Static bikes loist test >> Start ==========================================");
        // The bike list is referenced directly from the provider's field and only read, so a null
        // field would stop the dump before any entries are printed.
        List<BikeData> dataList = data.m_bikeDataList;
        for (BikeData aData : dataList) {
            System.out.println("==> ID = " + aData.id);
            System.out.println("==> name = " + aData.name);
            System.out.println("==> distance = " + aData.distance);
            System.out.println("==> retired = " + aData.retired);
        }
        System.out.println("Static bikes loist test >> End ==========================================");
    }

}
