package com.dranetec.library;

/**
 * Target of TransmitterClient's 5-minute alarm. Each broadcast does what TrueTrackerCheckReceiver
 * does: one pass of the tracking checks, then the alarm is set again.
 */
public class DraneTecAlarmReceiver extends TrueTrackerCheckReceiver {
}
