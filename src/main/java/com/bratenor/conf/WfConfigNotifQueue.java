/*
 * Buffers config value changes and hands them to observers registered by path. AddItem queues a
 * change and starts a zero-delay timer unless one is already pending. Timer_OnTime takes the whole
 * queue and a copy of the observer list, then calls observers outside the lock. An observer can
 * therefore add or remove observers or queue further changes during delivery; those take effect
 * from a later callback.
 */
package com.bratenor.conf;

import com.bratenor.lang.WfUnknownItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeFactoryItf;
import com.bratenor.time.TimeGlobals;
import com.bratenor.time.WfTimerItf;
import com.bratenor.time.WfTimerObserverItf;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

/**
 * 
 * keeps queue of specific conf api notifications .
 * Notifications are gathered under a short lock and delivered to the observers
 * later from a timer callback, outside of the lock.
 * 
 */
public class WfConfigNotifQueue implements WfTimerObserverItf
{
   /**
    * Registrations, matched against changed paths on whole '/' segments.
    */
   private ArrayList<WfConfigObserverItem> mObserverItems;
   /**
    * Changes queued since the last callback; ExtractQueue replaces the list rather than clearing
    * it.
    */
   private ArrayList<WfConfigChange> mQueue;  
   /**
    * True from a successful StartTimer until Timer_OnTime runs, so a burst of AddItem calls shares
    * one timer.
    */
   private boolean               mTimerStarted = false;


   /*--------------------------------- Public Interface ---------------------------*/
   static public WfConfigNotifQueue Create()
   {
      WfConfigNotifQueue self = new WfConfigNotifQueue();
      self.Construct();
      return self;
   }

   /**
    * Duplicates are kept: adding the same pair twice delivers each change twice, and each
    * RemoveObserver call removes one entry.
    */
   public void AddObserver(String fullPath,WfConfigObserverItf observer) throws WfException
   {
      synchronized(this) {
         if (fullPath == null || observer == null)
            throw new NullPointerException();
         WfConfigObserverItem observerItem = WfConfigObserverItem.Create(fullPath,observer);
         mObserverItems.add(observerItem);
      }
   }

   public void RemoveObserver(String fullPath,WfConfigObserverItf observer) 
   {
      synchronized(this) {
         if (fullPath == null || observer == null)
            throw new NullPointerException();
         int count = mObserverItems.size();
         for(int i=0;i<count;i++)
         {
            WfConfigObserverItem observerItem = mObserverItems.get(i);
            String itemFullPath = observerItem.GetFullPath();
            WfConfigObserverItf itemObserver = observerItem.GetObserver();
            // The path is compared by equals and the observer by identity.
            if (itemFullPath.equals(fullPath) && (itemObserver == observer))
            {
               mObserverItems.remove(i);
               break;
            }
         }
      }
   }

   public void AddItem(String fullPath,WfConfigValueItf oldValue,WfConfigValueItf newValue) 
   {
      WfConfigChange notif;
      try {
         // Building the change happens outside the lock; if it fails, the change is logged and
         // dropped instead of queued.
         notif = WfConfigChange.Create(fullPath,oldValue,newValue);
      } catch (WfException e) {
         if (WfLog.mLevel >= 1)
            WfLog.Err("WfConfig", "Dropped config notification for " + fullPath + ": " + e.toString());
         return;
      }
      synchronized(this) {
         mQueue.add(notif);
         StartTimer();
      }
   }

