/*
 * Copies the native libraries for the current operating system out of the class path into a
 * per-user folder, then appends that folder to java.library.path. The updated path is mirrored
 * into jna.library.path, and the class loader's cached search paths are cleared so later loads
 * look there. Windows gets two DLLs under Application Data, and Mac gets an FTDI dylib and a
 * support jnilib chosen by OS version.
 */
package com.quatatec.receiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.logging.Level;
import java.util.logging.Logger;

class NativeLoader {

	private static String userHome = System.getProperty("user.home");
	private static String sdkPath = "Turning Technologies/ResponseCardSDK";
	private static String libraryPath;
	private static final String fileSeparator = System.getProperty("file.separator");
	
	public static void loadNativeLibraries() {
		String osName = java.lang.System.getProperty("os.name");
		if (osName != null) {
			osName = osName.toLowerCase();
			if (osName.indexOf("windows") > -1) {
				loadWindowsLibraries();
			}
			else if (osName.indexOf("mac") > -1) {
				String osVersion = System.getProperty("os.version");
				// Any os.version containing "10.6" selects the .10_6 resource variants, and every
				// other version uses .10_5.
				boolean snowLeopard = osVersion.indexOf("10.6") > -1;
				loadMacLibraries(snowLeopard);
			}
		}
		System.setProperty("java.library.path", System.getProperty("java.library.path") + File.pathSeparator + libraryPath);
		// Copies the whole updated java.library.path, not just libraryPath, so JNA searches the
		// same folders.
		System.setProperty("jna.library.path", System.getProperty("java.library.path"));
		// Reset the class loader's cached search paths so the new java.library.path is used
		try {
		 // sys_paths is a private ClassLoader field, and setting it to null makes the JDK rebuild
		 // the search paths from java.library.path on the next native load; reflective failures
		 // are only logged.
		 Field fieldSysPath= ClassLoader.class.getDeclaredField("sys_paths");
			if(fieldSysPath!=null){
							fieldSysPath.setAccessible(true);
			 fieldSysPath.set(System.class.getClassLoader(),null);
		 }
	} catch (NoSuchFieldException ex) {
		Logger.getLogger(NativeLoader.class.getName()).log(Level.SEVERE, null, ex);
	} catch (SecurityException ex) {
		Logger.getLogger(NativeLoader.class.getName()).log(Level.SEVERE, null, ex);
	} catch (IllegalAccessException ex) {
		Logger.getLogger(NativeLoader.class.getName()).log(Level.SEVERE, null, ex);
	} catch (IllegalArgumentException ex) {
		Logger.getLogger(NativeLoader.class.getName()).log(Level.SEVERE, null, ex);
	}
	}
	
	private static void loadWindowsLibraries() {
		libraryPath = userHome +  fileSeparator +  "Application Data" + fileSeparator + sdkPath;
		try {
			extractResource("/UsbHidApi.dll");
		}
		catch (Exception e) {
			Logger.getLogger(NativeLoader.class.getName()).log(Level.SEVERE, "Could not load HID support: " + e.getMessage());
		}
		try {
			extractResource("/JD2XX.dll");
		}
		catch (Exception e) {
			Logger.getLogger(NativeLoader.class.getName()).log(Level.SEVERE, "Could not load FTDI support: " + e.getMessage());
		}
	}
	
	private static void loadMacLibraries(boolean snowLeopard) {
		libraryPath = userHome  + fileSeparator +  "Library/Java/Extensions";
		try {
		String ddkVersion = ".10_5";
		if (snowLeopard)
			ddkVersion = ".10_6";
			// The dylib goes to a lib folder directly under the user home rather than to
			// libraryPath, and its file name has no version suffix.
			File ddkDir = new File(new File(userHome),"lib");
			ddkDir.mkdirs();
			File drv = new File(ddkDir,"libftd2xx.0.1.7.dylib");
			InputStream is = NativeLoader.class.getResourceAsStream("/libftd2xx.0.1.7.dylib" + ddkVersion);
			OutputStream os = new FileOutputStream(drv);
			copyStream(is,os); 
			// Saved without the .10_5 or .10_6 suffix, so the file name is the same on both OS
			// versions.
			extractResourceAs("/libReceiverLibrarySupport.jnilib" + ddkVersion,"/libReceiverLibrarySupport.jnilib");
		}
		catch (Exception e) {
			Logger.getLogger(NativeLoader.class.getName()).log(Level.SEVERE, null, e);
		}
	}

	private static void extractResource(String name) throws IOException {
		InputStream is = NativeLoader.class.getResourceAsStream(name);
		File ddkDir = new File(libraryPath);
		ddkDir.mkdirs(); // result ignored: the directory may already exist
		// The resource name keeps its leading slash, and File(parent, child) still places it
		// inside the library folder.
		File drv = new File(ddkDir,name);
		OutputStream os = new FileOutputStream(drv);
		copyStream(is,os);
	}
	
	private static void extractResourceAs(String resourceName, String rename) throws IOException {
		InputStream is = NativeLoader.class.getResourceAsStream(resourceName);
		File ddkDir = new File(libraryPath);
		ddkDir.mkdirs(); // result ignored: the directory may already exist
		File drv = new File(ddkDir,rename);
		OutputStream os = new FileOutputStream(drv);
		copyStream(is,os);
	}
	
	private static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[1024];
		int n;
		// Copies until read returns 0 or -1, then closes both streams, so callers do not close
		// them.
		while ((n = is.read(buf)) > 0) {
			os.write(buf,0,n);
		}
		is.close();
		os.close();
	}
}
