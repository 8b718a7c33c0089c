/*
 * Subclasses the push library's JCommonService without overriding anything, so it inherits all of
 * its behavior.
 */
package cn.taldabex.music.service;

import cn.jpush.android.service.JCommonService;

public class MyJCommonService extends JCommonService {

}
