/*
 * Reads a SID from the first line of the "config" asset, keeping the text after its first "=", and
 * caches it in mSid. Once it is non-empty, later calls return the cached value without opening the
 * asset. A failure sets it back to "" so the next call reads the asset again.
 */
package com.obrilor.integrator.phone.util;

import android.content.Context;

import com.obrilor.integrator.phone.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class SIDConstant {
    private static String mSid = "";
    public static final String UNKNOWN_SID = "0002";

    public static String getSID(){
        InputStream mInputStream = null;
        ByteArrayOutputStream boutput = null;
        try {
            // An empty cached value, whether from a failure or from an empty SID in the file,
            // means the asset is read again on every call.
            if(!StringUtil.isEmpty(mSid)){
                return mSid;
            }
            Context context = BaseApplication.getInstance();
            mInputStream = context.getAssets().open("config");
            boutput = new ByteArrayOutputStream();
            byte[] buffer = new byte[10];
            int len = 0;
            while((len = mInputStream.read(buffer)) != -1){
                boutput.write(buffer, 0, len);
            }
            byte[] out = boutput.toByteArray();
            String configContent = new String(out);
            // 取配置文件第一行 "=" 之后的内容
            String[] tep = configContent.split("\r\n");
            String t = tep[0];
            // For content "sid=123\r\nx=1" the first line is "sid=123", so the result is "123".
            // With no "=" on that line, indexOf gives -1 and the whole line is returned.
            mSid = configContent.substring(t.indexOf("=")+1, tep[0].length());
        } catch (Exception e){
            e.printStackTrace();
            mSid = "";
        }finally{
            try {
                if(boutput != null){
                    boutput.close();
                }
                if(mInputStream != null){
                    mInputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mSid;
    }
}
