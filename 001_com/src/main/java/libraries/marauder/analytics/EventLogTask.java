/*
 * Runs once per analytics event: it appends the event to the logger's buffer, then either flushes
 * at 50 buffered events or re-arms message 2 for 15 seconds.
 */
package libraries.marauder.analytics;

import libraries.debug.log.DebugLog;

class EventLogTask implements Runnable {

   final DefaultAnalyticsLogger logger;
   private AnalyticsEvent event;

   EventLogTask(DefaultAnalyticsLogger logger, AnalyticsEvent event) {
      this.logger = logger;
      this.event = event;
   }

   @Override
   public void run() {
      DefaultAnalyticsLogger.access$5900(logger, event);
      DebugLog.log("DefaultAnalyticsLogger", "New event %s.", event);
      logger.eventBuffer.add(event);
      // Cancelling first keeps at most one message 2 pending, so each new event pushes the delayed
      // one back.
      logger.handler.removeMessages(2);
      // flush right away once the batch is full, otherwise schedule a delayed flush
      if (logger.eventBuffer.getEvents().size() >= 50) {
         logger.flush();
      } else {
         logger.handler.sendEmptyMessageDelayed(2, 15000L);
      }

   }
}
