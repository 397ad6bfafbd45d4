/*
 * Reports whether every permission in a list is already granted, without requesting any.
 */
package com.jallatix.secure.msg.mininphoto.helper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.jallatix.secure.msg.mininphoto.basicfoomai.TPaperManagApplicaBiaoShi;

import java.util.ArrayList;
import java.util.List;

public class PermissionChecker {
	
    /**
     * Checks against TPaperManagApplicaBiaoShi.appContext, not the passed activity. Below API 23
     * no check runs, so the result is true; an empty array also yields true.
     */
    public static boolean allPermissionsGranted(String[] mandatoryPermissions, Activity context){
        boolean allGranted = true;
        List<String> needToRequest = new ArrayList<String>();
        for (String permission : mandatoryPermissions){
    	    if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(TPaperManagApplicaBiaoShi.appContext, permission) != PackageManager.PERMISSION_GRANTED) {
    	    	needToRequest.add(permission);
    	    }
        }
        
        // needToRequest is only counted, so a single denied permission makes the result false.
        if(needToRequest.size() > 0){
        	allGranted = false;
        }
        
        return allGranted;
    }
}
