/*
 * Single-method callback through which an Alarm is handed to its listener.
 */
package com.dorletec.tv.launcher;

interface OnAlarmListener {
    void onAlarm(Alarm alarm);
}
