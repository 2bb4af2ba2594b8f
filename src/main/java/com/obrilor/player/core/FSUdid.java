/*
 * Holds five device fields with plain getters and setters, a lazily created shared instance, and
 * three native methods: one takes the device fields and returns a string, two take a string and
 * return an int. The static block loads the native library when the class is initialized; if the
 * normal lookup fails it tries two copies under the app's own directories and, when neither
 * exists, ends the process.
 */
package com.obrilor.player.core;

import android.content.Context;
import android.os.Looper;

import com.obrilor.integrator.phone.BaseApplication;
import com.obrilor.integrator.phone.util.FileUtil;
import com.obrilor.integrator.phone.util.LogUtil;
import com.obrilor.integrator.phone.util.SystemInfoUtil;

public class FSUdid {
	
	private static final String TAG = "FSUdid";

    private static FSUdid mInstance = null;
    
    private short mDecodeDeviceType;
    private int mDecodeChannelId;
    private int mDecodeFirstBootTime;
    private String mDecodeDeviceIdOrAndroidId;
    private String mDecodeMacAddress;
    
    /**
     * Creates the instance on the first call that finds the field null and returns the same object
     * afterwards.
     */
    public static FSUdid getInstance() {
        if(mInstance == null) {
            mInstance = new FSUdid();
        }
        return mInstance;
    }
    
    public short getDecodeDeviceType() {
		return mDecodeDeviceType;
	}

	public void setDecodeDeviceType(short mDecodeDeviceType) {
		this.mDecodeDeviceType = mDecodeDeviceType;
	}

	public int getDecodeChannelId() {
		return mDecodeChannelId;
	}

	public void setDecodeChannelId(int mDecodeChannelId) {
		this.mDecodeChannelId = mDecodeChannelId;
	}

	public int getDecodeFirstBootTime() {
		return mDecodeFirstBootTime;
	}

	public void setDecodeFirstBootTime(int mDecodeFirstBootTime) {
		this.mDecodeFirstBootTime = mDecodeFirstBootTime;
	}

	public String getDecodeDeviceIdOrAndroidId() {
		return mDecodeDeviceIdOrAndroidId;
	}

	public void setDecodeDeviceIdOrAndroidId(String mDecodeDeviceIdOrAndroidId) {
		this.mDecodeDeviceIdOrAndroidId = mDecodeDeviceIdOrAndroidId;
	}

	public String getDecodeMacAddress() {
		return mDecodeMacAddress;
	}

	public void setDecodeMacAddress(String mDecodeMacAddress) {
		this.mDecodeMacAddress = mDecodeMacAddress;
	}

	private static final String FSUdidLibName = "fsudid";
    
    static {
        try {
            // Android maps this name to libfsudid.so.
            System.loadLibrary(FSUdidLibName);
        } catch (UnsatisfiedLinkError ule) {
            ule.printStackTrace();
            Context applicationContext = BaseApplication.getInstance().getApplicationContext();
            // Fallback paths take the form <dir>/lib/libfsudid.so, one under the app root path and
            // one under the files path; the first found is loaded.
            String lib1 = SystemInfoUtil.getAppRootPath(applicationContext) + "/lib/lib" + FSUdidLibName + ".so";
            String lib2 = SystemInfoUtil.getAppFilesPath(applicationContext) + "/lib/lib" + FSUdidLibName + ".so";
            // The process is killed only when the library file is missing from both places; if
            // either file exists, it is loaded from there.
            if (!FileUtil.isExist(lib1) && !FileUtil.isExist(lib2)) {
                /* start a looper thread, wait five seconds, then kill the process */
                new Thread() {
                    public void run() {
                        // This looper thread never quits; meanwhile the initializing thread sleeps
                        // five seconds, then kills its own process.
                        Looper.prepare();
                        Looper.loop();
                    }
                }.start();
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    LogUtil.e(TAG, "error : " , e);
                }
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            } else {
                System.load(FileUtil.isExist(lib1) ? lib1 : lib2);
            }
        } catch (Exception e) {
            // Other exceptions are printed and not rethrown, so class initialization still
            // completes.
            e.printStackTrace();
        }
    }
    
    /**
     * Bodies live in the native library bound by the static block.
     */
    public native String encodeFSUdid(short deviceType, int firstBootTime, int channelId, String deviceIdOrAndroidId, String macAddress);
    public native int decodeFSUdid(String udid);
    public native int checkFSUdid(String udid);
}
