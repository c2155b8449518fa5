/*
 * Keeps the signed-in user's profile in the "userinfo" SharedPreferences, mirrors the login token
 * into a file under Ones.sdFilePath keyed by username, and stores a remembered username and an
 * encoded password in login_save.txt in the app's private directory. saveLoginMsg fills the
 * profile from a server JSON reply and sets Ones.isLogin. quitLogin reverses it by deleting the
 * token file, clearing the preferences and removing the external cache directory. The getters read
 * strings back with fixed defaults and parse numbers and booleans, while each setter overwrites
 * one key. pass and unPass are a reversible encoding, used here only for the remembered password.
 */
package com.my.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.Mimevex.Ones;
import com.my.file.MyFileHoop;
import com.my.file.srcCopyToData;
import com.zaldetec.Util.Util;
import com.zaldetec.kaifaban.guagua.guagua;

import java.io.UnsupportedEncodingException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, and every preference access opens "userinfo" with mode 0, which equals
 * Context.MODE_PRIVATE, so setters and getters share one store.
 */
public class login_save {
    /**
     * 加密所使用的字符串
     */
    private static final String PASS_STR = "加密字符串$SDER#FDSSDR@#$@";

    /**
     * Marker placed before every value pass produces; unPass uses it to tell encoded text from
     * plain text and returns anything without it unchanged.
     */
    private static final String PASS_SIGN = "*S(O@K!E%T!#";

    /**
     * 保存登录信息对本地
     * @param context 上下文
     * @param loginmsg 登录信息
     */
    public static void saveLoginMsg(Context context,String loginmsg){
        // An empty or null reply leaves both the stored profile and Ones.isLogin untouched.
        if(loginmsg==null || loginmsg.equals(""))
            return;

        if(context==null)
            return;

        System.out.println("---------------------login_save");
        try{
            // The flag drops to false first and is set true only after every write below has run,
            // so a parse failure leaves the user marked as logged out.
            Ones.isLogin=false;

            JSONObject json=new JSONObject(loginmsg);
            SharedPreferences prefer_userinfo = context.getSharedPreferences("userinfo",0);
            // clear() is queued on the same editor, so at apply() the old profile is wiped and
            // only keys present in this reply remain; fields absent from the JSON then read back
            // as their getter defaults.
            SharedPreferences.Editor editor = prefer_userinfo.edit().clear();
            String tokey="";

            // The token is also kept in a local because it is handed to guagua after the
            // preferences are written.
            if(!json.isNull("tokey"))
                tokey= json.getString("tokey");

            if(!json.isNull("username"))
                editor.putString("username",json.getString("username"));

            if(!json.isNull("portrait"))
                editor.putString("portrait",new StringBuilder().append(json.getBoolean("portrait")).toString());

            if(!json.isNull("nickname"))
                editor.putString("nickname", json.getString("nickname"));

            if(!json.isNull("id"))
                editor.putString("uid", new StringBuilder().append(json.getInt("id")).toString());

            if(!json.isNull("QQ"))
                editor.putString("QQ", json.getString("QQ"));

            if(!json.isNull("phoneNum"))
                editor.putString("phoneNum", json.getString("phoneNum"));

            if(!json.isNull("zhifubao"))
                editor.putString("zhifubao", json.getString("zhifubao"));

            if(!json.isNull("tokey"))
                editor.putString("tokey", tokey);

            if(!json.isNull("vip"))
                editor.putString("vip",new StringBuilder().append(json.getBoolean("vip")).toString());

            if(!json.isNull("students"))
                editor.putString("students",new StringBuilder().append(json.getBoolean("students")).toString());

            if(!json.isNull("realName"))
                editor.putString("realName",new StringBuilder().append(json.getInt("realName")).toString());

            if(!json.isNull("peasNum"))
                editor.putString("peasNum",new StringBuilder().append(json.getInt("peasNum")).toString());

            if(!json.isNull("peasMax"))
                editor.putString("peasMax",new StringBuilder().append(json.getInt("peasMax")).toString());

            String savePath= Ones.sdFilePath+"/工程文件/tokey.pz";
            // Unlike the guarded reads above, getString here throws JSONException when username or
            // tokey is missing, which skips apply() and leaves the old preferences and the false
            // login flag in place.
            MyFileHoop.saveObject(savePath,json.getString("username"),json.getString("tokey"));

            editor.apply();

            Ones.isLogin=true;

            // Runs only after the preferences were applied and the login flag was set.
            new guagua().settingLoginToken(tokey);
        }catch (JSONException e){
            // Any JSON error ends here without rethrowing; the caller's only signal is
            // Ones.isLogin staying false.
            e.printStackTrace();
            System.out.println("---------------------login_save_err:"+e.getMessage());
        }
    }

