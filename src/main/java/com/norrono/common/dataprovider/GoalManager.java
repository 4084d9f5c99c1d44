/*
 * Facade over goal storage for one activity type. The constructor picks a run or bike strategy,
 * and each public method forwards to it or returns a failure default when no strategy was picked.
 * Both strategies follow the same steps against different helpers and cache types. Adding writes
 * the goal row and then registers the goal with the monthly statistics helper, deleting removes
 * the cache record before the stored goal, and updating requires a cached record before writing.
 * The strategies are inner classes, so each holds its enclosing GoalManager.
 */
package com.norrono.common.dataprovider;

import com.norrono.common.cache.SHCache;
import com.norrono.common.dbhelper.DBGoalDataBike;
import com.norrono.common.dbhelper.DBGoalDataRun;
import com.norrono.common.dbhelper.DBStatisticDataBikeMonth;
import com.norrono.common.dbhelper.DBStatisticDataRunMonth;

import java.util.ArrayList;
import java.util.List;

public class GoalManager {
    public static enum GoalManagerActivityType
    {
        Run,
        Bike,
    }
    public static enum GoalManagerStatus
    {
        Success,
        UnknowError,
        DBError,
        
        GoalExist,
        GoalNotExist
    }

    
    public interface IGoalManager
    {
        public long addNewGoal(DataItemSet.GoalInfo goalInfo);
        public GoalManagerStatus deleteGoal(long goalID);
        public GoalManagerStatus updateGoal(DataItemSet.GoalInfo goalInfo);
        public List<Long> getUnfinishGoals();
    }

    /**
     * A null type matches neither branch and leaves m_goalManagerBase null, so every call takes
     * its failure path: -1 from addNewGoal, UnknowError from deleteGoal and updateGoal, and an
     * empty list from getUnfinishGoals.
     */
    public GoalManager(GoalManagerActivityType type)
    {
        m_goalManagerBase = null;
        if (type == GoalManagerActivityType.Run)
        {
            m_goalManagerBase = new GoalRun();
        }
        else if (type == GoalManagerActivityType.Bike)
        {
            m_goalManagerBase = new GoalBike();
        }
    }

    private GoalManagerBase m_goalManagerBase = null;
    
    public long addNewGoal(DataItemSet.GoalInfo goalInfo)
    {
        // -1 is the failure id, the same value the strategies return when a step fails.
        long goalID = -1;
        if (m_goalManagerBase == null)
        {
            return goalID;
        }

        return m_goalManagerBase.addNewGoal(goalInfo);
    }
    
    public GoalManagerStatus deleteGoal(long goalID)
    {
        if (m_goalManagerBase == null)
        {
            return GoalManagerStatus.UnknowError;
        }
        
        return m_goalManagerBase.deleteGoal(goalID);
    }
    
    public GoalManagerStatus updateGoal(DataItemSet.GoalInfo goalInfo)
    {
        if (m_goalManagerBase == null)
        {
            return GoalManagerStatus.UnknowError;
        }
        
        return m_goalManagerBase.updateGoal(goalInfo);
    }
    
    public List<Long> getUnfinishGoals()
    {
        // A fresh empty list is returned only on the no-strategy path; otherwise the helper's list
        // is returned directly.
        List<Long> list = new ArrayList<Long>();
        if (m_goalManagerBase == null)
        {
            return list;
        }
        return m_goalManagerBase.getUnfinishGoals();
    }

    
    /**
     * Declares no members of its own; each subclass supplies all four IGoalManager methods.
     */
    public abstract class GoalManagerBase implements IGoalManager
    {

        
    }
    
    public class GoalRun extends GoalManagerBase
    {
        public long addNewGoal(DataItemSet.GoalInfo goalInfo)
        {
            long goalID = -1;
            
            // createGoal signals failure with -1; any other id goes on to the monthly statistics
            // step.
            goalID = new DBGoalDataRun().createGoal(goalInfo);
            if (goalID == -1)
            {
                return goalID;
            }
            
            EStatusType statueType = EStatusType.Success;
            // The goal is registered with monthly run statistics only after its row exists,
            // because this step needs the new id; if it does not report Success, the caller gets
            // -1 instead of the id.
            statueType = new DBStatisticDataRunMonth().addNewGoal(goalID, goalInfo);
            if (statueType != EStatusType.Success)
            {
                goalID = -1;
                return goalID;
            }
            
            return goalID;
        }
        
