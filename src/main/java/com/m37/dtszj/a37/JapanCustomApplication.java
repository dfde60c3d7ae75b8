package com.m37.dtszj.a37;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanrato.riversdk.core.RiverSDKApplication;
import com.jalderio.mgame.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JapanCustomApplication extends RiverSDKApplication{
    private SharedPreferences share;

    /**
     * The stale DLL is deleted before the copy step, so after a version change a fresh copy comes
     * from assets. Both steps finish before the parent onCreate runs.
     */
    public void onCreate() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        DeleteDllByUpgradeApk();

        copyDllFromAssets();

        super.onCreate();
    }

    /**
     * Copies only when the target file is missing. An existing file is reused as it is until the
     * app version changes; a copy that fails is not left behind.
     */
    void copyDllFromAssets() {
        String assetPath = "Assembly-CSharp.bytes";
        String dllPath =  getFilesDir()+"/Assembly-CSharp.dll";

        if(!fileIsExists(dllPath))
        {
            Logger.d(dllPath);
            Logger.d("test:"+assetPath);
            try (InputStream is = getAssets().open(assetPath);
                 FileOutputStream fos = new FileOutputStream(new File(dllPath))) {
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取 buffer字节
                    fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
                }
                fos.flush();// 刷新缓冲区
            } catch (IOException e) {
                // A part-written copy is removed, so the next launch copies again.
                DeleteFile(dllPath);
            }
        }

    }

    // Drops the cached DLL whenever the app version changes, so a fresh copy is taken from assets
    void DeleteDllByUpgradeApk()
    {
        share = getSharedPreferences("mgame", Context.MODE_PRIVATE);
        String lastversion = share.getString("lastversion","");//返回的是默认值
        String curversion = GetAppVersion();
        if(!curversion.equals(lastversion))
        {
            String dllPath =  getFilesDir()+"/Assembly-CSharp.dll";
            DeleteFile(dllPath);
            // commit() writes synchronously. The new version is stored even if the delete did not
            // happen, since DeleteFile swallows every error.
            share.edit().putString("lastversion",curversion).commit();
        }
    }

    public void DeleteFile(String filePath)
    {
        try
        {
            File f = new File(filePath);
            if(f.exists()==true){
                f.delete();
            }
        }catch(Exception ex)
        {

        }
    }

    public boolean fileIsExists(String filePath)
    {
        try
        {
            File f=new File(filePath);
            if(f.exists()){
                return true;
            } else {
                return false;
            }
        }catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns an empty string when the package lookup throws.
     */
    public String GetAppVersion()
    {
        String versionName="";
        try{
            PackageManager pkgMgr=getPackageManager();
            PackageInfo pkginfo=pkgMgr.getPackageInfo(getPackageName(), 0);
            versionName=pkginfo.versionName;
        }catch(Exception ex)
        {

        }
        return versionName;
    }

}