    public static void quitLogin(Context context){
        if(context==null)
            return;

        Ones.isLogin=false;

        //删除token记录(退出时userinfo已被清空,取不到用户名)
        MyFileHoop.delFile(Ones.sdFilePath+"/工程文件/tokey.pz");

        //删除userinfo中的数据
        SharedPreferences prefer_userinfo = context.getSharedPreferences("userinfo",0);
        // commit() writes synchronously, unlike the apply() calls elsewhere, so the cleared
        // profile is on disk before the cache folder is touched.
        prefer_userinfo.edit().clear().commit();

        //删除外部缓存目录
        if(context.getExternalCacheDir()==null)
            return;
        // Reached only when getExternalCacheDir() returned a directory; the token file and
        // preferences are already gone by this point either way.
        String savePath=context.getExternalCacheDir().getPath();
        MyFileHoop.delFolder(savePath);
    }

    /**
     * 获取用户名
     */
    public static String getUsername(Context context){
        if(context==null)
            return "";

        SharedPreferences prefer_userinfo = context.getSharedPreferences("userinfo",0);
        return prefer_userinfo.getString("username", "");
    }

    /**
     * 头像
     */
    public static boolean getPortrait(Context context){
        if(context==null)
            return false;

        SharedPreferences prefer_userinfo = context.getSharedPreferences("userinfo",0);
        if(prefer_userinfo.getString("portrait", "0").equals("true"))
            return true;

        return false;
    }

    /**
     * 别名
     */
    public static String getNickname(Context context){
        if(context==null)
            return "";

        SharedPreferences prefer_userinfo = context.getSharedPreferences("userinfo",0);
        String nickname = prefer_userinfo.getString("nickname", "");
        // An empty or unset nickname falls back to the username, so this returns "" only when both
        // are empty or context is null.
        if(nickname.equals(""))
            return getUsername(context);

        return nickname;
    }

    /**
     * 获取用户id
     */
    public static int getID(Context context){
        if(context==null)
            return 0;

        SharedPreferences prefer_userinfo = context.getSharedPreferences("userinfo",0);
        String uid=prefer_userinfo.getString("uid", "0");
        // Parses only when Util.isAllNum accepts the stored string, otherwise 0; a user saved with
        // id 42 is stored as "42" and read back as 42.
        if(Util.isAllNum(uid))
            return new Integer(uid);

        return 0;
    }

    /**
     * qq账号号码
     */
    public static String getQQ(Context context){
        if(context==null)
            return "";

        SharedPreferences prefer_userinfo = context.getSharedPreferences("userinfo", 0);
        String qq = prefer_userinfo.getString("QQ", "");
        return qq;
    }

    /**
     * 手机号码
     */
    public static String getPhoneNum(Context context){
        if(context==null)
            return "";

        SharedPreferences prefer_userinfo = context.getSharedPreferences("userinfo", 0);
        String phonenum = prefer_userinfo.getString("phoneNum", "");
        return phonenum;
    }

    /**
     * 获取邮件
     */
    public static String getEmail(Context context){
        if(context==null)
            return "";

        SharedPreferences prefer_userinfo = context.getSharedPreferences("userinfo", 0);
        // saveLoginMsg never writes email and its clear() removes it, so this returns only what
        // setEmail stored since the last login.
        String email = prefer_userinfo.getString("email", "");
        return email;
    }

    /**
     * 支付宝号码
     */
    public static String getZhifubao(Context context){
        if(context==null)
            return "";

        SharedPreferences prefer_userinfo = context.getSharedPreferences("userinfo", 0);
        String zhifubao = prefer_userinfo.getString("zhifubao", "");
        return zhifubao;
    }

    /**
     * 判断是否是vip会员
     */
    public static boolean getVip(Context context){
        if(context==null)
            return false;

        SharedPreferences prefer_userinfo = context.getSharedPreferences("userinfo", 0);
        String vip = prefer_userinfo.getString("vip", "0");

        if(vip.equals("true"))
            return true;

        return false;
    }

    /**
     * 是否是学生
     */
    public static boolean getStudents(Context context){
        if(context==null)
            return false;

        SharedPreferences prefer_userinfo = context.getSharedPreferences("userinfo", 0);
        if(prefer_userinfo.getString("students", "0").equals("true"))
            return true;

        return false;
    }

    /**
     * 设置学生资格
     * @param context 上下文
     * @param state 是否为学生
     */
    public static void setStudents(Context context,boolean state){
        if(context==null)
            return;

        SharedPreferences prefer_userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer_userinfo.edit();
        // Uses the same "true"/"false" string form as saveLoginMsg so getStudents keeps matching.
        editor.putString("students",new StringBuilder().append(state).toString());
        editor.apply();
    }

