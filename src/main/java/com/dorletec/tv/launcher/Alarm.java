package com.dorletec.tv.launcher;

/**
 * The type OnAlarmListener.onAlarm takes. Nothing creates one.
 */
class Alarm {
}
