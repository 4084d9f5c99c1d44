package com.norrono.bbcp;

import java.util.TreeMap;

/**
 * The alarm settings are sent as ASCII key/value pairs.
 * Each key is the alarm group letter followed by an index:
 *
 *   A: smart alarm
 *   B: nod alarm
 *   C: idle alert
 *
 * Index 0 holds the enabled flag ("1" or "0"), the following indexes hold the alarm values in order.
 */
public class AlarmSettings {

    private TreeMap<String, String> settings = new TreeMap<>();

    public boolean setSmartAlarm(boolean enabled, String[] alarmValues){
        if(alarmValues.length != 3)
            return false;

        putInMap(enabled, alarmValues, "A");
        return true;
    }

    public boolean setNodAlarm(boolean enabled, String[] alarmValues){

        if(alarmValues.length != 2)
            return false;

        putInMap(enabled, alarmValues, "B");

        return true;
    }

    public boolean setIdleAlert(boolean enabled, String[] alarmValues){
        if(alarmValues.length != 3)
            return false;

        putInMap(enabled, alarmValues, "C");
        return true;
    }

    byte[] getBbcpData() throws BbcpValidationException
    {
        byte[] bbcpValues = BbcpData.packAsciiPayload(settings);
        return bbcpValues;
    }

    private void putInMap(boolean enabled, String[] alarmValues, String symbol)
    {
        if(enabled){
            settings.put(symbol + "0", "1");
        }else{
            settings.put(symbol + "0", "0");
        }

        for(int i=0; i< alarmValues.length; i++){
            settings.put(symbol + String.valueOf(i+1), alarmValues[i]);
        }
    }



}