    /**
     * 获取实名认证状态
     */
    public static int getRealName(Context context){
        if(context==null)
            return 0;

        SharedPreferences prefer_userinfo = context.getSharedPreferences("userinfo", 0);
        String realName=prefer_userinfo.getString("realName", "0");

        if(Util.isAllNum(realName))
            return new Integer(realName);

        return 0;
    }

    /**
     * 获取token
     */
    public static String getTokey(Context context){
        // The token file is tried first, keyed by the current username; with a null context
        // getUsername gives "" and that key is used before the null check below.
        String savePath= Ones.sdFilePath+"/工程文件/tokey.pz";
        String tok=MyFileHoop.readObject(savePath,getUsername(context));
        // A null or empty file entry falls back to the tokey preference written by saveLoginMsg.
        if(tok!=null && !tok.equals(""))
            return tok;


        if(context==null)
            return "";

        SharedPreferences prefer_userinfo = context.getSharedPreferences("userinfo",0);
        String tokey = prefer_userinfo.getString("tokey", "");
        return tokey;
    }

    /**
     * 设置支付宝账号
     */
    public static void setZhifubao(Context context,String zhifubao){
        if(context==null)
            return;

        SharedPreferences prefer_userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer_userinfo.edit();
        editor.putString("zhifubao",zhifubao);
        editor.apply();
    }

    /**
     * 设置QQ
     */
    public static void setqq(Context context,String qq){
        if(context==null)
            return;

        SharedPreferences prefer_userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer_userinfo.edit();
        editor.putString("QQ",qq);
        editor.apply();
    }

    /**
     * 设置用户昵称
     */
    public static void setnickname(Context context,String nickname){
        if(context==null)
            return;

        SharedPreferences prefer_userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer_userinfo.edit();
        editor.putString("nickname",nickname);
        editor.apply();
    }

    /**
     * 设置手机号码
     */
    public static void setPhoneNum(Context context,String phone){
        if(context==null)
            return;

        SharedPreferences prefer_userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer_userinfo.edit();
        editor.putString("phoneNum",phone);
        editor.apply();
    }

    /**
     * 设置邮箱
     */
    public static void setEmail(Context context,String email){
        if(context==null)
            return;

        SharedPreferences prefer_userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer_userinfo.edit();
        editor.putString("email",email);
        editor.apply();
    }

    /**
     * 设置头像
     */
    public static void setPortrait(Context context,boolean portrait){
        if(context==null)
            return;

        SharedPreferences prefer_userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer_userinfo.edit();
        editor.putString("portrait",new StringBuilder().append(portrait).toString());
        editor.apply();
    }

    /**
     * 设置实名认证信息
     * @param state 实名认证状态
     */
    public static void setRealName(Context context,int state){
        if(context==null)
            return;

        SharedPreferences prefer_userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer_userinfo.edit();
        editor.putString("realName",new StringBuilder().append(state).toString());
        editor.apply();
    }

    /**
     * 获取用户豌豆数量
     */
    public static int getPeasNum(Context context){
        if(context==null)
            return 0;

        // Returns 0 while Ones.isLogin is false, even if an earlier session left a peasNum value
        // stored.
        if(!Ones.isLogin)
            return 0;

        SharedPreferences prefer_userinfo = context.getSharedPreferences("userinfo", 0);
        String peasNum=prefer_userinfo.getString("peasNum", "0");

        if(Util.isAllNum(peasNum))
            return new Integer(peasNum);

        return 0;
    }

    /**
     * 获取最大豌豆签到
     */
    public static int getPeasMax(Context context){
        if(context==null)
            return 0;

        // Same login gate as getPeasNum, so a logged-out user reads 0.
        if(!Ones.isLogin)
            return 0;

        SharedPreferences prefer_userinfo = context.getSharedPreferences("userinfo", 0);
        String peasMax=prefer_userinfo.getString("peasMax", "0");

        if(Util.isAllNum(peasMax))
            return new Integer(peasMax);

        return 0;
    }

    /**
     * 设置用户豌豆数量
     */
    public static void setPeasNum(Context context,String peasNum){
        if(context==null)
            return;

        SharedPreferences prefer_userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer_userinfo.edit();
        // Takes the count as a string and stores it unchecked; getPeasNum later turns anything
        // Util.isAllNum rejects into 0.
        editor.putString("peasNum",peasNum);
        editor.apply();
    }

    /**
     * 设置最大豌豆签到
     */
    public static void setPeasMax(Context context,String peasMax){
        if(context==null)
            return;

        SharedPreferences prefer_userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer_userinfo.edit();
        editor.putString("peasMax",peasMax);
        editor.apply();
    }

