/*
 * Declares one private native static method that takes three strings, path, save and tmp, and
 * returns a string.
 */
package cn.taldabex.framework.library.net;

public class Downloader {

    

    private native static String stringFromJNI(String path, String save, String tmp);

	

}
