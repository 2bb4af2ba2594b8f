/*
 * Gets a device identifier and stores it. getMiFudid first reads the first line of a hidden file
 * at the external storage root and accepts it only if FSUdid's check and decode both return 0;
 * that is the only place the static field is set. Otherwise it takes the "udid" value from the
 * "device_info" preferences or, if that is absent or empty, builds a new id with setObrilorUdid
 * from a device id, a MAC address, a channel id and a time in seconds. Whatever id it obtains is
 * written back to the hidden file. The random-string helpers fill in a device id or MAC address
 * when the device provides none.
 */
package com.obrilor.integrator.phone.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrilor.integrator.phone.BaseApplication;
import com.obrilor.player.core.FSUdid;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;

public class FudidUtil {
	
	public static final String letterChar="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";  
	public static final String numberChar="0123456789";
	/**
	 * 62 characters, digits first and then lower- and upper-case letters.
	 */
	public static final String allChar = numberChar+letterChar; 
	
	/**
	 * Stays null until setUdid is called, for example by isUdidExistInExtFile after a successful
	 * check.
	 */
	private static String mUdid = null;
	
	public static String getUdid() {
		return mUdid;
	}
	
	public static void setUdid(String udid) {
		mUdid = udid;
	}
	
	/**
	 * Writes only when external storage is mounted and the id is non-empty. The FileWriter
	 * truncates the file, so it ends up holding just this id.
	 */
	public static void writeObrilorUdidToFile(String obrilorUdid){
		if(FileUtil.isSDcardExist()){
			if(!StringUtil.isEmpty(obrilorUdid)){
				try {
					File udidFilename = new File(FileUtil.SDCARD_PATH + "/.idinfo");

					if (!udidFilename.exists())
						udidFilename.createNewFile();
					
					BufferedWriter bw = new BufferedWriter(new FileWriter(udidFilename));
					try {
						bw.write(obrilorUdid);
					} finally {
						bw.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Seeded from the current millisecond, so two calls within the same millisecond return the
	 * same digits. Example: LENGTH 16 gives 16 decimal digits.
	 */
	public static String getRandomNumberString(int LENGTH)
    {
		Long seed = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
        Random random = new Random(seed);
        for (int i = 0; i < LENGTH; ++i)
        {
            sb.append(numberChar.charAt(random.nextInt(numberChar.length())));
        }
        return sb.toString();
    }
	
	 //生成随机数字和字母  
    public static String generateRandomMixString(int LENGTH) {  
        // Each position is drawn from allChar, so every character is a digit or an ASCII letter.
        StringBuffer sb=new StringBuffer();  
        Random random = new Random();  
        for(int i=0;i<LENGTH;i++){  
            sb.append(allChar.charAt(random.nextInt(allChar.length())));  
        }  
        return sb.toString();  
    }  
	
	/**
	 * Returns false without reading anything when fsudid is null, external storage is not mounted
	 * or the file is absent.
	 */
	public static boolean isUdidExistInExtFile(FSUdid fsudid){
		boolean result = false;
		if (fsudid != null) {
			File udidFilename = new File(FileUtil.SDCARD_PATH + "/.idinfo");
			if(FileUtil.isSDcardExist() && udidFilename.exists()){
				try {
					BufferedReader br = new BufferedReader(new FileReader(udidFilename));
					String obrilorUdid;
					try {
						// Only the first line is used, matching the single id that
						// writeObrilorUdidToFile writes.
						obrilorUdid = br.readLine();
					} finally {
						br.close();
					}
					if(fsudid.checkFSUdid(obrilorUdid) == 0 && fsudid.decodeFSUdid(obrilorUdid) == 0){
						FudidUtil.setUdid(obrilorUdid);
						result = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
    /**
     * Returns null for a null context. The device id falls back to the Android id and then to 16
     * random digits. channelId and firstBootTime must parse as int, or parseInt throws
     * NumberFormatException.
     */
    public static String setObrilorUdid(Context context, String firstBootTime) {
    	if (context == null) {
			return null;
		}
    	String obrilorUdid = null;
        FSUdid fsudid = FSUdid.getInstance();
        short deviceType = 3;
        String channelId = SIDConstant.getSID();
        String deviceId = DeviceInfoUtil.getDeviceId(context);
        if (StringUtil.isEmpty(deviceId)) {
        	deviceId = DeviceInfoUtil.getAndroidId(context);
        	if (StringUtil.isEmpty(deviceId)) {
        		deviceId = FudidUtil.getRandomNumberString(16);
            }
        }
        // Example: "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". If nothing is left, 12 random
        // characters lower-cased are used instead.
        String macAddress = DeviceInfoUtil.getMacAddress().replaceAll(":", "");
        if (StringUtil.isEmpty(macAddress)) {
        	macAddress = FudidUtil.generateRandomMixString(12).toLowerCase();
        }
        obrilorUdid = fsudid.encodeFSUdid(deviceType, Integer.parseInt(channelId),
                       Integer.parseInt(firstBootTime), deviceId, macAddress);
        return obrilorUdid;
    }
    
    public static String getMiFudid(){
    	Context context = BaseApplication.getInstance();
		String obrilorUdid = "";
		FSUdid fsudid = FSUdid.getInstance();
		Long curTime = System.currentTimeMillis();
        // Seconds, not milliseconds, so the value fits the int parsed in setObrilorUdid.
        String curTimeStr = Long.toString(curTime / 1000);
		if (isUdidExistInExtFile(fsudid)) {
			obrilorUdid = FudidUtil.getUdid();
    	} else {
    		// An id found here is copied to the hidden file. A newly built id goes only to the
    		// file; this method never writes it to preferences.
    		SharedPreferences sp = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
            if (sp != null && sp.contains("udid")) {
                obrilorUdid = sp.getString("udid", "");
                if (!StringUtil.isEmpty(obrilorUdid)) {
                	writeObrilorUdidToFile(obrilorUdid);
                } else {
                	obrilorUdid = setObrilorUdid(context, curTimeStr);
                	// setObrilorUdid can return null, which writeObrilorUdidToFile skips as
                	// empty.
                	writeObrilorUdidToFile(obrilorUdid);
                }
            } else {
            	obrilorUdid = setObrilorUdid(context, curTimeStr);
            	writeObrilorUdidToFile(obrilorUdid);
            }
    	}
		return obrilorUdid;
    }
}
