/*
 * Copies native libraries (libmain.so, libunity.so, and libsqlite3.so on 32-bit ABIs) and
 * global-metadata.dat out of the APK assets into the app's files directory, picking the asset
 * subfolder from the device ABI. Then, only if libil2cpp.so, libunity.so and libmain.so are all
 * present there, it uses reflection to point the activity class loader's first native library
 * directory at that folder. CheckUpdateSo must run before every other method, because it sets
 * files_path, which they all concatenate onto. CopySo never copies libil2cpp.so, so the
 * redirection happens only when that file is already in the folder.
 */
package com.jalderio.mgame.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Il2cppSoUtil {
    /**
     * 热更so资源名称
     */
    private static final String IL2CPPSO = "libil2cpp.so";
    private static final String MAINSO = "libmain.so";
    private static final String SQLSO = "libsqlite3.so";
    /**
     * Copied from the asset root rather than an ABI folder, since the call below passes an empty
     * prefix.
     */
    private static final String GLOBAlMETADATA = "global-metadata.dat";
    private static final String UNITYSO = "libunity.so";


    /**
     * Asset folder prefixes end in '/' so they join directly to a file name, e.g.
     * "arm64-v8a/libmain.so".
     */
    private static final String ARM32 = "armeabi-v7a/";
    private static final String ARM64 = "arm64-v8a/";
    /**
     * 热更SO目录
     */
    static String files_path;
    /**
     * 默认SO路径
     */
    static String lib_path;

    /**
     * 文件更新
     *
     * @param activity
     */
    public static void CheckUpdateSo(Activity activity) {
        String packageName = activity.getPackageName();
        // Paths end in '/'. Every later concatenation depends on that trailing slash.
        files_path = activity.getFilesDir().getAbsolutePath() + "/";
        lib_path = "/data/data/" + packageName + "/lib/";
        Logger.d("package name " + packageName);

        // Copying has to precede the existence check, so that files copied on this run count
        // toward it.
        CopySo(activity);

        // Only the three libraries decide this; a missing metadata or sqlite file does not block
        // the redirection.
        boolean soFileisexits = soFileIsExists();
        if (soFileisexits) {
            Logger.d("执行热更逻辑");
            setLibraryPath(activity, files_path);
        } else {
            Logger.d("无热更So");
        }
    }

    /**
     * 强行修改android默认安装路径，一般是/data/app/包名/lib
     *
     * @param context   上下文
     * @param mlibPath  替换后的so目录
     */
    private static void setLibraryPath(Activity context, String mlibPath) {
        // Uses reflection on the BaseDexClassLoader.pathList and
        // DexPathList.nativeLibraryDirectories fields; from Android 6.0, where the field is a list,
        // nativeLibraryPathElements, which lookups use, is rebuilt from it. Any exception, including
        // an empty list, is caught and logged, and the directories then stay as they were.
        try {
            Class BaseDexClassLoaderclazz = Class.forName("dalvik.system.BaseDexClassLoader");
            Class DexPathListclazz = Class.forName("dalvik.system.DexPathList");

            Field pathListField = BaseDexClassLoaderclazz.getDeclaredField("pathList");
            pathListField.setAccessible(true);

            Field nativeLibraryDirectorie = DexPathListclazz.getDeclaredField("nativeLibraryDirectories");
            nativeLibraryDirectorie.setAccessible(true);
            // The DexPathList instance of the activity's own class loader, which is the object
            // whose directory list gets edited.
            Object pathListobj = pathListField.get(context.getClassLoader());
            Object fileARR = nativeLibraryDirectorie.get(pathListobj);
            if (fileARR instanceof File[]) {
                File[] mFileARR = (File[]) fileARR;
                for (int i = 0; i < mFileARR.length; i++) {
                    Logger.d("修改前lib路径：" + i + "  path:  " + mFileARR[i].getAbsolutePath());
                }
                // Index 0 is overwritten rather than a new entry being inserted, so the files
                // folder takes the place of whatever directory was first. An empty array throws
                // here and ends in the catch below.
                mFileARR[0] = new File(mlibPath);
                // For the array case the same array object was edited in place; the set call
                // stores it back explicitly.
                nativeLibraryDirectorie.set(pathListField.get(context.getClassLoader()), mFileARR);

                File[] newFileARR = (File[]) nativeLibraryDirectorie.get(pathListField.get(context.getClassLoader()));
                for (int i = 0; i < newFileARR.length; i++) {
                    Logger.d("修改后lib路径：" + i + "  path:  " + newFileARR[i].getAbsolutePath());
                }
                Logger.d("修改成功");
            } else if (fileARR instanceof ArrayList) {
                ArrayList<File> mFileList = (ArrayList<File>) fileARR;
                for (int i = 0; i < mFileList.size(); i++) {
                    Logger.d("修改前lib路径：" + i + "  path:  " + mFileList.get(i).toString());
                }
                // Same replace-at-index-0 rule as the array branch, applied to the list form used
                // from Android 6.0.
                mFileList.set(0, new File(mlibPath));
                nativeLibraryDirectorie.set(pathListField.get(context.getClassLoader()), mFileList);
                Field systemDirectories = DexPathListclazz.getDeclaredField("systemNativeLibraryDirectories");
                systemDirectories.setAccessible(true);
                // App directories come first, then the system ones, so the replaced folder is
                // placed ahead of system directories in the rebuilt elements.
                List<File> allDirectories = new ArrayList<>(mFileList);
                allDirectories.addAll((List<File>) systemDirectories.get(pathListobj));
                // The method signature differs by release: from Android 8.0 it takes only the
                // directory list; before that it also takes a File and a List that collects
                // IOExceptions.
                Method makePathElements = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? DexPathListclazz.getDeclaredMethod("makePathElements", List.class)
                        : DexPathListclazz.getDeclaredMethod("makePathElements", List.class, File.class, List.class);
                makePathElements.setAccessible(true);
                // The method is static, so the receiver is null; the resulting element array
                // replaces nativeLibraryPathElements below.
                Object pathElements = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? makePathElements.invoke(null, allDirectories)
                        : makePathElements.invoke(null, allDirectories, null, new ArrayList<IOException>());
                Field nativeLibraryPathElements = DexPathListclazz.getDeclaredField("nativeLibraryPathElements");
                nativeLibraryPathElements.setAccessible(true);
                nativeLibraryPathElements.set(pathListobj, pathElements);

                ArrayList<File> newFileARR = (ArrayList<File>) nativeLibraryDirectorie.get(pathListField.get(context.getClassLoader()));
                for (int i = 0; i < newFileARR.size(); i++) {
                    Logger.d("修改后lib路径：" + i + "  path:  " + newFileARR.get(i).toString());
                }
                Logger.d("修改成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(e.getMessage());
            Logger.d(mlibPath);
        }
    }

    /**
     * 判断SO文件是否存在
     *
     * @return
     */
    private static boolean soFileIsExists() {
        // files_path must already end in '/', or these names would run together with the directory
        // name.
        String il2cppSO = files_path + IL2CPPSO;
        String unitySO = files_path + UNITYSO;
        String mainSO = files_path + MAINSO;

        File il2cppFile = new File(il2cppSO);
        boolean il2cppExists = il2cppFile.exists();

        File unityFile = new File(unitySO);
        boolean unityExists = unityFile.exists();

        File mainFile = new File(mainSO);
        boolean mainExists = mainFile.exists();

        return il2cppExists && unityExists && mainExists;
    }

    /**
     * 复制SO逻辑
     */
    private static void CopySo(Activity activity){
        AbiType abiType = getCurrentAbi();
        Logger.d(abiType.toString());
        String apiName = ARM32;
        // The three 64-bit ABIs share the "arm64-v8a/" asset folder; every other recognized ABI
        // uses "armeabi-v7a/".
        if (abiType == AbiType.ARM64_V8A || abiType == AbiType.MIPS64 || abiType == AbiType.X86_64){
            apiName = ARM64;
        }
        String mainSO = files_path + MAINSO;
        File mainfile = new File(mainSO);
        // A file is copied only when absent, so an existing copy is never overwritten by a newer
        // asset on later launches.
        if (!mainfile.exists()){
            AssetToFiles(activity, apiName, MAINSO, files_path);
        }
        String unitySO = files_path + UNITYSO;
        File unityFile = new File(unitySO);
        if (!unityFile.exists()){
            AssetToFiles(activity, apiName, UNITYSO, files_path);
        }
        // The sqlite library is copied only for 32-bit ABIs, and always from the armeabi-v7a
        // folder, even for x86.
        if (abiType == AbiType.ARMEABI_V7A || abiType == AbiType.ARMEABI || abiType == AbiType.X86){
            String sqlso = files_path + SQLSO;
            File sqlfile = new File(sqlso);
            if (!sqlfile.exists()){
                AssetToFiles(activity, ARM32, SQLSO, files_path);
            }
        }
        String metadataPath = files_path + GLOBAlMETADATA;
        File metadataFile = new File(metadataPath);
        if (!metadataFile.exists()){
            AssetToFiles(activity, "", GLOBAlMETADATA, files_path);
        }
    }

    /**
     * Unlike CopySo, this overwrites every file unconditionally and includes libil2cpp.so. It
     * returns true only if il2cpp, main, unity and metadata all copied; the sqlite result is
     * ignored.
     */
    private static boolean onAndroidWrite(Activity activity) {
        Logger.d("onAndroidWrite");
        AbiType abiType = getCurrentAbi();
        Logger.d(abiType.toString());
        boolean il2cpp;
        boolean main;
        boolean unity;

        if (abiType == AbiType.MIPS64 || abiType == AbiType.ARM64_V8A || abiType == AbiType.X86_64) {
            il2cpp = AssetToFiles(activity, ARM64, IL2CPPSO, files_path);
            main = AssetToFiles(activity, ARM64, MAINSO, files_path);
            unity = AssetToFiles(activity, ARM64, UNITYSO, files_path);
        } else {
            il2cpp = AssetToFiles(activity, ARM32, IL2CPPSO, files_path);
            main = AssetToFiles(activity, ARM32, MAINSO, files_path);
            unity = AssetToFiles(activity, ARM32, UNITYSO, files_path);
            AssetToFiles(activity, ARM32, SQLSO, files_path);
        }
        boolean metadata = AssetToFiles(activity, "", GLOBAlMETADATA, files_path);

        return il2cpp && main && unity && metadata;
    }

    /**
     * Source is oldPath + fileName and destination newPath + fileName, so both paths need a
     * trailing '/'. Returns false for a missing, non-regular or unreadable source, or on any
     * exception.
     */
    private static boolean copyFile(String oldPath, String newPath, String fileName) {
        try {
            Logger.d("start copyFile");
            String tempPath = oldPath + fileName;
            Logger.d(tempPath);
            File oldFile = new File(tempPath);

            if (!oldFile.exists()) {
                Logger.d("copyFile:  oldFile not exist.");
                return false;
            } else if (!oldFile.isFile()) {
                Logger.d("copyFile:  oldFile is not file.");
                return false;
            } else if (!oldFile.canRead()) {
                Logger.d("copyFile:  oldFile cannot read.");
                return false;
            }

            String mPathName = newPath + fileName;
            File mfile = new File(newPath);
            Logger.d(mPathName);

            if (!mfile.exists()) {
                Logger.d("create dir " + newPath);
                // Creates missing parent directories of the destination before the output stream
                // opens it.
                mfile.mkdirs();
            }

            FileInputStream fileInputStream = new FileInputStream(tempPath);
            FileOutputStream fileOutputStream = new FileOutputStream(mPathName);
            byte[] buffer = new byte[1024];
            int byteread = 0;
            // read returns -1 at end of stream; a 0-byte read passes the test but writes nothing.
            while ((byteread = fileInputStream.read(buffer)) > -1) {
                fileOutputStream.write(buffer, 0, byteread);
            }
            fileInputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            Logger.d("copyFile success");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("copyFile fail");
            return false;
        }
    }

    /**
     * Reads the whole asset into memory before writing, so a very large asset can raise
     * OutOfMemoryError, which is caught and reported as false.
     */
    private static boolean AssetToFiles(Activity activity, String oldPath, String name, String newPath) {
        InputStream is = null;
        DataOutputStream fos = null;
        AssetManager assetManager = activity.getAssets();
        try {
            String fileName = oldPath + name;
            Logger.d("start update path:" + fileName);
            File dir = new File(newPath);
            if (!dir.exists()) {
                Logger.d("create dir " + newPath);
                dir.mkdirs();
            }

            is = assetManager.open(fileName);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len;
            while ((len = is.read(b)) > -1) {
                bout.write(b, 0, len);
            }
            byte[] rBytes = bout.toByteArray();
            bout.close();
            is.close();

            String mPathName = newPath + name;

            // FileOutputStream truncates any existing file at this path, so the copy replaces it.
            fos = new DataOutputStream(new FileOutputStream(mPathName));
            fos.write(rBytes);
            fos.flush();
            fos.close();
            Logger.d("AssetToFiles success");
            return true;
        } catch (IOException e) {
            Logger.d("AssetToFiles io fail");
            e.printStackTrace();
            return false;
        } catch (OutOfMemoryError e) {
            Logger.d("AssetToFiles memory fail");
            e.printStackTrace();
            return false;
        } finally {
            // Closes streams an exception left open; on success they are already closed and are
            // closed a second time here.
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * From API 21, SUPPORTED_ABIS is searched in the device's preference order; earlier releases
     * try CPU_ABI, then CPU_ABI2. Returns null when no name matches an AbiType.
     */
    @SuppressLint("NewApi")
    public static AbiType getCurrentAbi() {
        AbiType abiType = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            abiType = AbiType.getAbi(Build.SUPPORTED_ABIS);
        } else {
            abiType = AbiType.getAbi(new String[]{Build.CPU_ABI});
            if (abiType == null) {
                abiType = AbiType.getAbi(new String[]{Build.CPU_ABI2});
            }
        }
        return abiType;
    }

    public enum AbiType {
        ARM64_V8A("arm64-v8a"),
        ARMEABI_V7A("armeabi-v7a"),
        ARMEABI("armeabi"),
        X86("x86"),
        X86_64("x86_64"),
        MIPS("mips"),
        MIPS64("mips64");

        AbiType(String abiName) {
            this.abiName = abiName;
        }

        private String abiName;

        public String getAbiName() {
            return abiName;
        }

        public void setAbiName(String abiName) {
            this.abiName = abiName;
        }

        /**
         * The outer loop runs over the input names, so the device's order wins over enum order:
         * {"x86_64", "x86"} gives X86_64. Input is lowercased before comparison; a null array
         * yields null.
         */
        public static AbiType getAbi(String[] abiNames) {

            if (abiNames == null) {
                return null;
            }

            for (String abiName : abiNames) {
                for (AbiType abiType : AbiType.values()) {
                    if (abiType.getAbiName().equals(abiName.toLowerCase())) {
                        return abiType;
                    }
                }
            }
            return null;
        }
    }
}