    /**
     * 解密字符串
     * @param str 要解密的字符串
     * @return 返回解密后的字符串
     */
    static String unPass(String str){
        // Reverses pass: strips PASS_SIGN, reads the offset before the first "?", then subtracts
        // the matching PASS_STR byte and the offset from each number; with offset 3 and key byte
        // k, the number 68+k yields byte 65.
        System.out.println("------解密字符信息:" + str);

        if(str==null || !str.startsWith(PASS_SIGN))
            return str;

        String text=str.substring(PASS_SIGN.length());
        System.out.println("------加密信息:"+text);

        //提取离散序号
        int sz=0;
        // Text made by pass always has the offset before the first "?"; without any "?", sz stays
        // 0 and the whole text is parsed as one number.
        int wz= text.indexOf("?");
        if(wz!=-1){
            String szs= text.substring(0,wz);
            sz= new Integer(szs);
            text=text.substring(wz+1);
        }

        // Sized to the text length, which for n numbers is at least 2n-1 characters; the loop
        // guard and the check below keep every write inside it.
        byte pBuf[]=new byte[text.length()];
        String ss[]= text.split("\\?");
        int num=ss.length;
        byte pPass[]=PASS_STR.getBytes();
        // The key position starts at the offset and wraps to 0 at PASS_STR.length(), the same walk
        // pass uses, so each number meets the key byte it was built with.
        int index=sz;
        if(index>=PASS_STR.length())
            index=0;

        for(int i=0;i<num && i<pBuf.length;i++){
            // The byte cast wraps modulo 256, undoing the int sum pass wrote, including the
            // negative bytes of multi-byte UTF-8 characters.
            pBuf[i]= (byte) (new Integer(ss[i])-pPass[index]-sz);

            index++;
            if(index>=PASS_STR.length())
                index=0;
        }

        try{
            // When this condition fails, str is returned as received, still carrying PASS_SIGN.
            if(num<pBuf.length){
                pBuf[num]= 0;
                str=new String(pBuf,0,num,"utf-8");
            }
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }

        return str;
    }

    /**
     * 加密字符串
     * @param str 要加密的字符串
     * @return 返回加密后的字符串
     */
    static String pass(String str){
        // An empty password encodes to "" with no PASS_SIGN, which unPass later returns unchanged.
        if(str.equals(""))
            return "";

        Random r=new Random();
        // A random offset in [0, PASS_STR.length()) is picked per call, so the same password
        // encodes differently each time; it is written right after PASS_SIGN so unPass can recover
        // it.
        int sz=r.nextInt(PASS_STR.length());
        String szs=new StringBuilder().append(sz).toString();

        // Bytes come from the platform default charset, which is UTF-8 on Android and matches the
        // "utf-8" decoding in unPass.
        byte pbuf[]=str.getBytes();
        byte pPass[]=PASS_STR.getBytes();
        // The result has the form PASS_SIGN, then the offset, then "?" followed by one decimal
        // number per input byte.
        String fh=PASS_SIGN+szs;

        int index=sz;
        if(index>=PASS_STR.length())
            index=0;

        for(int i=0;i<pbuf.length;i++){
            // Each number is the signed byte plus key byte plus offset as an int; byte 65 with key
            // byte k and offset 3 gives 68+k, and negative results keep their minus sign.
            String cs=new StringBuilder().append(pbuf[i]+pPass[index]+sz).toString();
            fh=new StringBuilder().append(fh).append("?").append(cs).toString();

            index++;
            if(index>=PASS_STR.length())
                index=0;
        }

        return fh;
    }

    /**
     * 保存登录账号密码
     * @param context 上下文
     * @param username 用户名
     * @param userpass 用户密码
     */
    public static void saveLoginPass(Context context,String username,String userpass){
        if(context==null)
            return;

        // The username is stored as given and the password only in its pass form, as two entries
        // of login_save.txt in the app's private directory.
        String loginpath= srcCopyToData.getAppPrivateDir(context)+"/login_save.txt";
        System.out.println("---------savePath:"+loginpath+",username:"+username);
        MyFileHoop.saveObject(loginpath,"username", username);
        MyFileHoop.saveObject(loginpath,"userpass", pass(userpass));
    }

    /**
     * 获取登录用户名
     */
    public static String getLoginName(Context context){
        if(context==null)
            return "";

        String loginpath= srcCopyToData.getAppPrivateDir(context)+"/login_save.txt";
        // Returns whatever readObject yields for the username entry, with no decoding.
        return MyFileHoop.readObject(loginpath,"username");
    }

    /**
     * 获取登录密码
     */
    public static String getLoginPass(Context context){
        if(context==null)
            return "";

        String loginpath= srcCopyToData.getAppPrivateDir(context)+"/login_save.txt";
        String pass=MyFileHoop.readObject(loginpath,"userpass");
        // Values without PASS_SIGN, such as the "" stored for an empty password, pass through
        // unPass unchanged.
        return unPass(pass);
    }
}
