/*
 * Activity with no layout of its own that handles one request from its launching intent and then
 * finishes. An actionType of 0 returns the stored user-info string as a result, and 1 stores a
 * string that the caller supplies. Any other value, or a missing extra (read as -1), just
 * finishes.
 */
package com.ixvilix.unity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.utils.ParseHelper;
import com.ixvilix.unity.utils.SharedPreferencesHelper;

public class UserInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent()==null)return;
        if (getIntent().getIntExtra("actionType",-1)==0){
            // The value may be null if nothing was stored, and it is passed back unchanged.
            String result=SharedPreferencesHelper.getInstance().getStringValue("USER_INFO_SP_KEY");
            Log.d("kratos","主进程拿到的用户信息:"+result);
            Intent intent=new Intent();
            intent.putExtra("result",result);
            // The caller must check for result code 1032 and read the "result" extra.
            setResult(1032,intent);
            finish();
        }else if (getIntent().getIntExtra("actionType",-1)==1){
            String result=getIntent().getStringExtra("userInfo");
            /*保存到共享文件*/
            SharedPreferencesHelper.getInstance().setStringValue("USER_INFO_SP_KEY",result);
            /*存到本地*/
            UserHelper.getInstance().saveUserInfo(ParseHelper.parseUserInfo(result));
            finish();
        }else {
            finish();
        }

    }
}
