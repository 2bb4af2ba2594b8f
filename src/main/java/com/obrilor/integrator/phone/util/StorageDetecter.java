/*
 * Finds storage directories on the device. getAllStoragePaths asks the StorageManager for its
 * volume paths by reflection on getVolumePaths. It skips paths containing "usb" or "Usb" and keeps
 * only existing, non-empty directories, falling back to the external storage directory when none
 * remain, so its list is never empty. scanMountsFile instead reads /proc/mounts and collects the
 * mount points of vold block devices that have a non-zero block count. mStorageMgr is a shared
 * static that each getAllStoragePaths call replaces.
 */
package com.obrilor.integrator.phone.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class StorageDetecter {

    private static final String mDetectFile = "/proc/mounts";
    private static final String METHOD_NAME = "getVolumePaths";
    private static StorageManager mStorageMgr;

    /**
     * 获取所有非USB且非空的存储路径，没有时返回外部存储目录
     * @param context
     * @return
     */
    public static ArrayList<String> getAllStoragePaths(Context context){
    	
    	ArrayList<String> results = new ArrayList<String>();
    	mStorageMgr = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    	try {
    		if (mStorageMgr != null) {
    			Method method = null;
    			// getMethod throws NoSuchMethodException when the method is absent. The catch
    			// below takes it and the fallback path is used.
    			method = mStorageMgr.getClass().getMethod(METHOD_NAME);
    			if (method != null) {
    				String[] paths = (String[])method.invoke(mStorageMgr);
    				if (paths != null && paths.length > 0) {
    					for (String path : paths) {
    						// The match is case-sensitive and checks only these two spellings.
    						if (path.contains("usb") || path.contains("Usb")) {
    							continue;
    						}
    						File file = new File(path);
    						// list() is null for an unreadable directory and empty for an empty
    						// one, and both are dropped, so a mounted but empty volume is not
    						// listed.
    						if (file != null && file.exists() && file.isDirectory() &&
    								file.list() != null && file.list().length > 0) {
    							results.add(path);
    						}
    					}
    				}
    			}
    		}
    	} catch (NoSuchMethodException e) {
    		e.printStackTrace();
    	} catch (IllegalArgumentException e) {
    		e.printStackTrace();
    	} catch (IllegalAccessException e) {
    		e.printStackTrace();
    	} catch (InvocationTargetException e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	if (results.size() == 0) {
    		// The fallback path is added without checking that it exists or is mounted.
    		results.add(Environment.getExternalStorageDirectory().getAbsolutePath());
    	}

    	return results;
    }
    
    /**
     *  枚举出所有可用的存储路径
     * @return 可用存储路径列表
     */
    private static ArrayList<String> scanMountsFile() {
        ArrayList<String> paths = new ArrayList<String>();
        TextUtils.SimpleStringSplitter delimitedStringStore = new TextUtils.SimpleStringSplitter(' ');
        String volumePath = null;
        try {
            BufferedReader mountStream =
                new BufferedReader(new FileReader(mDetectFile), 2048);
            for (String line = mountStream.readLine(); line != null; line = mountStream.readLine()) {
                delimitedStringStore.setString(line.trim());               

                // Fields are separated by single spaces: first the device, then the mount point.
                // For "/dev/block/vold/x /storage/sdcard1 vfat rw 0 0" the second next() returns
                // "/storage/sdcard1".
                if (delimitedStringStore.next().contains("/dev/block/vold")) {
                    volumePath = delimitedStringStore.next();
                    if(volumePath == null || TextUtils.isEmpty(volumePath))
                    {
                        continue;
                    }
                    
                    File f = new File(volumePath);
                    if( !f.exists() || !f.isDirectory())
                    {
                        continue;
                    }
                    
                    // A volume reporting zero blocks is skipped even though its directory exists.
                    StatFs staf = new StatFs(volumePath);
                    int count = staf.getBlockCount();
                    if(count == 0)
                    {
                        continue;
                    }
                    
                    paths.add(volumePath);
                }
            }

            mountStream.close();
        } catch (Exception e) {
            Log.e("StorageDetecter", e.getMessage());
        }
        
        String extra = Environment.getExternalStorageDirectory().getAbsolutePath();
        if(extra != null && !TextUtils.isEmpty(extra) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            // The external directory is added only when no vold path was found, or when exactly
            // one was found and it differs from that directory. For example, ["/storage/sdcard1"]
            // with "/mnt/sdcard" gives both, while two or more vold paths leave the list
            // unchanged.
            if( paths.size() == 0 || (paths.size() == 1 && !extra.equals(paths.get(0)))){
                paths.add(extra);
            }
        }
        
        return paths;
    }
}
