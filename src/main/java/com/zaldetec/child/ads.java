/*
 * Shows an image advert in a popup and decides whether adverts apply to the current project.
 * Callers set the static mPath (image to load) and mUrl (link to open) before messageBox.
 * messageBox builds the dialog, and the two listener classes act on the shared static popup and
 * URL. isShowAds works on its own, comparing the developer name stored for the project with a list
 * of excluded names.
 */
package com.zaldetec.child;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.Mimevex.Ones;
import com.bumptech.glide.Glide;
import com.my.activityLayout.ShowPopupLayout;
import com.my.file.MyFileHoop;
import com.my.popuplayout.layout_corner;

public class ads
{
    private static View mSetDialog = null;
    private static ShowPopupLayout mPopupSetting = null;

    public static String mPath = null;
    public static String mUrl = null;
    public static boolean isShowAds(String noads)//判断是否显示广告
    {
        // noads is a CRLF-separated list of names, and null or empty means adverts show. With
        // "a\r\nb" the split gives a and b, and if the developer file holds b the method returns
        // false.
        if(noads==null || noads.length()<=0)return true;
        if (!noads.endsWith("\r\n"))
        {
            noads += "\r\n";
        }
        String[] ss = noads.split("\r\n");
        String adminName=MyFileHoop.readFile(Ones.scriptRootPath+"/工程文件/"+Ones.gcName+"/开发者.txt");
        for (int i = 0; i < ss.length; i++) {
            if(adminName.equals(ss[i]))return false;
        }
        return true;
    }
    public static void messageBox(Context context)
    {
        // Without an image path no dialog is built.
        if (mPath==null)return;
        LayoutInflater inflater = LayoutInflater.from(context);
        mSetDialog = inflater.inflate(R.layout.dialog_ads, null);
        layout_corner.setCornerRadius(mSetDialog, 5.0F);

        ImageView iv_img=(ImageView) mSetDialog.findViewById(R.id.iv_img);
        loadImg(mPath,iv_img);
        iv_img.setOnClickListener(new downClick());

        View close=mSetDialog.findViewById(R.id.close);
        close.setOnClickListener(new closeClick());

        mPopupSetting=new ShowPopupLayout(context,mSetDialog);
        mPopupSetting.show();
        // Touches outside the popup do not cancel it, leaving the close view as the way to dismiss
        // it.
        mPopupSetting.setCanceledOnTouchOutside(false);
    }
    public static void loadImg(String imgUrl,ImageView imageView) {
        // Any failure from Glide is caught and ignored, leaving the image view empty.
        try {
            Context context=imageView.getContext();
            Glide.with(context)
                    .load(imgUrl)
                    .dontAnimate()
                    .into(imageView);

        } catch (Throwable e) {
        }

    }

    static class closeClick implements View.OnClickListener
    {
        @Override
        public void onClick(View arg0) {
            mPopupSetting.dismiss();
        }
    }
    static class downClick implements View.OnClickListener
    {
        @Override
        public void onClick(View arg0) {
            try
            {
                System.out.println("--------------url:"+mUrl);
                // A null or empty URL makes the image click do nothing. Otherwise a VIEW intent is
                // started from Ones.activity, and a parse or start failure is only printed.
                if(mUrl!=null && !mUrl.equals(""))
                {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(mUrl);
                    intent.setData(content_url);
                    Ones.activity.startActivity(intent);
                }
            }
            catch (Exception e)
            {
                System.out.println(e);
            }
        }
    }
}
