/*
 * Shares text or an image through an ACTION_SEND intent. The public methods fix a target package
 * and activity and pass it to shareMsg. shareMsg checks that the package is installed, sets the
 * MIME type and extras by type, then either opens the named component directly or shows a system
 * chooser when no package is given.
 */
package com.torderia.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.util.List;

public class CommonShare {

    /**
     * These are the type codes shareMsg compares against. Any other value sends the intent with no
     * MIME type and no stream.
     */
    public static int TEXT = 0;
    public static int DRAWABLE = 1;

    private Context context;

    public CommonShare(Context context)
    {
        this.context = context;
    }

    public void shareQQFriend(String title, String content,int type,Bitmap bitmap)
    {


        shareMsg("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity",
                "QQ", title, content,type,bitmap);
    }


    public void shareWeChatFriend(String title, String content,int type,Bitmap bitmap)
    {


        // The app name from CommonConfig is used only in the toast shown when the target is not
        // installed.
        shareMsg("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareImgUI",CommonConfig.getCommonConfig().getAPP_NAME(),
                title, content,type,bitmap);
    }

    public void shareWeChatFriendCircle(String title, String content,Bitmap bitmap)
    {


        // The type is always DRAWABLE, so a bitmap is needed here.
        shareMsg("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareToTimeLineUI",CommonConfig.getCommonConfig().getAPP_NAME(),
                title, content,DRAWABLE,bitmap);
    }

    private void shareMsg(String activityTitle, String className, String appName,String msgTitle,
                          String msgText,int type,Bitmap bitmap)
    {
        // An empty package name skips the install check and goes to the chooser branch at the end.
        if(!activityTitle.isEmpty()&&!isAvilible(context, activityTitle))
        {
            Toast.makeText(context, "没有安装微信，无法分享！"+appName, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        if(type == TEXT)
        {
            intent.setType("text/plain"); // 纯文本
        }else if(type == DRAWABLE){
            intent.setType("image/*");
            // insertImage saves the bitmap to the shared media store and returns its content URI
            // as a string, which becomes the stream the receiver reads.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null)));
            intent.putExtra("Kdescription", msgTitle + msgText);// 携带title和内容用于适配微信好友
        }



        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        // A context that is not an Activity can only start an activity with
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if(!activityTitle.isEmpty())
        {
            intent.setComponent(new ComponentName(activityTitle, className));
            context.startActivity(intent);
        }else{
            context.startActivity(Intent.createChooser(intent, msgTitle+msgText));
        }
    }

    /**
     * Walks every installed package and compares names without regard to case; it returns false if
     * none matches.
     */
    public boolean isAvilible(Context context, String packageName)
    {
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }


}