        public GoalManagerStatus deleteGoal(long goalID)
        {
            GoalManagerStatus status = GoalManagerStatus.Success;
            
            IDObj idObj = new IDObj(goalID);
            // A goal absent from the run-goal cache is treated as already gone and reported as
            // Success without touching storage.
            boolean exist = SHCache.isCached(SHCache.CacheType.CacheType_GoalRun, idObj, null, true);
            if (exist == false)
            {
                return status;
            }
            
            // The cache record goes first; if removing it fails, the stored goal is left untouched
            // and DBError is returned.
            boolean flag = SHCache.deleteCacheRecord(SHCache.CacheType.CacheType_GoalRun, idObj, null, true);
            if (flag == false)
            {
                status = GoalManagerStatus.DBError;
                return status;
            }
            
            // Runs only after the cache deletion succeeded; a false result here yields DBError.
            flag = new DBGoalDataRun().deleteGoal(goalID);
            if (flag == false)
            {
                status = GoalManagerStatus.DBError;
                return status;
            }
            
            return status;
        }
        
        public GoalManagerStatus updateGoal(DataItemSet.GoalInfo goalInfo)
        {
            GoalManagerStatus status = GoalManagerStatus.Success;
            
            // goalInfo must not be null, because reading m_ID from it would throw
            // NullPointerException. The id selects the cache record that must exist before any
            // write.
            IDObj idObj = new IDObj(goalInfo.m_ID);
            boolean exist = SHCache.isCached(SHCache.CacheType.CacheType_GoalRun, idObj, null, true);
            if (exist == false)
            {
                // Unlike deleteGoal, a missing record is reported here rather than treated as
                // success.
                return GoalManagerStatus.GoalNotExist;
            }
            
            // The boolean result is mapped to Success or DBError.
            boolean flag = new DBGoalDataRun().updateGoal(goalInfo);
            if (flag == false)
            {
                status = GoalManagerStatus.DBError;
                return status;
            }     
            
            return status;
        }

        
        public List<Long> getUnfinishGoals()
        {
            // Passes the helper's list of goal ids straight to the caller.
            return new DBGoalDataRun().getUnfinishGoal();
        }
        
    }
    
    public class GoalBike extends GoalManagerBase
    {

        public long addNewGoal(DataItemSet.GoalInfo goalInfo)
        {
            long goalID = -1;
            
            // Same sequence as the run strategy, using the bike goal helper and
            // DBStatisticDataBikeMonth; -1 again means creation failed.
            goalID = new DBGoalDataBike().createGoal(goalInfo);
            if (goalID == -1)
            {
                return goalID;
            }
            
            EStatusType statueType = EStatusType.Success;
            statueType = new DBStatisticDataBikeMonth().addNewGoal(goalID, goalInfo);
            if (statueType != EStatusType.Success)
            {
                goalID = -1;
                return goalID;
            }
            
            return goalID;
        }

        public GoalManagerStatus deleteGoal(long goalID)
        {
            GoalManagerStatus status = GoalManagerStatus.Success;
            
            IDObj idObj = new IDObj(goalID);
            // Checks the bike-goal cache type; a goal not cached there is reported deleted with
            // Success.
            boolean exist = SHCache.isCached(SHCache.CacheType.CacheType_GoalBike, idObj, null, true);
            if (exist == false)
            {
                return status;
            }
            
            boolean flag = SHCache.deleteCacheRecord(SHCache.CacheType.CacheType_GoalBike, idObj, null, true);
            if (flag == false)
            {
                status = GoalManagerStatus.DBError;
                return status;
            }
            
            flag = new DBGoalDataBike().deleteGoal(goalID);
            if (flag == false)
            {
                status = GoalManagerStatus.DBError;
                return status;
            }

            
            return status;

        }

        public GoalManagerStatus updateGoal(DataItemSet.GoalInfo goalInfo)
        {
            GoalManagerStatus status = GoalManagerStatus.Success;
            
            IDObj idObj = new IDObj(goalInfo.m_ID);
            // Bike updates also require a cached record, otherwise GoalNotExist is returned.
            boolean exist = SHCache.isCached(SHCache.CacheType.CacheType_GoalBike, idObj, null, true);
            if (exist == false)
            {
                return GoalManagerStatus.GoalNotExist;
            }
            
            boolean flag = new DBGoalDataBike().updateGoal(goalInfo);
            if (flag == false)
            {
                status = GoalManagerStatus.DBError;
                return status;
            }     
            
            return status;

        }

        public List<Long> getUnfinishGoals()
        {
            // Unfinished bike goals come from the bike helper as it returns them.
            return new DBGoalDataBike().getUnfinishGoal();
        }

        
    }
    
}