   //---------------------------- WfTimerObserverItf Implementation ---------------------------
   public void Timer_OnTime(WfUnknownItf context)
   {
      ArrayList<WfConfigChange>queue;
      ArrayList<WfConfigObserverItem> observers;

      synchronized(this) {
         // Cleared under the lock before the queue is taken, so an AddItem arriving after this
         // block starts a new timer for its item.
         mTimerStarted = false; // timer is no longer operational
         queue = ExtractQueue();
         // DupObserverList locks this again; Java monitors are re-entrant, so the nested
         // synchronized block does not block.
         observers = DupObserverList();
      }
      int queueSize = queue.size();
      for(int i=0;i<queueSize;i++)
      {
         WfConfigChange notif = queue.get(i);
         String fullPath = notif.GetFullPath();
         WfConfigValueItf oldValue = notif.GetOldValue();
         WfConfigValueItf newValue = notif.GetNewValue();
         // take one notification down to call it's oversers
         int numObservers = observers.size();
         for(int k=0;k<numObservers;k++)
         {
            WfConfigObserverItem observerItem = observers.get(k);
            // An empty observer path matches every change, and a path ending in '/' matches any
            // path under it.
            String observerPath = observerItem.GetFullPath();
            // This is a prefix match on whole path segments: an observer on "/a" receives "/a/b" but not "/ab".
            if (fullPath.startsWith(observerPath)
                && (fullPath.length() == observerPath.length() || observerPath.length() == 0
                    || observerPath.endsWith("/") || fullPath.charAt(observerPath.length()) == '/'))
            {
               WfConfigObserverItf observer = observerItem.GetObserver();
               TellObserver(fullPath,observer,oldValue,newValue);
            }
         }
      }
   }
//	-----------------------------  internal Implementation -----------------------
   private void   StartTimer()
   {
      // The timer is started with this as its observer. If creating or starting it throws, a crash
      // report is written and mTimerStarted stays false, so the next AddItem tries again while
      // earlier items wait in the queue.
      TimeFactoryItf timeFactory = TimeGlobals.GetFactory();

      try {
         if (!mTimerStarted)
         {
            WfTimerItf timer = timeFactory.CreateTimer();
            WfUnknownItf nullContext = null;
            timer.Start(0L,this,nullContext);
            mTimerStarted = true;
         }
      } catch (Throwable t) {
         WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Config queue could not start timer", t, "");
      }
   }

   /**
    * Both values present means a change, only old means a removal, and only new means a creation;
    * if both are null no observer method is called.
    */
   private void TellObserver(String fullPath,WfConfigObserverItf observer,WfConfigValueItf oldValue,WfConfigValueItf newValue)
   {
      if (oldValue != null)
      {
         if (newValue != null)
            observer.WfConfig_OnValueChanged(fullPath,oldValue,newValue);
         else
            observer.WfConfig_OnValueRemoved(fullPath,oldValue);
      }
      else
         if (newValue != null)
            observer.WfConfig_OnValueCreated(fullPath,newValue);
   }


   /**
    * Runs under the lock, so once the new list is installed no AddItem can reach the returned one.
    */
   private ArrayList<WfConfigChange> ExtractQueue()
   {
     ArrayList<WfConfigChange> queue = mQueue;
     mQueue = CreateNotifList();
     return queue;
   }

   private ArrayList<WfConfigObserverItem> DupObserverList()
   {
      ArrayList<WfConfigObserverItem> lst = CreateObserverList();
      synchronized(this)
      {
         int size = mObserverItems.size();
         for(int i=0;i<size;i++)
         {
            WfConfigObserverItem item = mObserverItems.get(i);
            lst.add(item);
         }
      }
      return lst; 
   }

   /*-------------------------- Private Methods Section ----------------------*/
   private static ArrayList<WfConfigChange> CreateNotifList()
   {
      ArrayList<WfConfigChange> lst = new ArrayList<WfConfigChange>();
      return lst; 
   }

   private static ArrayList<WfConfigObserverItem> CreateObserverList()
   {
      ArrayList<WfConfigObserverItem> lst = new ArrayList<WfConfigObserverItem>();
      return lst; 
   }



   private void Construct()
   {
      mObserverItems = CreateObserverList();
      mQueue = CreateNotifList();
   }
   
   private WfConfigNotifQueue()
   {
      
   }



}
